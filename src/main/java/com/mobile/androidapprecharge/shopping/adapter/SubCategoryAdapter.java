/*
 * Shows subcategories as vertical rows, each holding a title, an "all" link and a horizontal strip
 * of that subcategory's products. On each bind the row's products are copied into fresh
 * ModelCategoryInnerItem objects that carry the parent's name as their category. These copies back
 * a new SubCategoryProductAdapter. The "all" link opens SubCategoryProductsListActivity for result
 * with request code 555. updateData appends to the current list, while setData swaps it out; both
 * then redraw every row.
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
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mobile.androidapprecharge.R;
import com.mobile.androidapprecharge.RecyclerViewClickListener;
import com.mobile.androidapprecharge.shopping.SubCategoryProductsListActivity;
import com.mobile.androidapprecharge.shopping.model.ModelCategoryInnerItem;
import com.mobile.androidapprecharge.shopping.model.ModelCategoryItem;

import java.util.ArrayList;

public class SubCategoryAdapter extends RecyclerView.Adapter<SubCategoryAdapter.ViewHolder> {

    private Context context;

    private ArrayList<ModelCategoryItem> categoryItemArrayList;

    /**
     * Handed unchanged to each row's SubCategoryProductAdapter.
     */
    RecyclerViewClickListener listener;
    SharedPreferences sharedPrefs;

    public SubCategoryAdapter(Context context, ArrayList<ModelCategoryItem> categoryItemArrayList, SharedPreferences sharedPrefs) {
        this.categoryItemArrayList = categoryItemArrayList;
        this.context = context;
        this.sharedPrefs = sharedPrefs;
    }

    /**
     * Appends to the list this adapter currently holds, which is the caller's original list unless
     * setData replaced it. For example, 4 rows plus 3 new ones gives 7.
     */
    public void updateData(ArrayList<ModelCategoryItem> newData) {
        categoryItemArrayList.addAll(newData);
        notifyDataSetChanged();
    }

    /**
     * Replaces the reference, so later updateData calls append to newData, not to the earlier
     * list.
     */
    public void setData( ArrayList<ModelCategoryItem> newData){
        this.categoryItemArrayList = newData;
        notifyDataSetChanged();
    }



    /**
     * Non-static so the constructor can use the adapter's context to build the layout manager.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView tvTitle;
        private TextView tvAll;


        RecyclerView productsRecyclerView;

        public ViewHolder(View view) {
            super(view);

            view.setOnClickListener(this);

            tvTitle = view.findViewById(R.id.tvTitle);
            tvAll = view.findViewById(R.id.tvAll);

            productsRecyclerView = view.findViewById(R.id.productsRcView);
            // Products in each row scroll sideways, with items added left to right.
            productsRecyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
            // Tells RecyclerView that content changes will not resize the strip itself, so it can
            // skip some layout passes.
            productsRecyclerView.setHasFixedSize(true);

        }

        @Override
        public void onClick(View view) {

        }
    }

    @Override
    public SubCategoryAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_layout_subcat_product, viewGroup, false);
        return new SubCategoryAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final SubCategoryAdapter.ViewHolder viewHolder, final int position) {

        viewHolder.itemView.setTag(categoryItemArrayList.get(position));

        viewHolder.tvTitle.setText(Html.fromHtml(categoryItemArrayList.get(position).getName()));

        // A new list is built on every bind, so each row's strip gets its own copies and never
        // shares model objects with the parent data.
        ArrayList<ModelCategoryInnerItem> innerItemArrayList = new ArrayList<>();

        for (int i=0; i<categoryItemArrayList.get(position).getCategoryItemInnerProducts().size(); i++){
            ModelCategoryInnerItem model = new ModelCategoryInnerItem();
            model.setTitle(categoryItemArrayList.get(position).getCategoryItemInnerProducts().get(i).getTitle());
            model.setId(categoryItemArrayList.get(position).getCategoryItemInnerProducts().get(i).getId());
            // The "" concatenation turns a null image into the text "null" instead of passing null
            // to the model.
            model.setImage(""+categoryItemArrayList.get(position).getCategoryItemInnerProducts().get(i).getImage());
            // Every copied product takes the parent subcategory's raw name as its category,
            // whatever the original product carried.
            model.setCategoryName(""+categoryItemArrayList.get(position).getName());
            model.setPrice(categoryItemArrayList.get(position).getCategoryItemInnerProducts().get(i).getPrice());
            model.setDiscount(categoryItemArrayList.get(position).getCategoryItemInnerProducts().get(i).getDiscount());
            model.setGroupNo(categoryItemArrayList.get(position).getCategoryItemInnerProducts().get(i).getGroupNo());
            model.setWishList(categoryItemArrayList.get(position).getCategoryItemInnerProducts().get(i).isWishList());
            model.setDeliveredDate(categoryItemArrayList.get(position).getCategoryItemInnerProducts().get(i).getDeliveredDate());
            model.setTotalAmount(categoryItemArrayList.get(position).getCategoryItemInnerProducts().get(i).getTotalAmount());
            model.setIsOutOfStock(categoryItemArrayList.get(position).getCategoryItemInnerProducts().get(i).getIsOutOfStock());

            innerItemArrayList.add(model);

        }

        // A fresh adapter is created per bind, which resets the strip's contents and
        // scroll-related state when a row is recycled.
        SubCategoryProductAdapter subCategoryProductAdapter =
                new SubCategoryProductAdapter(context, innerItemArrayList, listener);

        viewHolder.productsRecyclerView.setAdapter(subCategoryProductAdapter);

        viewHolder.tvAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is captured at bind time, so the extras describe the subcategory that
                // was bound to this row.
                Intent categoryResultIntent = new Intent(context, SubCategoryProductsListActivity.class);
                categoryResultIntent.putExtra("Id", "" + categoryItemArrayList.get(position).getId());
                categoryResultIntent.putExtra("Name", categoryItemArrayList.get(position).getName());

                // Start SubCategoryProductsListActivity for result
                if (context instanceof Activity) {
                    ((Activity) context).startActivityForResult(categoryResultIntent, 555);
                }
            }
        });
    }


    @Override
    public int getItemCount() {
        return categoryItemArrayList.size();
    }

}
