/*
 * Robolectric tests of the Register activity, run against the ShopServer that ShopTestBase starts
 * fresh for each test. Each test first calls open(), which waits until both spinners have adapters
 * filled from the server. fill() then picks spinner entries, types the form and presses Register.
 * The server's answer arrives off the main thread, so waitFor() polls until the OTP dialog, a
 * message dialog or a toast appears. verify() then types a code into that dialog and presses
 * verify.
 */
package com.mobile.androidapprecharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest extends ShopTestBase {

    private Register open() {
        Register register = Robolectric.buildActivity(Register.class).setup().get();
        Spinner users = register.findViewById(R.id.spUsers);
        Spinner states = register.findViewById(R.id.spState);
        // The adapters are set only once the server answers, so without this wait the counts
        // checked below could find a null adapter.
        waitFor(() -> users.getAdapter() != null && states.getAdapter() != null);
        return register;
    }

    private static void fill(Register register, String name, String mobile) {
        ((Spinner) register.findViewById(R.id.spUsers)).setSelection(1);
        ((Spinner) register.findViewById(R.id.spState)).setSelection(2);
        // Idles the main looper once, so work posted by the two setSelection calls runs before the
        // fields are filled and the button is pressed.
        waitFor(() -> true);
        text(register, R.id.etName, name);
        text(register, R.id.etMobile, mobile);
        text(register, R.id.etEmail, "neha@Mail2.example.co.in");
        text(register, R.id.etCity, "Mysuru");
        text(register, R.id.etPinCode, "570002");
        text(register, R.id.etAddress, "3 Lake Road");
        register.findViewById(R.id.bttnRegister).performClick();
    }

    private static void text(Register register, int id, String text) {
        ((EditText) register.findViewById(id)).setText(text);
    }

    private static Dialog otpDialog() {
        Dialog latest = ShadowDialog.getLatestDialog();
        // Gives null unless the latest dialog is showing and holds the otp field, so a progress or
        // message dialog counts as no OTP dialog and waitFor keeps polling.
        return latest != null && latest.isShowing() && latest.findViewById(R.id.otp) != null ? latest : null;
    }

    private static void verify(String otp) {
        // Needs the OTP dialog to be showing; otherwise dialog is null and the next line throws.
        Dialog dialog = otpDialog();
        ((EditText) dialog.findViewById(R.id.otp)).setText(otp);
        dialog.findViewById(R.id.verify).performClick();
    }

    @Test
    public void spinnersListWhatTheServerHolds() {
        Register register = open();
        Spinner users = register.findViewById(R.id.spUsers);
        Spinner states = register.findViewById(R.id.spState);
        // Three entries means the "Select Usertype" prompt at position 0 followed by two user
        // types from the server, with "Seller" at position 2.
        assertEquals(3, users.getAdapter().getCount());
        assertEquals("Select Usertype", users.getAdapter().getItem(0));
        assertEquals("Seller", users.getAdapter().getItem(2));
        assertEquals(4, states.getAdapter().getCount());
        // Four entries means the prompt plus three states; the items are compared through
        // toString() because they are not plain strings.
        assertEquals("Select State", states.getAdapter().getItem(0).toString());
        assertEquals("Maharashtra", states.getAdapter().getItem(1).toString());
    }

    @Test
    public void registersWithTheServersOtp() {
        Register register = open();
        fill(register, "Neha Rao", "9123456780");
        waitFor(() -> otpDialog() != null);
        // Reads the code the server issued for this mobile, so the test can enter the right six
        // digits.
        String otp = server.otpFor("9123456780");
        assertEquals(6, otp.length());
        verify(otp);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        String message = ShadowToast.getTextOfLatestToast();
        // The password is the last space-separated word of the toast; a message ending in " x1y2"
        // gives "x1y2".
        String password = message.substring(message.lastIndexOf(' ') + 1);
        assertTrue(server.hasUser("9123456780", password));
        // After a successful registration the form is reset, with the name cleared and both
        // spinners back on their prompts.
        assertEquals("", ((EditText) register.findViewById(R.id.etName)).getText().toString());
        assertEquals(0, ((Spinner) register.findViewById(R.id.spUsers)).getSelectedItemPosition());
        assertEquals(0, ((Spinner) register.findViewById(R.id.spState)).getSelectedItemPosition());
    }

    @Test
    public void anEmptyNameIsRefusedBeforeAnyRequest() {
        Register register = open();
        fill(register, "", "9123456780");
        // Idles again so that any request would have had time to reach the server; the null OTP
        // checked below then shows none was sent.
        waitFor(() -> true);
        assertEquals("Please enter valid Name",
                String.valueOf(((CustomTextInputLayout) register.findViewById(R.id.CustomTextInputLayout3)).getError()));
        assertNull(otpDialog());
        assertNull(server.otpFor("9123456780"));
    }

    @Test
    public void theServersRefusalsAreShown() {
        Register register = open();
        fill(register, "Asha Patil", "9000000002");
        // The mobile already belongs to a seeded user, so the server's refusal appears in the
        // message dialog that dialogMessage() reads.
        waitFor(() -> dialogMessage() != null);
        assertEquals("Mobile number 9000000002 is already registered", dialogMessage());

        // Fills the same activity again with a new number, which this time reaches the OTP step.
        fill(register, "Neha Rao", "9123456780");
        waitFor(() -> otpDialog() != null);
        Dialog dialog = otpDialog();
        // Two digits are refused on the device, with the error set on the OTP field itself.
        verify("12");
        assertEquals("PIN must be 6 digit", String.valueOf(((EditText) dialog.findViewById(R.id.otp)).getError()));
        // Picks a six-digit code that surely differs from the server's: "111111" if the server
        // issued "000000", otherwise "000000".
        verify(server.otpFor("9123456780").equals("000000") ? "111111" : "000000");
        waitFor(() -> "Invalid OTP".equals(dialogMessage()));
        assertNotNull(server.otpFor("9123456780")); // still waiting: no user was made
    }

    @Test
    public void anUnreachableServerIsReported() {
        Register register = open();
        // open() has already loaded the spinners from the test server; only the registration
        // request now goes to localhost port 1, where it fails to connect.
        prefs().edit().putString("ServerUrl", "http://localhost:1/").commit();
        fill(register, "Neha Rao", "9123456780");
        waitFor(() -> "Error".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the progress

        // A second Register screen is built while ServerUrl still points at the failing address,
        // so its spinner request also fails and raises the toast count.
        int toasts = ShadowToast.shownToastCount();
        Robolectric.buildActivity(Register.class).setup();
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
    }

    @Test
    public void termsLinksOpenTheTermsScreen() {
        Register register = open();
        TextView links = register.findViewById(R.id.tvtandc);
        // The terms text holds two clickable spans; the second is the one that opens the terms
        // screen.
        ClickableSpan[] spans = ((Spanned) links.getText()).getSpans(0, links.length(), ClickableSpan.class);
        assertEquals(2, spans.length);
        spans[1].onClick(links);
        Intent started = shadowOf(register).getNextStartedActivity();
        assertEquals(ActivityTermAndPrivacy.class.getName(), started.getComponent().getClassName());

        // The screen is started with the captured intent, so it gets whatever extras Register put
        // in it.
        ActivityTermAndPrivacy terms = Robolectric.buildActivity(ActivityTermAndPrivacy.class, started).setup().get();
        assertTrue(((TextView) terms.findViewById(R.id.tvTermsText)).getText().toString().contains("Privacy Policy"));
        // Pressing the home (up) item finishes the terms screen.
        shadowOf(terms).clickMenuItem(android.R.id.home);
        assertTrue(terms.isFinishing());
    }
}
