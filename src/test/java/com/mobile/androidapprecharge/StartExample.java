/*
 * A single Robolectric run that points the app at the server given by server.url (localhost:8080
 * by default), signs in on MainActivity, and saves the drawn screen as a PNG. After sign-in it
 * polls the main looper for up to 15 seconds until the sub-category list has rows. It then waits
 * one more second and draws the whole window into a bitmap. Nothing is asserted: a timeout still
 * saves whatever is on screen.
 */
package com.mobile.androidapprecharge;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Not a test: the README's example run. Points the app at a running server replacement
 * (-Dserver.url), launches the start screen, signs in as the seeded seller, and saves the screen
 * as target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void startScreen() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit()
                .putString("ServerUrl", System.getProperty("server.url", "http://localhost:8080/")).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) main.findViewById(R.id.etLoginMobile)).setText("9000000001");
        ((EditText) main.findViewById(R.id.etLoginPassword)).setText("seller123");
        main.findViewById(R.id.btnSignIn).performClick();
        RecyclerView rows = main.findViewById(R.id.subCategoriesRCV);
        long end = System.currentTimeMillis() + 15000;
        // Stops once the list has an adapter and at least one laid-out row, or when 15 seconds
        // have passed, whichever comes first.
        while ((rows.getAdapter() == null || rows.getChildCount() == 0) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        Thread.sleep(1000); // the row pictures
        // Runs the work posted during the last sleep so that loaded pictures are in the views
        // before drawing.
        shadowOf(Looper.getMainLooper()).idle();
        View screen = main.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which setup() has already given it.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Start screen saved as " + png);
    }
}
