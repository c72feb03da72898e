/*
 * Robolectric tests for the main screen: signing in through its form, the home built from the
 * category and sub-category lists, the screens it opens, and the reload after a product is
 * deleted. Sign-in and list loading finish on server replies, so each step waits for the expected
 * state before checking it.
 */
package com.mobile.androidapprecharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.mobile.androidapprecharge.shopping.SearchProductActivity;
import com.mobile.androidapprecharge.shopping.ShowProductActivity;
import com.mobile.androidapprecharge.shopping.SubCategoryListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends ShopTestBase {

    /**
     * Types the mobile and password into the form and presses sign in; any server check finishes
     * later, so callers wait for its effect.
     */
    private MainActivity signIn(String mobile, String password) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) main.findViewById(R.id.etLoginMobile)).setText(mobile);
        ((EditText) main.findViewById(R.id.etLoginPassword)).setText(password);
        main.findViewById(R.id.btnSignIn).performClick();
        return main;
    }

    /**
     * The home counts as loaded once both the category list and the sub-category list have
     * adapters.
     */
    private static void waitForHome(MainActivity main) {
        RecyclerView categories = main.findViewById(R.id.categoriesRCV);
        RecyclerView rows = main.findViewById(R.id.subCategoriesRCV);
        waitFor(() -> categories.getAdapter() != null && rows.getAdapter() != null);
    }

    @Test
    public void theSeededSellerSignsInAndSeesTheHome() {
        MainActivity main = signIn("9000000001", "seller123");
        waitForHome(main);
        // A successful sign-in stores the mobile, password and user type under Username, Password
        // and Usertype, the keys later requests read for their posted credentials.
        assertEquals("9000000001", prefs().getString("Username", null));
        assertEquals("seller123", prefs().getString("Password", null));
        assertEquals("Seller", prefs().getString("Usertype", null));
        assertEquals(View.GONE, main.findViewById(R.id.signInLL).getVisibility());
        assertEquals("Electronics|Fashion|Home|", rowTexts(main.findViewById(R.id.categoriesRCV), R.id.tvTitle));
        // Headphones has no product, so it has no row
        assertEquals("Mobiles|Laptops|Shirts|Shoes|", rowTexts(main.findViewById(R.id.subCategoriesRCV), R.id.tvTitle));
        // Each sub-category row has its own nested productsRcView listing that sub-category's
        // products.
        RecyclerView mobiles = ((RecyclerView) main.findViewById(R.id.subCategoriesRCV)).getChildAt(0).findViewById(R.id.productsRcView);
        assertEquals("Galaxy Phone A5|Pixel Phone Lite|", rowTexts(mobiles, R.id.tvTitle));
        assertFalse(server.addresses.toString().contains("Password"));
    }

    @Test
    public void wrongOrMissingCredentialsAreRefused() {
        MainActivity main = signIn("9000000001", "");
        // An empty password is refused on the form itself with a field error, before any dialog
        // appears.
        assertEquals("Please enter password", String.valueOf(((EditText) main.findViewById(R.id.etLoginPassword)).getError()));
        assertNull(dialogMessage());

        ((EditText) main.findViewById(R.id.etLoginPassword)).setText("wrong");
        main.findViewById(R.id.btnSignIn).performClick();
        // A wrong password is refused by the server and reported in a dialog; nothing is stored
        // and the form stays visible.
        waitFor(() -> dialogMessage() != null);
        assertEquals("Invalid username or password", dialogMessage());
        assertNull(prefs().getString("Username", null));
        assertEquals(View.VISIBLE, main.findViewById(R.id.signInLL).getVisibility());
    }

    @Test
    public void theHomeOpensTheShoppingScreens() {
        // Credentials stored beforehand let the main screen open straight on the home, with no
        // form filled.
        signedInAs("9000000002", "buyer123", "User");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForHome(main);
        // Child 1 is the second category, so its id 2 and name go to the category screen.
        laidOut(main.findViewById(R.id.categoriesRCV)).getChildAt(1).performClick();
        Intent category = shadowOf(main).getNextStartedActivity();
        assertEquals(SubCategoryListActivity.class.getName(), category.getComponent().getClassName());
        assertEquals("2", category.getStringExtra("Id"));
        assertEquals("Fashion", category.getStringExtra("Name"));

        shadowOf(main).clickMenuItem(R.id.action_search);
        assertEquals(SearchProductActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aProductDeletedFromTheHomeLeavesItsRow() {
        signedInAs("9000000001", "seller123", "Seller");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForHome(main);
        RecyclerView rows = laidOut(main.findViewById(R.id.subCategoriesRCV));
        // For a seller the home opens a product page for a result with request code 999, unlike
        // the product list screen's 1111.
        laidOut(rows.getChildAt(0).findViewById(R.id.productsRcView)).getChildAt(0).performClick();
        ShadowActivity.IntentForResult page = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(999, page.requestCode);
        assertEquals(ShowProductActivity.class.getName(), page.intent.getComponent().getClassName());

        // The started intent is run as a real page so its delete and confirm buttons can be
        // pressed.
        ShowProductActivity seller = Robolectric.buildActivity(ShowProductActivity.class, page.intent).setup().get();
        seller.findViewById(R.id.deleteButton).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(seller::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(seller).getResultCode());

        // Handing the page's result to the home reloads the first row, which keeps its one
        // remaining product rather than disappearing.
        shadowOf(main).receiveResult(page.intent, Activity.RESULT_OK, shadowOf(seller).getResultIntent());
        waitFor(() -> rowTexts(rows.getChildAt(0).findViewById(R.id.productsRcView), R.id.tvTitle).equals("Pixel Phone Lite|"));
        assertFalse(server.hasProduct("101"));
    }
}
