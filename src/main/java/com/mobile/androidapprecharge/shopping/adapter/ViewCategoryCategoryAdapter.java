/*
 * Shows categories as a single-selection list in which one row is highlighted, starting with the
 * first. The selected position lives in selectedItem. A tap or a call to onclickview moves it,
 * rebinds only the old and new rows, and then reports the position through AdapterItemClick.
 * onBindViewHolder styles each row by whether its position equals selectedItem.
 */
package com.mobile.androidapprecharge.shopping.adapter;

import android.content.Context;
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
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.mobile.androidapprecharge.R;
import com.mobile.androidapprecharge.shopping.model.ModelCategoryItem;

import java.util.ArrayList;

public class ViewCategoryCategoryAdapter extends RecyclerView.Adapter<ViewCategoryCategoryAdapter.MyViewHolder> {
    /**
     * The list is static, so it is shared by every instance. Each constructor call reassigns it,
     * so it holds the list given to the most recently created adapter.
     */
    public static ArrayList<ModelCategoryItem> item;
    Context context;
    String ItemName = "";
    AdapterItemClick adapterClick;
    private LayoutInflater inflater;
    /**
     * Position of the highlighted row, starting at 0. It is not checked against the list size, so
     * with an empty list no row is highlighted.
     */
    private int selectedItem;

    public ViewCategoryCategoryAdapter(Context ctx, ArrayList<ModelCategoryItem> editModelArrayList, String itemName, AdapterItemClick adapterClick) {
        inflater = LayoutInflater.from(ctx);
        this.item = editModelArrayList;
        this.context = ctx;
        this.ItemName = itemName;
        this.selectedItem = 0;
        this.adapterClick = adapterClick;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = inflater.inflate(R.layout.row_layout_category_fsc, parent, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        holder.itemView.setTag(item.get(position));
        // Prefixing "" turns a null name into the text "null" before HTML parsing.
        holder.tvTitle.setText(Html.fromHtml("" + item.get(position).getName()));
        Glide.with(context).
                load(item.get(position).getImage()).
                skipMemoryCache(true).
                diskCacheStrategy(DiskCacheStrategy.NONE).
                thumbnail(0.05f).
                transition(DrawableTransitionOptions.withCrossFade()).
                into(holder.ivCat);


        // Both branches set every style, so a recycled holder drops any highlight left from the
        // row it showed before. A selected row gets a white background, the indicator view and
        // text in the primary color.
        if (selectedItem == position) {
            holder.ll_view.setBackgroundColor(context.getResources().getColor(R.color.white));
            holder.view_pmy.setVisibility(View.VISIBLE);
            holder.tvTitle.setTextColor(context.getResources().getColor(R.color.colorPrimary));
        } else {
            holder.ll_view.setBackgroundColor(context.getResources().getColor(R.color.transparent));
            holder.view_pmy.setVisibility(View.GONE);
            holder.tvTitle.setTextColor(context.getResources().getColor(R.color.black));
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: with row 0 selected, tapping row 3 sets selectedItem to 3 and rebinds
                // rows 0 and 3, so row 0 loses its highlight. Tapping the row that is already
                // selected rebinds it and still calls onViewClick.
                int previousItem = selectedItem;
                selectedItem = position;
                notifyItemChanged(previousItem);
                notifyItemChanged(position);
                adapterClick.onViewClick(position);

            }
        });

    }

    @Override
    public int getItemCount() {
        return item.size();
    }

    /**
     * Selects a row from code using the same steps as a tap, including the onViewClick callback.
     */
    public void onclickview(int pos) {
        int previousItem = selectedItem;
        selectedItem = pos;
        notifyItemChanged(previousItem);
        notifyItemChanged(pos);
        adapterClick.onViewClick(pos);
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView tvTitle;
        View view_pmy;
        ImageView ivCat;
        LinearLayout ll_view;

        public MyViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            ll_view = itemView.findViewById(R.id.ll_view);
            view_pmy = itemView.findViewById(R.id.view_pmy);
            ivCat = itemView.findViewById(R.id.ivCat);
        }
    }

}
