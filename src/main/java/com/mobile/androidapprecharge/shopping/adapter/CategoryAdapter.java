/*
 * Shows shopping categories as RecyclerView rows, each with a name rendered from HTML and an image
 * loaded by Glide. Tapping a row opens SubCategoryListActivity and passes the category's id and
 * name as extras. The adapter keeps a reference to the list it is given and reads from it on every
 * bind, so the owner must notify the adapter after changing that list.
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
import com.mobile.androidapprecharge.shopping.SubCategoryListActivity;
import com.mobile.androidapprecharge.shopping.model.ModelCategoryItem;

import java.util.ArrayList;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ViewHolder> {

    private Context context;

    private ArrayList<ModelCategoryItem> categoryItemArrayList;

    public CategoryAdapter(Context context, ArrayList<ModelCategoryItem> categoryItemArrayList) {
        this.categoryItemArrayList = categoryItemArrayList;
        this.context = context;
    }


    public class ViewHolder extends RecyclerView.ViewHolder  {

        private ImageView ivCat;
        private TextView tvTitle;

        public ViewHolder(View view) {
            super(view);

            ivCat = view.findViewById(R.id.ivCat);
            tvTitle = view.findViewById(R.id.tvTitle);

        }

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_layout_category, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void  onBindViewHolder(final ViewHolder viewHolder, final int position) {

        // Tags the row view with its model, so code holding only the view can recover the
        // category.
        viewHolder.itemView.setTag(categoryItemArrayList.get(position));

        // Html.fromHtml renders any markup or entities in the name, so a name like "Tea &amp;
        // Coffee" displays as "Tea & Coffee".
        viewHolder.tvTitle.setText(Html.fromHtml(categoryItemArrayList.get(position).getName()));

        // Caching is off in memory and on disk, so each bind fetches the image again.
        // thumbnail(0.05f) shows a preview at 5% size first, and the full image cross-fades in
        // over it.
        Glide.with(context)
                .load(categoryItemArrayList.get(position).getImage())
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .thumbnail(0.05f)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(viewHolder.ivCat);


        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent mIntent = new Intent(context, SubCategoryListActivity.class);
                // Concatenating with "" turns the id into a String, so the receiving screen always
                // reads "Id" as a string extra. The name is passed raw, without HTML rendering.
                mIntent.putExtra("Id",""+categoryItemArrayList.get(position).getId());
                mIntent.putExtra("Name", categoryItemArrayList.get(position).getName());
                context.startActivity(mIntent);
            }
        });


    }

    @Override
    public int getItemCount() {
        return categoryItemArrayList.size();
    }

}
