/*
 * Robolectric tests for a seller's product inquiry screen: the default list for today, closing an
 * inquiry from its bottom sheet, narrowing by dates and categories, and the adapter's handling of
 * reused rows. Every screen is opened as the same seller account and waits until the list has an
 * adapter before its columns are checked.
 */
package com.mobile.androidapprecharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.mobile.androidapprecharge.shopping.ProductInquiriesActivity;
import com.mobile.androidapprecharge.shopping.adapter.InquiresAdapter;
import com.mobile.androidapprecharge.shopping.buyer.UpdateInquiryBottomSheet;
import com.mobile.androidapprecharge.shopping.model.ModelProductInquiry;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProductInquiriesTest extends ShopTestBase {

    /**
     * Today in the dd-MM-yyyy form the date fields show; both ends of the range start on it.
     */
    private static final String TODAY = LocalDate.now().format(DateTimeFormatter.ofPattern("dd-MM-yyyy"));

    private static ProductInquiriesActivity open() {
        signedInAs("9000000001", "seller123", "Seller");
        ProductInquiriesActivity screen = Robolectric.buildActivity(ProductInquiriesActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.inquiryiesRCView);
        waitFor(() -> list.getAdapter() != null);
        return screen;
    }

    /**
     * Collects one view's text from every row, so a column reads as values each followed by a bar.
     */
    private static String column(ProductInquiriesActivity screen, int id) {
        return rowTexts(screen.findViewById(R.id.inquiryiesRCView), id);
    }

    @Test
    public void theSellersOpenInquiriesOfTodayAreListed() {
        ProductInquiriesActivity screen = open();
        assertEquals(TODAY, ((EditText) screen.findViewById(R.id.etFrom)).getText().toString());
        assertEquals(TODAY, ((EditText) screen.findViewById(R.id.etTo)).getText().toString());
        assertEquals(4, ((Spinner) screen.findViewById(R.id.spCategory)).getAdapter().getCount());
        assertEquals("Galaxy Phone A5|Notebook Laptop 14|", column(screen, R.id.tvProductName));
        assertEquals(TODAY + "|" + TODAY + "|", column(screen, R.id.tvDate));
        assertEquals("Open|Open|", column(screen, R.id.tvStatus));
        assertEquals("Asha Patil|Asha Patil|", column(screen, R.id.tvUserName));
        assertEquals("1|2|", column(screen, R.id.tvTotalCount));
    }

    @Test
    public void closingAnInquiryKeepsItsRemarksWhole() {
        ProductInquiriesActivity screen = open();
        RecyclerView list = screen.findViewById(R.id.inquiryiesRCView);
        list.getChildAt(0).findViewById(R.id.tvUpdate).performClick();
        // The condition holds at once; the call is there for its waiting step, so the sheet opened
        // by the click is attached before it is looked up and taken with get().
        waitFor(() -> true);
        Fragment sheet = screen.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof UpdateInquiryBottomSheet).findFirst().get();
        View view = sheet.getView();
        assertEquals("Galaxy Phone A5", ((TextView) view.findViewById(R.id.tvProductName)).getText().toString());
        View update = view.findViewById(R.id.btnUpdate);
        // The update button stays disabled until some remarks are typed.
        assertFalse(update.isEnabled());
        ((EditText) view.findViewById(R.id.etRemarks)).setText("Called the buyer & sent a quote");
        assertTrue(update.isEnabled());
        // The ampersand in the remarks checks that they reach the server whole instead of being
        // cut where a form value would split.
        update.performClick();

        waitFor(() -> "Inquiry closed".equals(ShadowToast.getTextOfLatestToast())
                && column(screen, R.id.tvStatus).equals("Closed|Open|"));
        // A closed inquiry's row hides its update action, and its update date becomes today while
        // the open row's stays blank.
        assertEquals(View.GONE, laidOut(list).getChildAt(0).findViewById(R.id.tvUpdate).getVisibility());
        assertEquals("Called the buyer & sent a quote", server.inquiries().get(0).remarks);
        assertEquals(TODAY + "|" + "|", column(screen, R.id.tvUpdateDate));
        assertFalse(server.addresses.toString().contains("Password"));
    }

    private static ModelProductInquiry inquiry(String status) {
        ModelProductInquiry inquiry = new ModelProductInquiry();
        inquiry.setStatus(status);
        return inquiry;
    }

    @Test
    public void aRowReusedForAnOpenInquiryOffersTheUpdate() {
        // Status "true" is a closed inquiry and "false" an open one; the holder bound to the
        // closed row is reused for the open one and must show the update action again.
        InquiresAdapter adapter = new InquiresAdapter(List.of(inquiry("true"), inquiry("false")), (name, user, id) -> { });
        InquiresAdapter.ViewHolder row = adapter.createViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        adapter.bindViewHolder(row, 0);
        adapter.bindViewHolder(row, 1);
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.tvUpdate).getVisibility());
    }

    /**
     * Clicks a date field to open its picker, sets the date and confirms; the month is zero-based
     * as in DatePickerDialog, so 0 becomes 01 in the field.
     */
    private static void pick(ProductInquiriesActivity screen, int field, int year, int month, int day) {
        screen.findViewById(field).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void datesAndCategoriesNarrowTheList() {
        ProductInquiriesActivity screen = open();
        // The range is narrowed to a single day, after which only one closed inquiry remains.
        pick(screen, R.id.etTo, 2026, 0, 1);
        pick(screen, R.id.etFrom, 2026, 0, 1);
        waitFor(() -> column(screen, R.id.tvProductName).equals("Pixel Phone Lite|"));
        assertEquals("01-01-2026", ((EditText) screen.findViewById(R.id.etFrom)).getText().toString());
        assertEquals("Closed|", column(screen, R.id.tvStatus));

        ((Spinner) screen.findViewById(R.id.spCategory)).setSelection(2);
        // Choosing the category at index 2 loads its sub-categories into the second spinner, three
        // entries, before the search runs.
        waitFor(() -> ((Spinner) screen.findViewById(R.id.spSubCategory)).getAdapter().getCount() == 3);
        screen.findViewById(R.id.inquirySearchButton).performClick();
        // With nothing matching, the no-data text replaces the list, which is hidden.
        waitFor(() -> screen.findViewById(R.id.noDataFoundTV).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.inquiryiesRCView).getVisibility());
    }
}
