/*
 * Shows the products of a sub-category in a RecyclerView. Each ModelCategoryInnerItem is bound to
 * a row showing its title, discount, struck-out price, total amount, stock state and a
 * Glide-loaded image. The constructor opens the "MyPrefs" shared preferences once. Each row's
 * click listener reads "Usertype" from them at tap time to choose which product screen opens. The
 * row's model is also stored as the item view's tag.
 */
package com.mobile.androidapprecharge.shopping.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.mobile.androidapprecharge.R;
import com.mobile.androidapprecharge.RecyclerViewClickListener;
import com.mobile.androidapprecharge.shopping.ShowProductActivity;
import com.mobile.androidapprecharge.shopping.buyer.BuyerShowProductActivity;
import com.mobile.androidapprecharge.shopping.model.ModelCategoryInnerItem;

import java.util.ArrayList;

public class SubCategoryProductListAdapter extends RecyclerView.Adapter<SubCategoryProductListAdapter.ViewHolder> {

    /**
     * Backing list, read by position in every bind and click. The adapter keeps the caller's list
     * object rather than a copy, so changes to it show only after a notify call.
     */
    private ArrayList<ModelCategoryInnerItem> innerItemArrayList;
    private RecyclerViewClickListener mListener;
    private Context context;
    /**
     * Read at click time, not bind time, so a change to "Usertype" takes effect on the next tap
     * without rebinding.
     */
    private SharedPreferences sharedPreferences;

    public SubCategoryProductListAdapter(ArrayList<ModelCategoryInnerItem> innerItemArrayList, Context context, RecyclerViewClickListener mListener) {
        this.innerItemArrayList = innerItemArrayList;
        this.context = context;
        this.mListener = mListener;
        sharedPreferences = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
    }

    @Override
    public SubCategoryProductListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_layout_product_list, parent, false);
        return new SubCategoryProductListAdapter.ViewHolder(v, mListener);
    }

    @Override
    public void onBindViewHolder(SubCategoryProductListAdapter.ViewHolder holder, final int position) {

        // Storing the model as the tag lets code that holds only the row view get its item back.
        holder.itemView.setTag(innerItemArrayList.get(position));
        System.out.println(innerItemArrayList.get(position).getImage());
        // An empty discount means no markdown: the discount label is removed from the layout,
        // while the old price is made INVISIBLE so it keeps its space. Both branches set
        // visibility because a recycled holder keeps the state of the row it showed before.
        if (innerItemArrayList.get(position).getDiscount().equalsIgnoreCase("")) {
            holder.tvDiscount.setVisibility(View.GONE);
            holder.tvPrice.setVisibility(View.INVISIBLE);
        } else {
            holder.tvDiscount.setVisibility(View.VISIBLE);
            holder.tvPrice.setVisibility(View.VISIBLE);
            // Builds the old price as grey, struck-through HTML with the rupee sign; for example,
            // a price of "500.0" shows as 500. removeZeroFromDouble throws NumberFormatException
            // if the price text is not numeric.
            String htmlString="<strike><font color='#9E9E9E'>\u20B9" + removeZeroFromDouble(innerItemArrayList.get(position).getPrice()) + "</font></strike>";

            holder.tvPrice.setText(Html.fromHtml(htmlString));
        }

        holder.tvtitle.setText(Html.fromHtml(innerItemArrayList.get(position).getTitle().trim()));
        holder.tvDiscount.setText("" + innerItemArrayList.get(position).getDiscount());
        holder.tvTotalAmount.setText("\u20B9" + " " + innerItemArrayList.get(position).getTotalAmount());
        // The stock flag is matched case-insensitively, so "YES" also dims the row to half opacity
        // and shows the out-of-stock badge. Any other value restores full opacity and hides the
        // badge.
        if (innerItemArrayList.get(position).getIsOutOfStock().equalsIgnoreCase("yes")) {
            holder.dataLL.setAlpha(0.5f);
            holder.ivOutOfStock.setVisibility(View.VISIBLE);
        } else {
            holder.dataLL.setAlpha(1f);
            holder.ivOutOfStock.setVisibility(View.GONE);
        }


        // Caching is off in both memory and disk, so every bind fetches the image again.
        // progress_animation shows while loading and nopreview if the load fails.
        Glide.with(context).
                load(innerItemArrayList.get(position).getImage()).
                skipMemoryCache(true).
                diskCacheStrategy(DiskCacheStrategy.NONE).
                error(R.drawable.nopreview).
                placeholder(R.drawable.progress_animation).
                into(holder.ivCat);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A "Usertype" of "User", in any case, opens the buyer product screen. A missing
                // key or any other type opens ShowProductActivity.
                if (sharedPreferences.getString("Usertype", null) != null && sharedPreferences.getString("Usertype", null).equalsIgnoreCase("User")) {
                    Intent i = new Intent(context, BuyerShowProductActivity.class);
                    // The product's id is sent as "productId". Concatenating with "" turns a null
                    // into the text "null".
                    i.putExtra("productId", "" + innerItemArrayList.get(position).getId());
                    i.putExtra("productName", "" + innerItemArrayList.get(position).getTitle());

                    context.startActivity(i);
                } else {

                    Intent i = new Intent(context, ShowProductActivity.class);
                    i.putExtra("productId", "" + innerItemArrayList.get(position).getId());
                    i.putExtra("productName", "" + innerItemArrayList.get(position).getTitle());
                    // startActivityForResult needs an Activity, so with any other context the tap
                    // starts nothing. Request code 1111 is what the host activity receives back
                    // with the result.
                    if (context instanceof Activity) {
                        ((Activity) context).startActivityForResult(i, 1111);
                    }
                }
            }
        });
    }

    // Drops the fractional part when the price is a whole number
    private String removeZeroFromDouble(String number) {
        // Checks for a whole number with modulo 1. "120.0" leaves no remainder and returns "120",
        // while "99.50" returns its original text unchanged, trailing zero included.
        double roundoff = Double.parseDouble(number);
        if (roundoff % 1 == 0)
            return String.valueOf((int) roundoff);
        else
            return number;
    }
    @Override
    public int getItemCount() {
        return innerItemArrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView ivCat,ivOutOfStock;
        private TextView tvtitle, tvPrice, tvMaxPrice, tvDiscount, tvTotalAmount;
        private LinearLayout dataLL;

        /**
         * Looks up the row's views once so each bind can reuse them. The listener argument is
         * written back into the adapter's mListener field.
         */
        public ViewHolder(final View itemView, RecyclerViewClickListener mListener) {
            super(itemView);
            SubCategoryProductListAdapter.this.mListener = mListener;

            itemView.setOnClickListener(this);

            ivCat = itemView.findViewById(R.id.ivCat);
            tvtitle = itemView.findViewById(R.id.tvTitle);
            tvPrice = itemView.findViewById(R.id.tvPrice);
            tvMaxPrice = itemView.findViewById(R.id.tvMaxPrice);
            tvDiscount = itemView.findViewById(R.id.tvDiscount);
            tvTotalAmount = itemView.findViewById(R.id.tvTotalAmount);
            dataLL = itemView.findViewById(R.id.dataLL);
            ivOutOfStock = itemView.findViewById(R.id.ivOutOfStock);
        }

        @Override
        public void onClick(View view) {
        }
    }
}
