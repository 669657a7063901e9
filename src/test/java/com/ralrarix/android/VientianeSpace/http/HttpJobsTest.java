/*
 * Drives HttpHelper's request methods, and the screens built on them, against TestServer and
 * checks what reaches the user: the Answer callbacks, toasts, the loader dialog and the static
 * HttpHelper.dialog. Several tests change the server's shared Store directly, always inside
 * synchronized (store), to post topics, drop a session token or put force-update flags into every
 * answer's common header. Each test waits on TestServer.await for the asynchronous result before
 * it asserts. The force-update tests clear the header flags and dismiss the dialog in finally, so
 * later tests start from an ordinary server.
 */
package com.ralrarix.android.VientianeSpace.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.milanix.android.asukaandroid.http.EGRequestParams;
import com.ralrarix.android.VientianeSpace.R;
import com.ralrarix.android.VientianeSpace.TestServer;
import com.ralrarix.android.VientianeSpace.app.Main.UI.MainActivity;
import com.ralrarix.android.VientianeSpace.app.UserCenter.UI.LoginActivity;
import com.ralrarix.android.VientianeSpace.utils.PreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import backend.Store;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

@RunWith(RobolectricTestRunner.class)
public class HttpJobsTest {
    /**
     * The Robolectric application, used as the context for stored preferences and for the Intent
     * that opens MainActivity.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The server's live data, which request handling also uses; every change the tests make to it
     * happens while holding its lock.
     */
    private final Store store = TestServer.get().store;

    /** What an HttpHelper call handed to its Ok. */
    static class Answer implements HttpHelper.Ok {
        /**
         * Volatile because the callbacks may run on another thread, such as the upload worker,
         * while the test thread reads them in await. Null means that callback never ran, so an
         * empty string from complete is a separate result.
         */
        volatile String success, complete;

        @Override
        public void success(String response) {
            success = response;
        }

        @Override
        public void complete(String error) {
            complete = error;
        }
    }

