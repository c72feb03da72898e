package com.mobile.androidapprecharge.shopping;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mobile.androidapprecharge.CustomProgress;
import com.mobile.androidapprecharge.OnTaskDoneListener;
import com.mobile.androidapprecharge.R;
import com.mobile.androidapprecharge.clsVariables;
import com.mobile.androidapprecharge.shopping.adapter.SubCategoryProductListAdapter;
import com.mobile.androidapprecharge.shopping.model.ModelCategoryInnerItem;
import com.mobile.androidapprecharge.shopping.util.ShoppingUtil;

import java.util.ArrayList;

/**
 * All products of one sub-category.
 */
public class SubCategoryProductsListActivity extends AppCompatActivity {

    private CustomProgress customProgress;
    private RecyclerView productsRCV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_category_products_list);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        setTitle(getIntent().getStringExtra("Name"));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        customProgress = CustomProgress.getInstance();
        productsRCV = findViewById(R.id.productsRCV);
        productsRCV.setLayoutManager(new LinearLayoutManager(this));
        getProducts();
    }

    private void getProducts() {
        customProgress.showProgress(this, getString(R.string.app_name), false);
        try {
            String url = clsVariables.DomailUrl(this) + "product.aspx?ReqMode=4&Value1=" + getIntent().getStringExtra("Id");
            ShoppingUtil.signedIn(this, url, new OnTaskDoneListener() {
                @Override
                public void onTaskDone(String responseData) {
                    customProgress.hideProgress();
                    try {
                        ArrayList<ModelCategoryInnerItem> products = ShoppingUtil.parseProducts(responseData);
                        findViewById(R.id.noProductTV).setVisibility(products.isEmpty() ? View.VISIBLE : View.GONE);
                        productsRCV.setAdapter(new SubCategoryProductListAdapter(products, SubCategoryProductsListActivity.this, null));
                    } catch (Exception e) {
                        Toast.makeText(SubCategoryProductsListActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onError() {
                    customProgress.hideProgress();
                    Toast.makeText(SubCategoryProductsListActivity.this, "Error", Toast.LENGTH_SHORT).show();
                }
            }).execute();
        } catch (Exception e) {
            customProgress.hideProgress();
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1111 && resultCode == RESULT_OK && data != null && data.getBooleanExtra("doReload", false)) {
            // the home that opened this list reloads too
            setResult(RESULT_OK, data);
            getProducts();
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
