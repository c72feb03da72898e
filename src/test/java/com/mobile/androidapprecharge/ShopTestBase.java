package com.mobile.androidapprecharge;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.ShopServer;

/** Starts a fresh server replacement for each test and points the app at it. */
public abstract class ShopTestBase {

    protected ShopServer server;

    @Before
    public void startServer() throws IOException {
        server = ShopServer.start(0, Path.of("stubs/server/seed.txt"));
        prefs().edit().putString("ServerUrl", server.baseUrl()).commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
    }

    /** What MainActivity's sign-in stores. */
    protected static void signedInAs(String mobile, String password, String usertype) {
        prefs().edit().putString("Username", mobile).putString("Password", password).putString("Usertype", usertype).commit();
    }

    /** Runs the main looper until the condition holds (requests answer on other threads). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The text of the latest my_dialog shown, or null. */
    protected static String dialogMessage() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            TextView text = dialogs.get(i).isShowing() ? dialogs.get(i).findViewById(R.id.tvDialogText) : null;
            if (text != null) {
                return text.getText().toString();
            }
        }
        return null;
    }

    /** The live threads of java.util.Timer, which the sliders use. */
    protected static Set<Thread> timerThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-"))
                .collect(Collectors.toSet());
    }

    /** Lays a RecyclerView out so that its rows exist. */
    protected static RecyclerView laidOut(RecyclerView recyclerView) {
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 1080, 4000);
        return recyclerView;
    }

    /** The texts of one TextView id in each row of a RecyclerView. */
    protected static String rowTexts(RecyclerView recyclerView, int id) {
        StringBuilder sb = new StringBuilder();
        ViewGroup list = laidOut(recyclerView);
        for (int i = 0; i < list.getChildCount(); i++) {
            sb.append(((TextView) list.getChildAt(i).findViewById(id)).getText()).append('|');
        }
        return sb.toString();
    }
}
