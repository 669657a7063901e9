/*
 * Makes an Activity draw edge to edge under a coloured status bar. The one-argument form passes
 * Color.TRANSPARENT, and devices below API 21 are left unchanged.
 */
package com.ralrarix.android.VientianeSpace.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/** Lays the screen's content under the status bar and paints the bar (transparent by default). */
public class ImmersiveSetting {

    public static void setFullScreenAndStatusColor(Activity activity) {
        setFullScreenAndStatusColor(activity, Color.TRANSPARENT);
    }

    public static void setFullScreenAndStatusColor(Activity activity, int argbColor) {
        // Window.setStatusBarColor exists only from API 21, so older devices return early.
        if (Build.VERSION.SDK_INT < 21) {
            return;
        }
        Window window = activity.getWindow();
        // The bar colour takes effect only when the translucent flag is cleared and the
        // bar-background flag is set.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(argbColor);
    }
}
