/*
 * Launches the app's launcher activity under Robolectric and follows the chain of activities each
 * screen starts, printing every screen's visible texts and saving a PNG of it. The start method
 * waits on the main looper until the current screen starts another activity, passes that screen to
 * show, and then builds the next activity from the recorded intent. The run ends at the first
 * screen that starts nothing within the wait. show lays out and draws the window's decor view, and
 * collect walks the view tree to gather its non-empty texts.
 */
package com.ralrarix.android.VientianeSpace;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrarix.android.VientianeSpace.app.UserCenter.UI.FlashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/** The README's start command: the app's start under Robolectric against the backend replacement (not a test). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // TestServer.get() starts the backend on its first call, so the server is up before the
        // first screen sends a request.
        System.out.println("backend replacement at " + TestServer.get().baseUrl());
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity screen = Robolectric.buildActivity(FlashActivity.class, launcher).setup().get();
        // n numbers the screens from 1 and names each picture, and a null screen ends the loop.
        for (int n = 1; screen != null; n++) {
            // peek leaves the intent recorded for getNextStartedActivity below, and the wait stops
            // after 100 rounds of about 30 ms each, roughly 3 s plus idle time.
            for (int i = 0; i < 100 && shadowOf(screen).peekNextStartedActivity() == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(30);
            }
            show(n, screen);
            Intent next = shadowOf(screen).getNextStartedActivity();
            // The class named in the intent is loaded by reflection, and asSubclass throws if that
            // class is not an Activity.
            screen = next == null ? null : (Activity) Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
    }

    private static void show(int n, Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.println("screen " + n + ": " + activity.getClass().getSimpleName() + texts);
        // 720×1280 px is the 360×640 dp qualifier at xhdpi's 2x density, so the picture matches
        // the configured screen.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start/" + n + "-" + activity.getClass().getSimpleName() + ".png");
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  picture: " + png.getAbsolutePath());
    }

    /**
     * isShown is false if this view or any ancestor is not visible, so returning here skips the
     * whole hidden subtree.
     */
    private static void collect(View view, StringBuilder texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  | ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
