// Stand-in for UMeng's UMShareAPI sign-in: answers cancelled unless a test has set the next identity with setNextIdentity.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
    private static final UMShareAPI INSTANCE = new UMShareAPI();
    private static final Map<SHARE_MEDIA, Map<String, String>> NEXT = new HashMap<>();
    private UMShareConfig config = new UMShareConfig();

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    /** The next sign-in on this platform (only that one) completes with this identity map. */
    public static void setNextIdentity(SHARE_MEDIA platform, Map<String, String> identity) {
        synchronized (NEXT) {
            NEXT.put(platform, identity);
        }
    }

    public void setShareConfig(UMShareConfig config) {
        // Stored but never read, so isNeedAuthOnGetUserInfo has no effect here; in the library it
        // makes getPlatformInfo authorize again before fetching the profile.
        this.config = config;
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        answer(platform, 2, listener);
    }

    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        answer(platform, 0, listener);
    }

    /** Revoking a grant: the stand-in keeps none, so it completes (action 1, delete) with an empty map. */
    public void deleteOauth(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        listener.onStart(platform);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(platform, 1, new HashMap<String, String>());
            }
        });
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Empty here; the library needs this call to return QQ and Sina sign-in results to the
     * listener.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private void answer(final SHARE_MEDIA platform, final int action, final UMAuthListener listener) {
        listener.onStart(platform);
        final Map<String, String> identity;
        synchronized (NEXT) {
            identity = NEXT.remove(platform);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (identity == null) {
                    listener.onCancel(platform, action);
                } else {
                    listener.onComplete(platform, action, identity);
                }
            }
        });
    }
}
