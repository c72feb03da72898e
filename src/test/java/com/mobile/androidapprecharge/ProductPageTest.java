/*
 * Robolectric tests for the product pages: the buyer's page filled from the server, its image
 * slider, its inquiry sheet that shows the shop and records the inquiry, and the seller's page
 * whose delete the server can refuse. Pages are opened with productId and productName extras and
 * checked once their title or dialog shows the server's answer. A shadow WebView keeps what the
 * page posts, so the tests can see where credentials travel.
 */
package com.mobile.androidapprecharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.mobile.androidapprecharge.shopping.ShowProductActivity;
import com.mobile.androidapprecharge.shopping.buyer.BuyerShowProductActivity;
import com.mobile.androidapprecharge.shopping.buyer.ShopInquiryBottomSheet;

import java.nio.charset.StandardCharsets;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import stubserver.ShopServer;

/**
 * Installs the PostingWebView shadow for every WebView in this class's tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ProductPageTest.PostingWebView.class)
public class ProductPageTest extends ShopTestBase {

    /**
     * T may be the buyer page or its seller subclass, so one helper opens either with the same two
     * extras.
     */
    private static <T extends BuyerShowProductActivity> T open(Class<T> page, String id, String name) {
        Intent intent = new Intent().setClassName("com.mobile.androidapprecharge", page.getName())
                .putExtra("productId", id).putExtra("productName", name);
        return Robolectric.buildActivity(page, intent).setup().get();
    }

    private static String text(BuyerShowProductActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void theBuyersPageShowsTheProductFromTheServer() {
        signedInAs("9000000002", "buyer123", "User");
        BuyerShowProductActivity page = open(BuyerShowProductActivity.class, "101", "Galaxy Phone A5");
        waitFor(() -> "Galaxy Phone A5".equals(page.getTitle().toString()));
        assertEquals("Galaxy Phone A5", text(page, R.id.productNameTv));
        // With a percent discount the price reads percent, MRP, then total: 10% of 15000 is 1500,
        // leaving 13500.
        assertEquals("10% \u20B915000 \u20B913500", text(page, R.id.productPrice));
        assertEquals("A 6.5 inch phone with 128 GB storage", text(page, R.id.tvProductDesc));
        assertEquals("Electronics", text(page, R.id.tvProductCategory));
        assertEquals("Mobiles", text(page, R.id.tvProductSubCategory));
        assertEquals("6.5 inch", text(page, R.id.tvProductSize));
        assertEquals(View.VISIBLE, page.findViewById(R.id.productColorLL).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.ivOutOfStock).getVisibility());
        assertEquals(2, ((LinearLayout) page.findViewById(R.id.SliderDots)).getChildCount());
        String posted = Shadow.<PostingWebView>extract(page.findViewById(R.id.productDetailWebView)).posted;
        // The posted string is the address, a space, then the body; the trailing space after
        // Value2=0 shows the address ends there, and the password appears only in the body.
        assertTrue(posted, posted.contains("product.aspx?ReqMode=5&Value1=101&Value2=0 ") && posted.contains("Password=buyer123"));

        BuyerShowProductActivity plain = open(BuyerShowProductActivity.class, "102", "Pixel Phone Lite");
        waitFor(() -> "Pixel Phone Lite".equals(plain.getTitle().toString()));
        // Without a discount only the total is shown.
        assertEquals("\u20B920000", text(plain, R.id.productPrice));
        // Size and colour rows are hidden when the product has none.
        assertEquals(View.GONE, plain.findViewById(R.id.productSizeLL).getVisibility());
        assertEquals(View.GONE, plain.findViewById(R.id.productColorLL).getVisibility());

        // An unknown id ends in a dialog rather than a filled page.
        BuyerShowProductActivity unknown = open(BuyerShowProductActivity.class, "999", "Gone");
        waitFor(() -> "Product not found".equals(dialogMessage()));
        assertFalse(server.addresses.toString().contains("Password"));
    }

    @Test
    public void closingTheInquiryBeforeItsReplyKeepsThePageWorking() {
        signedInAs("9000000002", "buyer123", "User");
        BuyerShowProductActivity unknown = open(BuyerShowProductActivity.class, "999", "Gone");
        waitFor(() -> "Product not found".equals(dialogMessage()));
        synchronized (server) { // the server answers once the sheet is closed
            shadowOf(unknown).clickMenuItem(R.id.action_inquiry);
            // Runs the queued main-thread work so the sheet is added before it is looked up and
            // dismissed.
            shadowOf(Looper.getMainLooper()).idle();
            unknown.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof ShopInquiryBottomSheet)
                    .map(f -> (ShopInquiryBottomSheet) f).findFirst().get().dismiss();
            unknown.getSupportFragmentManager().executePendingTransactions();
        }
        // Opening another page afterwards checks that the reply arriving after the sheet closed
        // did not break later pages.
        BuyerShowProductActivity next = open(BuyerShowProductActivity.class, "102", "Pixel Phone Lite");
        waitFor(() -> "Pixel Phone Lite".equals(next.getTitle().toString()));
    }

    @Test
    public void leavingThePageStopsItsSlider() {
        signedInAs("9000000002", "buyer123", "User");
        // Timer threads before the page; those that appear after setup belong to its slider, and
        // destroying the page must let all of them end.
        Set<Thread> before = timerThreads();
        ActivityController<BuyerShowProductActivity> page = Robolectric.buildActivity(BuyerShowProductActivity.class,
                new Intent().putExtra("productId", "101").putExtra("productName", "Galaxy Phone A5")).setup();
        waitFor(() -> timerThreads().size() > before.size());
        Set<Thread> slider = timerThreads();
        slider.removeAll(before);
        page.destroy();
        waitFor(() -> slider.stream().noneMatch(Thread::isAlive));
    }

    /** Keeps what the page posts to its WebView, which Robolectric's WebView drops. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        /**
         * The address, a space and the body decoded as UTF-8; null until the page posts.
         */
        String posted;

        /**
         * Replaces WebView.postUrl for these tests, recording instead of loading.
         */
        @Implementation
        protected void postUrl(String url, byte[] postData) {
            posted = url + " " + new String(postData, StandardCharsets.UTF_8);
        }
    }

    @Test
    public void anInquiryShowsTheShopAndIsRecorded() {
        signedInAs("9000000002", "buyer123", "User");
        BuyerShowProductActivity page = open(BuyerShowProductActivity.class, "102", "Pixel Phone Lite");
        waitFor(() -> "Pixel Phone Lite".equals(page.getTitle().toString()));
        shadowOf(page).clickMenuItem(R.id.action_inquiry);
        waitFor(() -> true);
        Fragment sheet = page.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ShopInquiryBottomSheet).findFirst().get();
        // The sheet shows its data section only once the shop details have arrived, at which point
        // its loading image is hidden.
        waitFor(() -> sheet.getView() != null && sheet.getView().findViewById(R.id.dataLL).getVisibility() == View.VISIBLE);
        View view = sheet.getView();
        assertEquals("Ravi Electronics", ((TextView) view.findViewById(R.id.shopNameTV)).getText().toString());
        // The address shows street, city, then state with the pin code in parentheses, one per
        // line.
        assertEquals("12 MG Road, Camp\nPune\nMaharashtra (411001)", ((TextView) view.findViewById(R.id.shopAddressTV)).getText().toString());
        assertEquals(View.GONE, view.findViewById(R.id.loadingImageView).getVisibility());
        // Index 4 is the fifth inquiry: the server holds four before this one, and the count stays
        // five after the out-of-stock attempt.
        ShopServer.Inquiry recorded = server.inquiries().get(4);
        assertEquals("102", recorded.productId);
        assertEquals("9000000002", recorded.buyer);

        // Tapping the shop's phone opens the dialler on that number instead of calling.
        view.findViewById(R.id.shopPhoneLL).performClick();
        Intent dial = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:9000000001", dial.getDataString());

        BuyerShowProductActivity outOfStock = open(BuyerShowProductActivity.class, "103", "Notebook Laptop 14");
        waitFor(() -> outOfStock.findViewById(R.id.ivOutOfStock).getVisibility() == View.VISIBLE);
        // A flat discount shows as a rupee amount: 45000 less 2000 gives 43000.
        assertEquals("\u20B92000 \u20B945000 \u20B943000", text(outOfStock, R.id.productPrice));
        shadowOf(outOfStock).clickMenuItem(R.id.action_inquiry);
        // For an out-of-stock product the inquiry item only shows a toast and records nothing.
        assertEquals("Product is out of stock", ShadowToast.getTextOfLatestToast());
        assertEquals(5, server.inquiries().size());
        assertFalse(server.addresses.toString().contains("Password"));
    }

    @Test
    public void aSellerCannotDeleteAnotherShopsProduct() {
        signedInAs("9000000003", "seller456", "Seller");
        ShowProductActivity page = open(ShowProductActivity.class, "101", "Galaxy Phone A5");
        waitFor(() -> "Galaxy Phone A5".equals(page.getTitle().toString()));
        // Another seller still sees the delete button; the server refuses the delete, the page
        // stays open and the product remains.
        assertEquals(View.VISIBLE, page.findViewById(R.id.deleteButton).getVisibility());
        page.findViewById(R.id.deleteButton).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> dialogMessage() != null);
        assertEquals("You can delete only your own shop's products", dialogMessage());
        assertFalse(page.isFinishing());
        assertTrue(server.hasProduct("101"));
    }
}
