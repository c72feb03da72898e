/*
 * Robolectric tests for browsing the shop: the category screen with its category strip and
 * sub-category list, the product list of one sub-category, and the two product row adapters. Each
 * screen is started with an explicit intent. The test then waits for the server's answers to fill
 * its lists before clicking rows and checking which screen is started next and with what extras.
 * Several tests also check that no request address carries the password.
 */
package com.mobile.androidapprecharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.mobile.androidapprecharge.shopping.ShowProductActivity;
import com.mobile.androidapprecharge.shopping.SubCategoryListActivity;
import com.mobile.androidapprecharge.shopping.SubCategoryProductsListActivity;
import com.mobile.androidapprecharge.shopping.adapter.SubCategoryProductAdapter;
import com.mobile.androidapprecharge.shopping.adapter.SubCategoryProductListAdapter;
import com.mobile.androidapprecharge.shopping.buyer.BuyerShowProductActivity;
import com.mobile.androidapprecharge.shopping.model.ModelCategoryInnerItem;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class BrowsingTest extends ShopTestBase {

    /**
     * Names the screen's class directly and adds the Id and Name extras that these screens read;
     * the Name becomes the title.
     */
    private static Intent named(Class<?> screen, String id, String name) {
        return new Intent().setClassName("com.mobile.androidapprecharge", screen.getName())
                .putExtra("Id", id).putExtra("Name", name);
    }

    /**
     * Gives null while no adapter is attached, so a wait on exact row text keeps polling; an empty
     * string instead means the answer arrived with no rows.
     */
    private static String shown(RecyclerView list) {
        return list.getAdapter() == null ? null : rowTexts(list, R.id.tvTitle);
    }

    @Test
    public void theGivenCategoryIsSelectedAndAnotherCanBeChosen() {
        signedInAs("9000000002", "buyer123", "User");
        SubCategoryListActivity screen = Robolectric.buildActivity(SubCategoryListActivity.class,
                named(SubCategoryListActivity.class, "2", "Fashion")).setup().get();
        assertEquals("Fashion", screen.getTitle().toString());
        RecyclerView strip = screen.findViewById(R.id.categoryRCV);
        RecyclerView list = screen.findViewById(R.id.subCategoryRCV);
        waitFor(() -> "Shirts|Shoes|".equals(shown(list)));
        assertEquals("Electronics|Fashion|Home|", rowTexts(strip, R.id.tvTitle));
        // Child 1 is the category passed in, id 2, so only its view_pmy marker is shown.
        assertEquals(View.VISIBLE, strip.getChildAt(1).findViewById(R.id.view_pmy).getVisibility());
        assertEquals(View.GONE, strip.getChildAt(0).findViewById(R.id.view_pmy).getVisibility());

        strip.getChildAt(0).performClick();
        waitFor(() -> "Mobiles|Laptops|Headphones|".equals(shown(list)));
        assertEquals("Electronics", screen.getTitle().toString());
        // The third category has no sub-categories, so the list gets an adapter with no rows.
        strip.getChildAt(2).performClick();
        waitFor(() -> "".equals(shown(list)));

        laidOut(strip).getChildAt(0).performClick();
        waitFor(() -> "Mobiles|Laptops|Headphones|".equals(shown(list)));
        // The second sub-category row starts the product list screen with that sub-category's id
        // and name.
        list.getChildAt(1).performClick();
        Intent products = shadowOf(screen).getNextStartedActivity();
        assertEquals(SubCategoryProductsListActivity.class.getName(), products.getComponent().getClassName());
        assertEquals("12", products.getStringExtra("Id"));
        assertEquals("Laptops", products.getStringExtra("Name"));
        // Credentials are posted in request bodies, so no requested address may contain them.
        assertFalse(server.addresses.toString().contains("Password"));
    }

    @Test
    public void aSubCategoryListsItsProductsAndOpensTheirPages() {
        signedInAs("9000000002", "buyer123", "User");
        SubCategoryProductsListActivity screen = Robolectric.buildActivity(SubCategoryProductsListActivity.class,
                named(SubCategoryProductsListActivity.class, "11", "Mobiles")).setup().get();
        RecyclerView list = screen.findViewById(R.id.productsRCV);
        waitFor(() -> list.getAdapter() != null);
        assertEquals("Galaxy Phone A5|Pixel Phone Lite|", rowTexts(list, R.id.tvTitle));
        // Each total is shown as the rupee sign, a space and the amount after discount, e.g. 15000
        // less 10% gives 13500.
        assertEquals("\u20B9 13500|\u20B9 20000|", rowTexts(list, R.id.tvTotalAmount));
        assertEquals(View.GONE, screen.findViewById(R.id.noProductTV).getVisibility());
        list.getChildAt(0).performClick();
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals(BuyerShowProductActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("101", page.getStringExtra("productId"));

        // A sub-category with no products shows the noProductTV text instead of rows.
        SubCategoryProductsListActivity empty = Robolectric.buildActivity(SubCategoryProductsListActivity.class,
                named(SubCategoryProductsListActivity.class, "13", "Headphones")).setup().get();
        waitFor(() -> empty.findViewById(R.id.noProductTV).getVisibility() == View.VISIBLE);
        assertFalse(server.addresses.toString().contains("Password"));
    }

    /**
     * Builds one product that differs from another only in its discount and stock flag, keeping
     * price 300 and total 250.
     */
    private static ModelCategoryInnerItem product(String discount, String outOfStock) {
        ModelCategoryInnerItem item = new ModelCategoryInnerItem();
        item.setTitle("Plain Mug");
        item.setPrice("300");
        item.setTotalAmount("250");
        item.setDiscount(discount);
        item.setIsOutOfStock(outOfStock);
        return item;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aRowReusedForAnotherProductShowsThatProductsPriceAndStock() {
        Context context = RuntimeEnvironment.getApplication();
        // Item 0 has no discount and is out of stock; item 1 has a discount and is in stock.
        ArrayList<ModelCategoryInnerItem> items = new ArrayList<>(List.of(product("", "yes"), product("50", "no")));
        // The two adapters take the list and context in opposite orders; both get null as their
        // third argument.
        for (RecyclerView.Adapter adapter : List.of(new SubCategoryProductListAdapter(items, context, null),
                new SubCategoryProductAdapter(context, items, null))) {
            // One holder is bound to item 0 and then reused for item 1, so each check fails if
            // state set while showing item 0 is not reset for item 1: price shown, full alpha, no
            // out-of-stock icon.
            RecyclerView.ViewHolder row = adapter.createViewHolder(new FrameLayout(context), 0);
            adapter.bindViewHolder(row, 0);
            adapter.bindViewHolder(row, 1);
            assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.tvPrice).getVisibility());
            assertEquals(1f, row.itemView.findViewById(R.id.dataLL).getAlpha(), 0f);
            assertEquals(View.GONE, row.itemView.findViewById(R.id.ivOutOfStock).getVisibility());
        }
    }

    @Test
    public void aSellersDeleteReloadsTheListAndTellsTheHome() {
        signedInAs("9000000001", "seller123", "Seller");
        SubCategoryProductsListActivity screen = Robolectric.buildActivity(SubCategoryProductsListActivity.class,
                named(SubCategoryProductsListActivity.class, "12", "Laptops")).setup().get();
        RecyclerView list = screen.findViewById(R.id.productsRCV);
        waitFor(() -> list.getAdapter() != null);
        View laptop = laidOut(list).getChildAt(0);
        // The first laptop is out of stock, so its row is drawn at half alpha.
        assertEquals(0.5f, laptop.findViewById(R.id.dataLL).getAlpha(), 0f);
        laptop.performClick();
        // For a seller account a product click opens the seller's product page for a result,
        // request code 1111, rather than the buyer's page.
        ShadowActivity.IntentForResult page = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(1111, page.requestCode);
        assertEquals(ShowProductActivity.class.getName(), page.intent.getComponent().getClassName());
        assertEquals("103", page.intent.getStringExtra("productId"));

        // A doReload result from the product page is passed on: the list sets RESULT_OK with
        // doReload true so the screen that opened it can refresh too.
        shadowOf(screen).receiveResult(page.intent, Activity.RESULT_OK, new Intent().putExtra("doReload", true));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("doReload", false));
    }
}
