/*
 * Lists sub-categories as rows with a name and an image; tapping one starts
 * SubCategoryProductsListActivity for that sub-category. Each ModelCategoryItem supplies the name,
 * rendered as HTML, and the image URL for Glide. Its id and name are also passed on as intent
 * extras. The row's model is kept as the item view's tag.
 */
package com.mobile.androidapprecharge.shopping.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.mobile.androidapprecharge.R;
import com.mobile.androidapprecharge.RecyclerViewClickListener;
import com.mobile.androidapprecharge.shopping.SubCategoryProductsListActivity;
import com.mobile.androidapprecharge.shopping.model.ModelCategoryItem;

import java.util.ArrayList;

public class ViewAdapterSubCategoryList extends RecyclerView.Adapter<ViewAdapterSubCategoryList.ViewHolder> {

    private final Context context;
    private final ArrayList<ModelCategoryItem> modelCategoryItemArrayList;
    private RecyclerViewClickListener mListener;

    public ViewAdapterSubCategoryList(Context context, ArrayList<ModelCategoryItem> modelCategoryItemArrayList, RecyclerViewClickListener mListener) {
        this.modelCategoryItemArrayList = modelCategoryItemArrayList;
        this.context = context;
        this.mListener = mListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_layout_sub_category_list, viewGroup, false);
        return new ViewHolder(view, mListener);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        viewHolder.itemView.setTag(modelCategoryItemArrayList.get(position));
        // The name goes through Html.fromHtml, so entities such as &amp; in it show as plain
        // characters.
        viewHolder.tvTitle.setText(Html.fromHtml(modelCategoryItemArrayList.get(position).getName()));

        // With no memory or disk caching, the image is fetched on every bind. thumbnail(0.05f)
        // first shows a copy at 5% of the size, and then the full image cross-fades in.
        Glide.with(context).
                load(modelCategoryItemArrayList.get(position).getImage()).
                skipMemoryCache(true).
                diskCacheStrategy(DiskCacheStrategy.NONE).
                thumbnail(0.05f).
                transition(DrawableTransitionOptions.withCrossFade()).
                into(viewHolder.ivCat);


        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, SubCategoryProductsListActivity.class);
                // The id is sent as text under "Id", and a null id becomes the text "null". The
                // name goes under "Name" as raw text, without HTML decoding.
                intent.putExtra("Id", "" + modelCategoryItemArrayList.get(position).getId());
                intent.putExtra("Name", modelCategoryItemArrayList.get(position).getName());
                // NEW_TASK lets startActivity work when the adapter was given a context that is
                // not an Activity, such as the application context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);

            }
        });
    }

    @Override
    public int getItemCount() {
        return modelCategoryItemArrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView tvTitle;
        private ImageView ivCat;

        /**
         * Caches the two views so each bind can reuse them. The listener argument overwrites the
         * adapter's mListener field.
         */
        public ViewHolder(View itemView, RecyclerViewClickListener mListener) {
            super(itemView);

            ViewAdapterSubCategoryList.this.mListener = mListener;
            itemView.setOnClickListener(this);
            ivCat = itemView.findViewById(R.id.ivCat);
            tvTitle = itemView.findViewById(R.id.tvTitle);
        }

        @Override
        public void onClick(View view) {
        }
    }


}
