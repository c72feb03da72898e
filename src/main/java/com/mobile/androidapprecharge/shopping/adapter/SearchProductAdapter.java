/*
 * Shows product search results as rows with image, title and an "In <category>" subtitle. A tap
 * opens a product detail screen. usertype picks the screen: "seller" gets ShowProductActivity and
 * everyone else gets BuyerShowProductActivity. Both screens receive the product id and title as
 * string extras.
 */
package com.mobile.androidapprecharge.shopping.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.mobile.androidapprecharge.R;
import com.mobile.androidapprecharge.shopping.ShowProductActivity;
import com.mobile.androidapprecharge.shopping.buyer.BuyerShowProductActivity;
import com.mobile.androidapprecharge.shopping.model.ModelCategoryInnerItem;

import java.util.ArrayList;

public class SearchProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;

    private ArrayList<ModelCategoryInnerItem> categoryInnerItems;
    /**
     * Compared case-insensitively against "seller" on each tap. A null value throws
     * NullPointerException when a row is clicked.
     */
    private String usertype;

    /**
     * ViewHolder class
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_image;
        TextView tv_Title, tv_Sub_Title;
        /**
         * Looks up the views of one search result row.
         *
         * @param v view to hold the product
         */
        public ViewHolder(View v, int viewType) {
            super(v);
            iv_image = v.findViewById(R.id.iv_image);
            tv_Title = v.findViewById(R.id.tv_Title);
            tv_Sub_Title = v.findViewById(R.id.tv_Sub_Title);
        }

    }

    public SearchProductAdapter(Context context, ArrayList<ModelCategoryInnerItem> categoryInnerItems, String usertype) {
        mContext = context;
        this.categoryInnerItems = categoryInnerItems;
        this.usertype = usertype;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_search_product_item, parent, false);
        // Every row uses the same layout. viewType is passed along but not read by the holder.
        return new ViewHolder(view,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder mainHolder, int position) {
        // The cast holds because onCreateViewHolder creates only this adapter's ViewHolder.
        ViewHolder holder = (ViewHolder) mainHolder;
        final ModelCategoryInnerItem model = categoryInnerItems.get(position);

        holder.tv_Title.setText(model.getTitle());
        // For example, a category name "Grocery" is shown as "In Grocery".
        holder.tv_Sub_Title.setText("In "+model.getCategoryName());

        // Caching is disabled, so images reload on each bind. The no_product drawable appears when
        // loading fails.
        Glide.with(mContext).load(model.getImage())
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .error(mContext.getResources().getDrawable(R.drawable.no_product))
                .into(holder.iv_image);

        holder.itemView.setOnClickListener(v -> {
            if (usertype.equalsIgnoreCase("seller")) {
                Intent intent = new Intent(mContext, ShowProductActivity.class);
                // The "" concatenation makes both extras Strings. A null title therefore arrives
                // as the text "null".
                intent.putExtra("productId", ""+model.getId());
                intent.putExtra("productName", ""+model.getTitle());
                // NEW_TASK lets startActivity work even when mContext is not an Activity, such as
                // an application context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            } else {
                Intent intent = new Intent(mContext, BuyerShowProductActivity.class);
                intent.putExtra("productId", ""+model.getId());
                intent.putExtra("productName", ""+model.getTitle());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }

        });
    }


    @Override
    public int getItemCount() {
        return categoryInnerItems.size();
    }
}
