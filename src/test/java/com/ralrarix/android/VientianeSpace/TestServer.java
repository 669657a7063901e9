package com.ralrarix.android.VientianeSpace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ralrarix.android.VientianeSpace.utils.PreferencesUtil;

import java.net.URI;
import java.util.concurrent.Callable;

import backend.Backend;
import backend.Store;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** The backend replacement for tests, started once on the address the build gives (vientiane.base_url). */
public final class TestServer {
    private static Backend backend;

    /**
     * Synchronized so that concurrent first callers start only one backend. Only the port of
     * vientiane.base_url is used, and the property must be set or URI.create gets null.
     */
    public static synchronized Backend get() {
        if (backend == null) {
            backend = Backend.start(URI.create(System.getProperty("vientiane.base_url")).getPort());
        }
        return backend;
    }

    /** Runs the main looper until the condition holds (HTTP answers arrive from other threads). */
    public static void await(Callable<Boolean> condition) throws Exception {
        // 500 rounds with 20 ms sleeps is about 10 s, matching the failure text. The condition is
        // checked after each idle, so one that already holds returns without sleeping.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not met in 10 s");
    }

    /** Calls the server (a path, or a full URL) with the token; asserts success and returns response_param. */
    public static JSONObject call(String token, String path, String... kv) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        // kv alternates key and value. An odd count throws ArrayIndexOutOfBoundsException on the
        // last key.
        for (int i = 0; i < kv.length; i += 2) {
            form.add(kv[i], kv[i + 1]);
        }
        // resolve lets path be relative to the base URL, or a full URL that replaces it.
        Request request = new Request.Builder().url(URI.create(get().baseUrl()).resolve(path).toString())
                .header("Authorization", "Bearer " + token).post(form.build()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            JSONObject answer = JSON.parseObject(response.body().string());
            // Any error_code other than "0000" fails the test, with error_message as the failure
            // text.
            assertEquals(answer.getString("error_message"), "0000", answer.getString("error_code"));
            return answer.getJSONObject("response_param");
        }
    }

    /** What Alipay answers for a paid order (the result PayTask.setNextAnswer is given with "9000"). */
    public static String alipayPaid(String outTradeNo) {
        return "{\"alipay_trade_app_pay_response\":{\"trade_no\":\"1\",\"out_trade_no\":\"" + outTradeNo + "\"}}";
    }

    /** A user of the server (created on first use) stored as the logged-in user, as the login screens store it. */
    public static JSONObject loginAs(Context context, String mobile) {
        Store store = get().store;
        // The lookup and creation happen under the store's lock, so they cannot interleave with
        // test code or server work that also locks it.
        synchronized (store) {
            JSONObject user = store.userByMobile(mobile);
            if (user == null) {
                user = store.addUser(mobile, "123456");
            }
            JSONObject info = Store.userInfo(user);
            JSONObject header = new JSONObject();
            header.put("token", store.login(user));
            info.put("common_header", header);
            info.put("other_login", false);
            // Clearing first makes the saved user replace any user logged in earlier.
            PreferencesUtil.getInstatnce(context).clearLoginUser();
            PreferencesUtil.getInstatnce(context).saveUser(info.toJSONString());
            return user;
        }
    }
}
