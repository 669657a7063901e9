package com.ralrarix.android.VientianeSpace;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/** Host: as on a device, a text toast of an app targeting below API 30 comes with its default view (a LinearLayout). */
@Implements(Toast.class)
public class ShadowTextToast extends ShadowToast {
    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        Toast toast = ShadowToast.makeText(context, text, duration);
        // From API 30 on, text toasts keep no view. Below it, a LinearLayout holding a TextView
        // with the same text is attached, as the default view would be.
        if (context.getApplicationInfo().targetSdkVersion < 30) {
            LinearLayout layout = new LinearLayout(context);
            TextView message = new TextView(context);
            message.setText(text);
            layout.addView(message);
            toast.setView(layout);
        }
        return toast;
    }
}
