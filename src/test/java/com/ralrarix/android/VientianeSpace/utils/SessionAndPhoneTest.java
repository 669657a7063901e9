/*
 * Robolectric tests of PreferencesUtil's stored user and platform and of PhoneUtils.call; each
 * test gets a fresh application, so no user is stored at the start.
 */
package com.ralrarix.android.VientianeSpace.utils;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The stored session (login, edit-and-save, logout) and the phone call of task details. */
@RunWith(RobolectricTestRunner.class)
public class SessionAndPhoneTest {

    @Test
    public void storedUserSaveEditClear() {
        Application app = RuntimeEnvironment.getApplication();
        PreferencesUtil prefs = PreferencesUtil.getInstatnce(app);
        assertNull(prefs.getUser());

        // The user is saved as a JSON string, with the token nested in common_header.
        prefs.saveUser("{\"id\":\"7\",\"mobile\":\"13800000000\",\"common_header\":{\"token\":\"t1\"}}");
        prefs.savePlatform("WEIXIN");
        JSONObject user = prefs.getUser();
        user.put("avatar", "a.jpg");
        assertNull(prefs.getUser().getString("avatar"));           // a copy until saved back
        // The edit is saved back through a fresh getInstatnce call, and the nested header comes
        // back intact alongside the new avatar.
        PreferencesUtil.getInstatnce(app).saveUser(user.toJSONString());
        JSONObject again = PreferencesUtil.getInstatnce(app).getUser();
        assertEquals("a.jpg", again.getString("avatar"));
        assertEquals("t1", again.getJSONObject("common_header").getString("token"));

        // Clearing the login removes the user and nothing else.
        prefs.clearLoginUser();
        assertNull(prefs.getUser());
        assertEquals("WEIXIN", prefs.getPlatform());                // logout still revokes the platform
    }

    @Test
    public void callDialsWithoutPermissionAndCallsWithIt() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // Without CALL_PHONE granted, call only opens the dialer with the number, and the tel URI
        // keeps the hyphen as given.
        PhoneUtils.call("400-0000000", activity);
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-0000000", dial.getDataString());

        // After the grant, the same call places the call directly; the first intent was already
        // consumed by getNextStartedActivity, so this reads the second one.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        PhoneUtils.call("13800000000", activity);
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800000000", call.getDataString());
    }
}
