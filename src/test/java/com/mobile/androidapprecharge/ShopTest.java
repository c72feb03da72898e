/*
 * Robolectric tests of ShopRegistrationActivity and MyShopActivity, run with native graphics so
 * that real bitmaps can be drawn. JUnit runs ShopTestBase's @Before first, so the server is up
 * before device() grants location and camera permissions and enables GPS. The
 * FusedLocationProviderClient in this document hands requests to LocationManager's GPS provider.
 * Fixes that the tests simulate on the shared locationManager therefore reach the screen.
 * openRegistration() waits for the categories and for the status lookup to finish before any field
 * is touched.
 */
package com.mobile.androidapprecharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.text.InputType;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.mobile.androidapprecharge.shopping.MyShopActivity;
import com.mobile.androidapprecharge.shopping.ShopRegistrationActivity;
import com.mobile.androidapprecharge.shopping.util.ShoppingTextField;
import com.squareup.picasso.PicassoProvider;

import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShopTest extends ShopTestBase {

    /**
     * Shared by device() and the tests: used to switch GPS, to simulate fixes and to count the
     * registered listeners.
     */
    private LocationManager locationManager;

    @Before
    public void device() {
        Robolectric.setupContentProvider(PicassoProvider.class); // Android creates it at start
        // Granted up front so the screens' permission checks pass without any request dialogs.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
        locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // GPS starts enabled; theFormRefusesMistakesWithoutARequest turns it off to get the
        // "Enable GPS" prompt.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    private static ShopRegistrationActivity openRegistration() {
        ShopRegistrationActivity screen = Robolectric.buildActivity(ShopRegistrationActivity.class).setup().get();
        Spinner categories = screen.findViewById(R.id.spShopCategory);
        // The latest dialog must exist, or getLatestDialog() is null; once it is no longer
        // showing, the status request has finished.
        waitFor(() -> categories.getAdapter() != null && !ShadowDialog.getLatestDialog().isShowing()); // status loaded
        return screen;
    }

    private static ShoppingTextField field(Activity screen, int id) {
        return screen.findViewById(id);
    }

    private static void type(Activity screen, int id, String text) {
        field(screen, id).getEditText().setText(text);
    }

    /**
     * The hour is on a 24-hour clock: hour 20 is stored as "08:00 PM" and hour 9 as "09:00 AM", as
     * the assertions below show.
     */
    private static void pickTime(ShopRegistrationActivity screen, int id, int hour) {
        field(screen, id).getEditText().performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, 0);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void aShopIsRegisteredWithACameraPictureAndAGpsFix() {
        signedInAs("9000000004", "seller789", "Seller");
        ShopRegistrationActivity screen = openRegistration();
        // The fix gets a current wall-clock time and elapsed-realtime stamp, so it is a complete,
        // fresh location when delivered.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(21.17);
        fix.setLongitude(72.83);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager).simulateLocation(fix);

        type(screen, R.id.shopName, "Kiran Grocery");
        ((Spinner) screen.findViewById(R.id.spShopCategory)).setSelection(1);
        ((Spinner) screen.findViewById(R.id.spState)).setSelection(3);
        type(screen, R.id.mobileNumber, "9000000004");
        type(screen, R.id.whatsappNumber, "9000000044");
        type(screen, R.id.desciption, "Daily needs");
        type(screen, R.id.email, "kiran@Mail2.example.co.in");
        type(screen, R.id.address, "22 Ring Road");
        type(screen, R.id.district, "Surat");
        type(screen, R.id.pinCode, "395003");
        // Closing is set to 20:00 first, so the opening time of 21:00 is refused with a toast and
        // the opening field stays empty.
        pickTime(screen, R.id.shopCloseTime, 20);
        pickTime(screen, R.id.shopOpenTime, 21);
        assertEquals("Opening time must be before closing time", ShadowToast.getTextOfLatestToast());
        assertEquals("", field(screen, R.id.shopOpenTime).getInputText());
        pickTime(screen, R.id.shopOpenTime, 9);
        assertEquals("09:00 AM", field(screen, R.id.shopOpenTime).getInputText());

        // Tapping the first image slot shows a choice list whose item 0 launches the camera.
        screen.findViewById(R.id.image1).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals("android.media.action.IMAGE_CAPTURE", camera.intent.getAction());
        // The camera result carries a 320x240 single-colour bitmap in the "data" extra; accepting
        // it hides the slot's label.
        Bitmap photo = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(200, 120, 40));
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        assertEquals(View.GONE, screen.findViewById(R.id.image1Label).getVisibility());

        // Idles once so the selections and typed text are processed before Register is pressed.
        waitFor(() -> true);
        screen.findViewById(R.id.registerShopButton).performClick();
        // The status card only appears after the server has stored the shop, so the shop record is
        // read after this wait.
        waitFor(() -> screen.findViewById(R.id.statusCardFrame).getVisibility() == View.VISIBLE);
        ShopServer.Shop shop = server.shop("9000000004");
        assertEquals("Pending", shop.status);
        assertEquals("Kiran Grocery", shop.name);
        assertEquals("09:00 AM", shop.opening);
        assertEquals("08:00 PM", shop.closing);
        assertEquals(1, shop.images.size());
        // The screen shows the status with a ": " prefix, and after a Pending result the button is
        // hidden and the fields are locked.
        assertEquals(": Pending", ((TextView) screen.findViewById(R.id.tvShopStatus)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.registerShopButton).getVisibility());
        assertFalse(field(screen, R.id.shopName).getEditText().isEnabled());
        assertEquals("Kiran Grocery", field(screen, R.id.shopName).getInputText());
        assertEquals("kiran@Mail2.example.co.in", shop.email);
        // Exactly one GPS listener is registered at the end of the test.
        assertEquals(1, shadowOf(locationManager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
        assertFalse(server.addresses.toString().contains("Password"));
    }

    @Test
    public void theFormRefusesMistakesWithoutARequest() {
        // GPS is disabled before the screen opens, so the test expects an "Enable GPS" alert among
        // the dialogs shown.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        signedInAs("9000000004", "seller789", "Seller");
        ShopRegistrationActivity screen = openRegistration();
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AlertDialog
                && "Enable GPS".equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))));

        type(screen, R.id.shopName, "Kiran Grocery");
        ((Spinner) screen.findViewById(R.id.spShopCategory)).setSelection(1);
        // Five digits are too short; the error appears on the field, and the null shop below shows
        // that no request was made.
        type(screen, R.id.mobileNumber, "90000");
        waitFor(() -> true);
        screen.findViewById(R.id.registerShopButton).performClick();
        assertEquals("Phone number must be 10 digit",
                String.valueOf(field(screen, R.id.mobileNumber).getCustomTextInputLayout().getError()));
        assertNull(server.shop("9000000004"));
    }

    @Test
    public void aRejectedShopShowsItsValuesAndReason() {
        signedInAs("9000000003", "seller456", "Seller");
        ShopRegistrationActivity screen = openRegistration();
        // This seller's seeded shop is Rejected, so the form is refilled from the server: the
        // spinner positions, the reason, and a still-visible Register button.
        waitFor(() -> screen.findViewById(R.id.statusCardFrame).getVisibility() == View.VISIBLE);
        assertEquals("Meena Fashion", field(screen, R.id.shopName).getInputText());
        assertEquals(3, ((Spinner) screen.findViewById(R.id.spShopCategory)).getSelectedItemPosition());
        assertEquals(2, ((Spinner) screen.findViewById(R.id.spState)).getSelectedItemPosition());
        assertEquals(": Rejected", ((TextView) screen.findViewById(R.id.tvShopStatus)).getText().toString());
        assertEquals(": Shop photos are not clear", ((TextView) screen.findViewById(R.id.tvReason)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.registerShopButton).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.image1Label).getVisibility());

        // the attributes the layout sets on its fields
        ShoppingTextField phone = field(screen, R.id.mobileNumber);
        // The field attributes come from the layout: phone input, a first filter limiting length
        // to 10, the label text, and a time field that is not focusable but still uses the text
        // input type.
        assertEquals(InputType.TYPE_CLASS_PHONE, phone.getEditText().getInputType());
        assertEquals(10, ((android.text.InputFilter.LengthFilter) phone.getEditText().getFilters()[0]).getMax());
        assertEquals("Mobile Number", ((TextView) phone.findViewById(R.id.tvLabel)).getText().toString());
        assertFalse(field(screen, R.id.shopOpenTime).getEditText().isFocusable());
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
                field(screen, R.id.email).getEditText().getInputType());
        assertEquals(InputType.TYPE_CLASS_TEXT, field(screen, R.id.shopOpenTime).getEditText().getInputType());
    }

    @Test
    public void myShopShowsAnAcceptedShop() {
        signedInAs("9000000001", "seller123", "Seller");
        // A snapshot of the Timer threads taken before the screen starts, so the slider's own
        // threads can be told apart.
        Set<Thread> before = timerThreads();
        ActivityController<MyShopActivity> controller = Robolectric.buildActivity(MyShopActivity.class).setup();
        MyShopActivity screen = controller.get();
        TextView name = screen.findViewById(R.id.shopName);
        waitFor(() -> name.getText().length() > 0);
        assertEquals("Ravi Electronics", name.getText().toString());
        assertEquals("Electronics", field(screen, R.id.shopCategory).getInputText());
        assertEquals("Maharashtra", field(screen, R.id.state).getInputText());
        assertEquals("09:00 PM", field(screen, R.id.shopCloseTime).getInputText());
        // The slider shows two dots for this shop.
        assertEquals(2, ((LinearLayout) screen.findViewById(R.id.SliderDots)).getChildCount());
        assertFalse(server.addresses.toString().contains("Password"));
        Set<Thread> slider = timerThreads();
        slider.removeAll(before);
        // Destroying the screen must stop its slider timers: the wait needs at least one new Timer
        // thread, and none of them still alive.
        controller.destroy();
        waitFor(() -> !slider.isEmpty() && slider.stream().noneMatch(Thread::isAlive));
    }

    @Test
    public void myShopSendsAUserWithoutAnAcceptedShopToRegistration() {
        signedInAs("9000000003", "seller456", "Seller");
        MyShopActivity screen = Robolectric.buildActivity(MyShopActivity.class).setup().get();
        // This seller has no accepted shop, so MyShopActivity finishes and starts
        // ShopRegistrationActivity.
        waitFor(screen::isFinishing);
        assertEquals(ShopRegistrationActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
