/*
 * Shows one subcategory's products as cards with image, title, total amount, optional discount and
 * struck-through price, and an out-of-stock overlay. Tapping a card reads "Usertype" from the
 * "MyPrefs" preferences. "User" opens BuyerShowProductActivity; any other value, or a missing one,
 * opens ShowProductActivity for result with request code 999. Tapping the title expands or
 * collapses it, using a flag stored on the product model. updateData appends further products and
 * notifies only the inserted range.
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

public class SubCategoryProductAdapter extends RecyclerView.Adapter<SubCategoryProductAdapter.ViewHolder> {

    private final Context context;

    private ArrayList<ModelCategoryInnerItem> subCategoryItemArrayList;

    private RecyclerViewClickListener mListener;
    private SharedPreferences sharedPreferences;

    public SubCategoryProductAdapter(Context context, ArrayList<ModelCategoryInnerItem> subCategoryItemArrayList, RecyclerViewClickListener listener) {
        this.subCategoryItemArrayList = subCategoryItemArrayList;
        this.context = context;
        mListener = listener;
        // Read on every card tap to pick the buyer or seller screen, so a changed "Usertype" takes
        // effect without rebuilding the adapter.
        sharedPreferences = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE); // Initialize SharedPreferences

    }

    public class  ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        private ImageView ivCat;
        private TextView tvtitle;

        private TextView tvPrice;
        private TextView tvMaxPrice;
        private TextView tvDiscount;
        private TextView tvTotalAmount;
        private LinearLayout dataLL;
        private ImageView ivOutOfStock;

        public ViewHolder(View view, RecyclerViewClickListener listener) {
            super(view);

            // Writes the holder's listener back onto the adapter. onCreateViewHolder passes
            // mListener, so the value does not change.
            SubCategoryProductAdapter.this.mListener = listener;

            view.setOnClickListener(this);
            ivCat = view.findViewById(R.id.ivCat);
            tvtitle = view.findViewById(R.id.tvTitle);
            tvPrice = view.findViewById(R.id.tvPrice);
            tvMaxPrice = view.findViewById(R.id.tvMaxPrice);
            tvDiscount = view.findViewById(R.id.tvDiscount);
            tvTotalAmount = view.findViewById(R.id.tvTotalAmount);
            dataLL = view.findViewById(R.id.dataLL);
            ivOutOfStock = view.findViewById(R.id.ivOutOfStock);
        }

        @Override
        public void onClick(View view) {

        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_layout_subcat_product2, viewGroup, false);
        return new ViewHolder(view, mListener);
    }
    /**
     * The parameter shadows the field, so the count in notifyItemRangeInserted is the new batch
     * size. For example, with 10 existing and 5 new items the call is notifyItemRangeInserted(10,
     * 5), and only the new rows are bound.
     */
    public void updateData(ArrayList<ModelCategoryInnerItem> subCategoryItemArrayList) {
        int oldSize = this.subCategoryItemArrayList.size();
        this.subCategoryItemArrayList.addAll(subCategoryItemArrayList);
        notifyItemRangeInserted(oldSize, subCategoryItemArrayList.size());
    }


    @Override
    public void  onBindViewHolder(final ViewHolder viewHolder, final int position) {

        viewHolder.itemView.setTag(subCategoryItemArrayList.get(position));
        // An empty discount hides the discount badge and makes the price INVISIBLE, which keeps
        // its space in the layout. A null discount throws NullPointerException.
        if (subCategoryItemArrayList.get(position).getDiscount().equalsIgnoreCase("")) {
            viewHolder.tvDiscount.setVisibility(View.GONE);
            viewHolder.tvPrice.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.tvDiscount.setVisibility(View.VISIBLE);
            viewHolder.tvPrice.setVisibility(View.VISIBLE);
            // Builds HTML for a grey struck-through original price. For example, a price of
            // "250.0" becomes ₹250 crossed out.
            String priceText = "<strike><font color='#9E9E9E'>₹" + removeZeroFromDouble(subCategoryItemArrayList.get(position).getPrice()) + "</font></strike>";
            viewHolder.tvPrice.setText(Html.fromHtml(priceText));
        }

        // Only "yes", in any letter case, marks a product out of stock: the card is drawn at half
        // opacity with the badge shown. Both branches set alpha and visibility so recycled cards
        // do not keep the previous product's state.
        if (subCategoryItemArrayList.get(position).getIsOutOfStock().equalsIgnoreCase("yes")) {
            viewHolder.dataLL.setAlpha(0.5f);
            viewHolder.ivOutOfStock.setVisibility(View.VISIBLE);
        } else {
            viewHolder.dataLL.setAlpha(1f);
            viewHolder.ivOutOfStock.setVisibility(View.GONE);
        }

        viewHolder.tvTotalAmount.setText("₹ " + subCategoryItemArrayList.get(position).getTotalAmount());
        viewHolder.tvDiscount.setText("" + subCategoryItemArrayList.get(position).getDiscount());
        // trim() drops surrounding whitespace before the title's markup is rendered.
        viewHolder.tvtitle.setText(Html.fromHtml(subCategoryItemArrayList.get(position).getTitle().trim()));
        viewHolder.tvtitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag toggles on each tap. A model with isCollapsed false gets the flag set
                // to true and is limited to 3 lines. The next tap clears the flag and shows every
                // line.
                if (subCategoryItemArrayList.get(position).isCollapsed()) {
                    subCategoryItemArrayList.get(position).setCollapsed(false);
                    viewHolder.tvtitle.setMaxLines(Integer.MAX_VALUE);  // Show full text
                } else {
                    subCategoryItemArrayList.get(position).setCollapsed(true);
                    viewHolder.tvtitle.setMaxLines(3);  // Collapse back to 3 lines
                }
            }
        });


        // Load category image using Glide
        Glide.with(context)
                .load(subCategoryItemArrayList.get(position).getImage())
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .placeholder(R.drawable.progress_animation)
                .into(viewHolder.ivCat);

        // Set up item click listener to open the product page for buyers or sellers
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Handle the click event

                if (sharedPreferences.getString("Usertype", null) != null &&
                        sharedPreferences.getString("Usertype", null).equalsIgnoreCase("User")) {

                    Intent intent = new Intent(context, BuyerShowProductActivity.class);
                    intent.putExtra("productId", subCategoryItemArrayList.get(position).getId());
                    intent.putExtra("productName", subCategoryItemArrayList.get(position).getTitle());

                    // Start activity for buyer
                    context.startActivity(intent);

                } else {
                    // Any Usertype other than "User", including none, leads here. The result comes
                    // back to the hosting Activity under code 999, and nothing starts when context
                    // is not an Activity.
                    Intent intent = new Intent(context, ShowProductActivity.class);
                    intent.putExtra("productId", subCategoryItemArrayList.get(position).getId());
                    intent.putExtra("productName", subCategoryItemArrayList.get(position).getTitle());


                    // Start ShowProductActivity for result
                    if (context instanceof Activity) {
                        ((Activity) context).startActivityForResult(intent, 999);
                    }
                }
            }
        });

    }

    /**
     * Trims a zero fraction for display: "120.0" parses to 120.0, and 120.0 % 1 is 0, so it
     * returns "120". "99.5" is returned unchanged. Text that is not a number throws
     * NumberFormatException, and null throws NullPointerException. Whole values beyond the int
     * range are clamped by the cast, for example to 2147483647.
     */
    private String removeZeroFromDouble(String price) {
        // Convert the String to a double
        double value = Double.parseDouble(price);

        // Check if the double is a whole number (no decimal part)
        if (value % 1 == 0) {
            return String.valueOf((int) value);  // Convert it back to an integer string
        }

        // If it's not a whole number, return it as is
        return price;
    }


    @Override
    public int getItemCount() {
        return subCategoryItemArrayList.size();
    }

}
