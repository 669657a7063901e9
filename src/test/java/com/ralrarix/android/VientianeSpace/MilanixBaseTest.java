/*
 * Runs two Robolectric checks on MilanixActivity behaviour. The first opens AboutActivity with a
 * title and checks its toolbar title, version text and contact dial intent. The second sends an
 * observer message from one live screen to another, which must stop arriving once the receiver is
 * destroyed.
 */
package com.ralrarix.android.VientianeSpace;

import android.content.Intent;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.milanix.android.asukaandroid.MilanixActivity;
import com.ralrarix.android.VientianeSpace.app.Setting.UI.AboutActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MilanixBaseTest {

    /** A screen that records the RefreshSender messages it is given. */
    public static class Screen extends MilanixActivity {
        /**
         * The last message seen by oberserMsg; null until one arrives.
         */
        String type;
        JSONObject json;

        /**
         * These screens have nothing to set up, so these stay empty.
         */
        @Override protected void initView() { }
        @Override protected void initEvent() { }
        @Override protected void oberserMsg(String type, JSONObject json) { this.type = type; this.json = json; }
    }

    @Test
    public void aboutShowsVersionAndTitleAndDialsTheContactNumber() {
        Screen settings = Robolectric.buildActivity(Screen.class).setup().get();
        settings.startActivity(AboutActivity.class, "关于我们");
        // The intent the settings screen started, title extra included, is reused to build the
        // About screen.
        Intent open = shadowOf(settings).getNextStartedActivity();

        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, open).setup().get();
        assertEquals("关于我们", about.getToolBar().getTitle().toString());
        assertEquals("版本1.0.0", ((TextView) about.findViewById(R.id.version)).getText().toString());

        about.findViewById(R.id.tv_contract).performClick();
        // No CALL_PHONE is granted in this test, so a dial intent carrying the number, not a call,
        // is expected.
        Intent dial = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-0000000", dial.getDataString());
    }

    @Test
    public void refreshSenderMessageReachesAnotherLiveScreenWithItsType() {
        Screen sender = Robolectric.buildActivity(Screen.class).setup().get();
        // Kept as a controller so the receiver's lifecycle can later be driven through to destroy.
        ActivityController<Screen> receiver = Robolectric.buildActivity(Screen.class).setup();

        JSONObject data = new JSONObject();
        data.put("type", "pay_amount");
        data.put("gift_name", "鲜花");
        sender.sendObseverMsg("pay_order_success", data);
        assertEquals("pay_order_success", receiver.get().type);
        assertEquals("鲜花", receiver.get().json.getString("gift_name"));

        receiver.pause().stop().destroy();
        // Reset so that a null afterwards shows the close message never reached the destroyed
        // screen.
        receiver.get().type = null;
        sender.sendObseverMsg("close", new JSONObject());
        assertNull(receiver.get().type);
    }
}
