package com.mobile.androidapprecharge.shopping;

import android.os.Bundle;
import android.view.View;

import com.mobile.androidapprecharge.R;
import com.mobile.androidapprecharge.shopping.buyer.BuyerShowProductActivity;

/**
 * The seller's product page: the buyer's page with its Delete button shown.
 */
public class ShowProductActivity extends BuyerShowProductActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.deleteButton).setVisibility(View.VISIBLE);
    }
}
