package com.mobile.androidapprecharge.shopping;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mobile.androidapprecharge.OnTaskDoneListener;
import com.mobile.androidapprecharge.R;
import com.mobile.androidapprecharge.clsVariables;
import com.mobile.androidapprecharge.shopping.adapter.ViewAdapterSubCategoryList;
import com.mobile.androidapprecharge.shopping.adapter.ViewCategoryCategoryAdapter;
import com.mobile.androidapprecharge.shopping.model.ModelCategoryItem;
import com.mobile.androidapprecharge.shopping.util.ShoppingUtil;

import java.util.ArrayList;

/**
 * A strip of all categories with the given one selected, and the selected category's
 * sub-categories below it.
 */
public class SubCategoryListActivity extends AppCompatActivity {

    private RecyclerView categoryRCV, subCategoryRCV;
    private ArrayList<ModelCategoryItem> categories = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_category_list);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        setTitle(getIntent().getStringExtra("Name"));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        categoryRCV = findViewById(R.id.categoryRCV);
        subCategoryRCV = findViewById(R.id.subCategoryRCV);
        categoryRCV.setLayoutManager(new LinearLayoutManager(this));
        subCategoryRCV.setLayoutManager(new LinearLayoutManager(this));
        getList("ReqMode=3", true);
    }

    /** Loads the categories (ReqMode=3) into the strip, or a category's sub-categories into the list. */
    private void getList(String query, boolean isCategories) {
        try {
            String url = clsVariables.DomailUrl(this) + "gettypelist.aspx?" + query;
            ShoppingUtil.signedIn(this, url, new OnTaskDoneListener() {
                @Override
                public void onTaskDone(String responseData) {
                    try {
                        if (isCategories) {
                            showCategories(ShoppingUtil.parseCategories(responseData, "CategoryId", "CategoryName"));
                        } else {
                            subCategoryRCV.setAdapter(new ViewAdapterSubCategoryList(SubCategoryListActivity.this,
                                    ShoppingUtil.parseCategories(responseData, "SubCategoryId", "SubCategoryName"), null));
                        }
                    } catch (Exception e) {
                        Toast.makeText(SubCategoryListActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onError() {
                    Toast.makeText(SubCategoryListActivity.this, "Error", Toast.LENGTH_SHORT).show();
                }
            }).execute();
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void showCategories(ArrayList<ModelCategoryItem> list) {
        categories = list;
        ViewCategoryCategoryAdapter adapter = new ViewCategoryCategoryAdapter(this, categories,
                getIntent().getStringExtra("Name"),
                position -> {
                    setTitle(categories.get(position).getName());
                    getList("ReqMode=4&Value1=" + categories.get(position).getId(), false);
                });
        categoryRCV.setAdapter(adapter);
        for (int i = 0; i < categories.size(); i++) {
            if (categories.get(i).getId().equals(getIntent().getStringExtra("Id"))) {
                adapter.onclickview(i);
                categoryRCV.scrollToPosition(i);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
