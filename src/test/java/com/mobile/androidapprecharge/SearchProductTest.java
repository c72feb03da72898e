/*
 * Robolectric tests of SearchProductActivity against the seeded server. search() opens the screen
 * and types the query, then the tests wait for the result list's adapter or the empty panel. Which
 * product page a row opens depends on the Usertype that signedInAs() stores. A seller is sent to
 * ShowProductActivity and a buyer to BuyerShowProductActivity. opened() reports the page as its
 * short class name and productId.
 */
package com.mobile.androidapprecharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.mobile.androidapprecharge.shopping.SearchProductActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchProductTest extends ShopTestBase {

    private static SearchProductActivity search(String text) {
        SearchProductActivity screen = Robolectric.buildActivity(SearchProductActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.searchEditText)).setText(text);
        return screen;
    }

    private static String opened() {
        // Takes the next intent started through the application, not through the search screen's
        // own shadow.
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // For example ".shopping.ShowProductActivity 102": the class name relative to the package,
        // a space, and the productId extra.
        return page.getComponent().getShortClassName() + " " + page.getStringExtra("productId");
    }

    @Test
    public void matchesListAndOpenTheUsersPage() {
        signedInAs("9000000001", "seller123", "SELLER");
        // The upper-case query must still match both "Phone" titles.
        SearchProductActivity screen = search("PHONE");
        RecyclerView list = screen.findViewById(R.id.searchedProductRCV);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(View.VISIBLE, list.getVisibility());
        // rowTexts() lays the list out, which is why getChildAt(1) below finds a row without
        // another layout pass.
        assertEquals("Galaxy Phone A5|Pixel Phone Lite|", rowTexts(list, R.id.tv_Title));
        assertEquals("In Mobiles|In Mobiles|", rowTexts(list, R.id.tv_Sub_Title));
        list.getChildAt(1).performClick();
        assertEquals(".shopping.ShowProductActivity 102", opened());

        // Stores the buyer's prefs before building the second screen, so that screen reads "User"
        // as the Usertype.
        signedInAs("9000000002", "buyer123", "User");
        RecyclerView buyersList = search("shoes").findViewById(R.id.searchedProductRCV);
        waitFor(() -> buyersList.getAdapter() != null);
        // No rowTexts() call here, so the list is laid out explicitly before its first row is
        // clicked.
        laidOut(buyersList).getChildAt(0).performClick();
        assertEquals(".shopping.buyer.BuyerShowProductActivity 202", opened());
        assertFalse(server.addresses.toString().contains("Password"));
    }

    @Test
    public void noMatchShowsTheEmptyPanelAndShortTextHidesIt() {
        signedInAs("9000000002", "buyer123", "User");
        SearchProductActivity screen = search("tablet");
        View empty = screen.findViewById(R.id.noProductFoundLL);
        // With no match, the empty panel is shown and the list is hidden.
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.searchedProductRCV).getVisibility());

        ((EditText) screen.findViewById(R.id.searchEditText)).setText("t");
        // Checked with no waitFor, so hiding the panel for a one-character query must happen on
        // the text change itself.
        assertEquals(View.GONE, empty.getVisibility());
    }
}