    /**
     * Builds and fully sets up MainActivity with the tab index in the fragmentTabHost4Main extra.
     * The success test opens tab 0 and waits for a posted topic there; the lost-session test opens
     * tab 3.
     */
    private MainActivity main(int page) {
        return Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra("fragmentTabHost4Main", page)).setup().get();
    }

    /**
     * Types the mobile into the tel field and clicks get_code, which the tests expect to send it
     * to the verify-code endpoint; the activity is returned so that later calls can use it as
     * their context.
     */
    private LoginActivity askCode(String mobile) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.tel)).setText(mobile);
        login.findViewById(R.id.get_code).performClick();
        return login;
    }

    /**
     * Searches the view tree depth-first for a TextView that shows exactly the given text; the
     * instanceof check in the loop condition makes a leaf view end the loop at once. An EditText
     * also counts, since it is a TextView.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void successReachesTheScreenAndClosesTheLoader() throws Exception {
        JSONObject me = TestServer.loginAs(app, "13700000711");
        String token = PreferencesUtil.getInstatnce(app).getUser().getJSONObject("common_header").getString("token");
        // Posts the topic straight to the server with the saved token, outside the app. execute is
        // synchronous, so the topic exists before the activity asks for topics, and close releases
        // the response.
        new OkHttpClient().newCall(new Request.Builder().url(HttpUrls.ADD_TOPIC).header("Authorization", token)
                .post(new FormBody.Builder().add("content", "今天的吐槽").build()).build()).execute().close();
        MainActivity main = main(0);
        TestServer.await(() -> shows(main.getWindow().getDecorView(), "今天的吐槽"));
        // The list is expected to show the poster's nickname from the login, not only the topic's
        // content.
        assertTrue(shows(main.getWindow().getDecorView(), me.getString("nickname")));
        // The latest dialog is taken to be the loader that the request showed; it must be both
        // dismissed and no longer showing.
        Dialog loader = ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(loader).hasBeenDismissed() && !loader.isShowing());
    }

    @Test
    public void businessErrorShowsTheServersMessage() throws Exception {
        // The number starts with 2, so the server's check for a 1 followed by ten digits rejects
        // it, and the app is expected to toast the server's message unchanged.
        askCode("23456789012");
        TestServer.await(() -> "手机号码格式不正确".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void lostSessionClearsTheUserAndAsksToLogIn() throws Exception {
        JSONObject me = TestServer.loginAs(app, "13700000712");
        synchronized (store) {
            // Drops a token mapped to this user's id while the app keeps its copy, so the server
            // refuses the next authenticated request.
            store.tokens.values().remove(me.getString("id"));
        }
        MainActivity main = main(3);
        // The refusal is expected to clear the stored user before the dialog is checked.
        TestServer.await(() -> PreferencesUtil.getInstatnce(app).getUser() == null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("登录已失效，请重新登录", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals("请您前去登录", ((TextView) dialog.findViewById(R.id.content)).getText().toString());
        // Confirming the dialog should start LoginActivity, which is read from the intents that
        // MainActivity started.
        dialog.findViewById(R.id.sure).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void forcedUpdateShowsTheDialogAndDropsLaterAnswers() throws Exception {
        synchronized (store) {
            // These flags go into the common header of every answer, so even the verify-code
            // request triggers the forced-update dialog.
            store.commonHeader.put("force_update_android", "1");
            store.commonHeader.put("update_flg", "2");
            store.commonHeader.put("alert_message", "请更新到最新版本");
        }
        try {
            LoginActivity login = askCode("13700000713");
            TestServer.await(() -> HttpHelper.dialog != null && HttpHelper.dialog.isShowing());
            assertEquals("请更新到最新版本", ((TextView) HttpHelper.dialog.findViewById(R.id.content)).getText().toString());
            // A forced update hides cancel, so the user cannot dismiss the dialog and carry on.
            assertEquals(View.GONE, HttpHelper.dialog.findViewById(R.id.cancel).getVisibility());

            // With the update dialog up, one more post is made while the loader shows. It must
            // close the loader yet call neither success nor complete.
            login.showLoging();
            Dialog loader = ShadowDialog.getLatestDialog();
            Answer answer = new Answer();
            HttpHelper.post(login, HttpUrls.YZM, params("13700000713"), answer);
            TestServer.await(() -> !loader.isShowing());
            assertNull(answer.success);
            assertNull(answer.complete);
        } finally {
            synchronized (store) {
                // All later requests share this header; if the flags stayed set, the update dialog
                // would be forced on other tests.
                store.commonHeader.clear();
            }
            // HttpHelper.dialog is static and outlives this activity, so it is closed here for the
            // next test.
            HttpHelper.dialog.dismiss();
        }
    }

    @Test
    public void forcedUpdateOnAJsonPostShowsTheDialog() throws Exception {
        TestServer.loginAs(app, "13700000716");
        synchronized (store) {
            store.commonHeader.put("force_update_android", "1");
            store.commonHeader.put("update_flg", "2");
            store.commonHeader.put("alert_message", "请更新到最新版本");
        }
        try {
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            // The same flags, but through post2, which sends a JSON body, to show that this path
            // also opens the dialog.
            HttpHelper.post2(login, HttpUrls.YZM, new JSONObject(), new Answer());
            TestServer.await(() -> HttpHelper.dialog != null && HttpHelper.dialog.isShowing());
            assertEquals("请更新到最新版本", ((TextView) HttpHelper.dialog.findViewById(R.id.content)).getText().toString());
        } finally {
            synchronized (store) {
                store.commonHeader.clear();
            }
            if (HttpHelper.dialog != null) {
                HttpHelper.dialog.dismiss();
            }
        }
    }

    /**
     * A body holding only the mobile, the one parameter the verify-code handler reads.
     */
    private static EGRequestParams params(String mobile) {
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("mobile", mobile);
        return params;
    }

    @Test
    public void networkErrorAndBadJsonWarn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Answer down = new Answer();
        // Nothing listens on port 1 of the loopback address, so the connection fails. complete
        // gets the network-error message, the toast shows it with an exclamation mark, and success
        // stays null.
        HttpHelper.post(login, "http://127.0.0.1:1/api/get_verify_code", params("13700000714"), down);
        TestServer.await(() -> down.complete != null);
        assertEquals("网络错误", down.complete);
        assertEquals("网络错误!", ShadowToast.getTextOfLatestToast());
        assertNull(down.success);

        Answer page = new Answer();
        // This endpoint answers with a body that is not JSON; the app is expected to toast the
        // decode hint and call neither callback.
        HttpHelper.post(login, HttpUrls.REGISTER_RULES, new EGRequestParams(), page);
        TestServer.await(() -> login.getString(R.string.json_decode_err_hint).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(page.success);
        assertNull(page.complete);
    }

    @Test
    public void badJsonOfAJsonPostWarnsAndClosesTheLoader() throws Exception {
        TestServer.loginAs(app, "13700000717");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The loader is shown before the request so the test can check that the bad-JSON path
        // closes it.
        login.showLoging();
        Dialog loader = ShadowDialog.getLatestDialog();
        HttpHelper.post2(login, HttpUrls.REGISTER_RULES, new JSONObject(), new Answer());
        TestServer.await(() -> login.getString(R.string.json_decode_err_hint).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(loader.isShowing());
    }

    @Test
    public void badJsonOfAPostSpecialWarnsAndClosesTheLoader() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.showLoging();
        Dialog loader = ShadowDialog.getLatestDialog();
        HttpHelper.postSpecial(login, HttpUrls.REGISTER_RULES, new EGRequestParams(), new Answer());
        TestServer.await(() -> login.getString(R.string.json_decode_err_hint).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(loader.isShowing());
    }

    @Test
    public void getSendsTheCallersParameters() throws Exception {
        JSONObject author = TestServer.loginAs(app, "13700000718");
        String token = PreferencesUtil.getInstatnce(app).getUser().getJSONObject("common_header").getString("token");
        // Posts a topic for the author through TestServer, so that there is one to find.
        TestServer.call(token, HttpUrls.ADD_TOPIC, "content", "GET 的吐槽");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("user_id", author.getString("id"));
        Answer answer = new Answer();
        // get must carry user_id to the server, or the author's topic would not come back.
        HttpHelper.get(login, HttpUrls.OTHER_TOPIC, params, answer);
        // Waits for complete rather than success, so it relies on complete coming after success;
        // the assertion message prints the body if the check fails.
        TestServer.await(() -> answer.complete != null);
        assertTrue(answer.success, answer.success != null && answer.success.contains("GET 的吐槽"));
    }

    @Test
    public void uploadOnAWorkerThreadLetsTheThreadEnd() throws Exception {
        TestServer.loginAs(app, "13700000719");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        File jpeg = new File(app.getCacheDir(), "upload.jpeg");
        // The bytes are not a real image; only the upload path is under test.
        Files.write(jpeg.toPath(), "jpeg-bytes".getBytes("UTF-8"));
        // The endpoint is read from the vientiane.oss_endpoint system property; the credentials
        // are fixed strings.
        OSSClient oss = new OSSClient(app, System.getProperty("vientiane.oss_endpoint"),
                new OSSStsTokenCredentialProvider("key", "secret", "token"));
        Answer answer = new Answer();
        // upFile runs off the main thread, as it would from a background task, and the thread must
        // then end on its own.
        Thread worker = new Thread(() -> HttpHelper.upFile(login, oss, jpeg.getPath(), answer));
        worker.start();
        // Waits at most ten seconds, so a worker stuck in upFile fails the assert instead of
        // hanging the run.
        worker.join(10000);
        assertFalse(worker.isAlive());
        // The callback quits the worker's Looper before it answers, so the answer may come just after.
        TestServer.await(() -> "".equals(answer.complete));
    }
}
