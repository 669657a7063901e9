package com.ralrarix.android.VientianeSpace;

import android.app.Application;

import cn.leancloud.chatkit.LCChatKit;

/** The app's Application: a static handle to itself, and the clients the screens use from start. */
public class MyApplication extends Application {
    /**
     * Set in onCreate; getInstance returns null before the Application has been created.
     */
    private static MyApplication instance;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else in onCreate, so code started later can rely on getInstance.
        instance = this;
        // Chat screens get user names and avatars from the friends the app has loaded.
        LCChatKit.getInstance().setProfileProvider(CustomUserProvider.getInstance());
    }
}
