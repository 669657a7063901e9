package com.ralrarix.android.VientianeSpace.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * The stored session: the logged-in user as JSON text (null when logged out), the user name, the
 * third-party login platform and a few flags, in one SharedPreferences file.
 */
public class PreferencesUtil {
    private static final String FILE = "vientianespace";
    private static final String KEY_USER = "user";
    private static final String KEY_USER_NAME = "user_name";
    private static final String KEY_PLATFORM = "platform";
    private final SharedPreferences sp;

    private PreferencesUtil(Context context) {
        // Application context, so holding this never keeps an Activity alive.
        sp = context.getApplicationContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /** Not cached: the Context keeps the SharedPreferences, so each call sees the current app. */
    public static PreferencesUtil getInstatnce(Context context) {
        return new PreferencesUtil(context);
    }

    /** A fresh copy each call, so callers may change it and save it back; null when logged out. */
    public JSONObject getUser() {
        String json = sp.getString(KEY_USER, null);
        // An empty string counts as logged out, the same as a missing key.
        return TextUtils.isEmpty(json) ? null : JSON.parseObject(json);
    }

    public void saveUser(String json) {
        // commit writes synchronously, so a read straight after sees the value; it blocks the
        // calling thread while writing.
        sp.edit().putString(KEY_USER, json).commit();
    }

    /** Logs out: the user and the real name saved for them. */
    public void clearLoginUser() {
        // The login platform is kept; only the user and the name are removed.
        sp.edit().remove(KEY_USER).remove(KEY_USER_NAME).commit();
    }

    public String getUserName() {
        return sp.getString(KEY_USER_NAME, null);
    }

    public void saveUserName(String name) {
        sp.edit().putString(KEY_USER_NAME, name).commit();
    }

    public String getPlatform() {
        return sp.getString(KEY_PLATFORM, null);
    }

    public void savePlatform(String platform) {
        sp.edit().putString(KEY_PLATFORM, platform).commit();
    }

    public String getString(String key) {
        return sp.getString(key, null);
    }

    /**
     * Any key shares the file with the fixed ones; saving under "user" replaces the session.
     */
    public void save(String key, String value) {
        sp.edit().putString(key, value).commit();
    }

    public void save(String key, boolean value) {
        sp.edit().putBoolean(key, value).commit();
    }
}
