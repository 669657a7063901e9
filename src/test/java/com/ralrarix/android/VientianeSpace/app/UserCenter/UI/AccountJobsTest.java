/*
 * Drives the account flows end to end under Robolectric: SMS and password login, third-party login
 * with phone binding, password reset and setup, profile completion, the agreement pages, input
 * checks and a failed update download. Each test builds real activities, types into their fields
 * and clicks. It then follows the next started screen by building a new activity from that
 * screen's intent. Server replies arrive off the main thread, so outcomes are polled with
 * TestServer.await, and the Store is read directly to check what the server kept. The helpers at
 * the end type text, click, wait for intents and toasts, and read the code the Store issued for a
 * mobile.
 */
package com.ralrarix.android.VientianeSpace.app.UserCenter.UI;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ralrarix.android.VientianeSpace.R;
import com.ralrarix.android.VientianeSpace.TestServer;
import com.ralrarix.android.VientianeSpace.app.Main.UI.MainActivity;
import com.ralrarix.android.VientianeSpace.app.Setting.UI.ResetPasswordActivity;
import com.ralrarix.android.VientianeSpace.app.Setting.UI.SetPasswordActivity;
import com.ralrarix.android.VientianeSpace.http.HttpUrls;
import com.ralrarix.android.VientianeSpace.utils.PreferencesUtil;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Account jobs J4-J10 through the real screens and the backend replacement, and the checks they rest on. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * The backend Store behind TestServer; tests seed users in it and read its maps to check what
     * the server did.
     */
    private final Store store = TestServer.get().store;

    @Test
    public void j4SmsLoginWithCountdownRegistersNewUser() throws Exception {
        // setup() takes the activity through create, start and resume, so its views and listeners
        // exist before any click.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // sendCode returns the code the Store issued for this mobile, so the test can log in
        // without receiving an SMS.
        String code = sendCode(login, R.id.get_code, "13900000401");
        TextView getCode = login.findViewById(R.id.get_code);
        ArrayList<String> shown = new ArrayList<>();
        // Takes one snapshot of the button label per simulated second while the button stays
        // disabled; the limit of 70 only bounds the loop if the countdown never ends.
        for (int i = 0; i < 70 && !getCode.isEnabled(); i++) {
            shown.add(getCode.getText().toString());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // Worked trace: the snapshots run 60s, 59s, … 2s, which is 59 labels (60 - 2 + 1), and the
        // label at index 58 is 2s; on the next tick the button is enabled again and shows its idle
        // text.
        assertEquals(59, shown.size());
        assertEquals("60s", shown.get(0));
        assertEquals("2s", shown.get(58));
        assertEquals("获取", getCode.getText().toString());

        type(login, R.id.code, code);
        login.findViewById(R.id.login).performClick();
        // next polls until the click has started a screen; a mobile that is new to the server
        // leads to password setup flagged as a registration.
        Intent next = next(login);
        assertEquals(SetPasswordActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isRegister", false));
        JSONObject user = PreferencesUtil.getInstatnce(login).getUser();
        assertEquals("13900000401", user.getString("mobile"));
        // The token saved with the local user must resolve, in the Store, to the same user id.
        assertEquals(user.getString("id"), store.userByToken(user.getJSONObject("common_header").getString("token")).getString("id"));

        // A second SMS login of the now registered mobile must just finish the login screen,
        // without opening password setup again.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(again, R.id.code, sendCode(again, R.id.get_code, "13900000401"));
        again.findViewById(R.id.login).performClick();
        TestServer.await(again::isFinishing);
    }

    @Test
    public void j5PasswordLogin() throws Exception {
        // Seeds a server account whose password contains '&' and a space.
        JSONObject server = store.addUser("13900000501", "Ab&cd 504");
        PswLoginActivity login = Robolectric.buildActivity(PswLoginActivity.class).setup().get();
        type(login, R.id.tel, "13900000501");
        // This is one character short, so the server rejects it and nothing is saved locally.
        type(login, R.id.password, "Ab&cd 50");
        login.findViewById(R.id.login).performClick();
        awaitToast("手机号或密码错误");
        assertNull(PreferencesUtil.getInstatnce(login).getUser());

        type(login, R.id.password, "Ab&cd 504");                             // sent encoded, not cut at '&'
        login.findViewById(R.id.login).performClick();
        TestServer.await(login::isFinishing);
        // The locally saved user is the server account seeded above.
        assertEquals(server.getString("id"), PreferencesUtil.getInstatnce(login).getUser().getString("id"));
    }

    @Test
    public void j6WeiboLoginOfNewUserThenJ7BindsPhone() throws Exception {
        // The profile that setNextIdentity queues for the next SINA authorisation; the keys are
        // the ones the login screen reads.
        Map<String, String> weibo = new HashMap<>();
        weibo.put("uid", "wb601");
        weibo.put("accessToken", "at");
        weibo.put("refreshToken", "rt");
        weibo.put("gender", "男");
        weibo.put("province", "广东");
        UMShareAPI.setNextIdentity(SHARE_MEDIA.SINA, weibo);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.wb_login).performClick();
        Intent bind = next(login);
        assertEquals(BindPhoneActivity.class.getName(), bind.getComponent().getClassName());
        assertTrue(bind.getBooleanExtra("isRegister", false));
        JSONObject user = PreferencesUtil.getInstatnce(login).getUser();
        assertTrue(user.getBooleanValue("other_login"));
        // The gender given as 男 is stored as sex 1; j9 shows the other choice stored as 0.
        assertEquals(1, store.users.get(user.getString("id")).getIntValue("sex"));
        assertEquals("广东", store.users.get(user.getString("id")).getString("province"));
        assertEquals("", store.users.get(user.getString("id")).getString("city"));     // no city: left out, not "null"
        // The platform name is kept locally so later screens know how the user signed in.
        assertEquals("SINA", PreferencesUtil.getInstatnce(login).getPlatform());

        // The bind screen is built from the intent the login screen started, so its isRegister
        // flag is on.
        BindPhoneActivity phone = Robolectric.buildActivity(BindPhoneActivity.class, bind).setup().get();
        type(phone, R.id.code, sendCode(phone, R.id.get_code, "13900000601"));
        phone.findViewById(R.id.bind).performClick();
        Intent setPassword = next(phone);
        assertEquals(SetPasswordActivity.class.getName(), setPassword.getComponent().getClassName());
        assertTrue(setPassword.getBooleanExtra("isRegister", false));
        // Binding finishes the bind screen and moves on to password setup, and the Store user now
        // has the bound mobile.
        assertTrue(phone.isFinishing());
        assertEquals("13900000601", store.users.get(user.getString("id")).getString("mobile"));
    }

    @Test
    public void j8ResetPasswordBySmsFromLogin() throws Exception {
        JSONObject server = store.addUser("13900000801", "old801");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_forget_password).performClick();
        // getNextStartedActivity removes the intent it returns, so each started screen is read
        // only once.
        Intent open = shadowOf(login).getNextStartedActivity();
        assertEquals("忘记密码", open.getStringExtra("activityTitle"));
        // The reset screen is built from the intent the login screen started, so it receives the
        // title extra.
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class, open).setup().get();
        type(reset, R.id.code, sendCode(reset, R.id.get, "13900000801"));
        type(reset, R.id.password, "Ab#801x");
        type(reset, R.id.et_repassword, "Ab#801x");
        reset.findViewById(R.id.save).performClick();
        Intent main = next(reset);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // The returned JSON is the user object the Store holds, so its password field shows the
        // reset.
        assertEquals("Ab#801x", server.getString("password"));
        // A successful reset also logs the user in locally.
        assertEquals(server.getString("id"), PreferencesUtil.getInstatnce(reset).getUser().getString("id"));
    }

    @Test
    public void j9SetPasswordThenCompleteProfileWithAvatar() throws Exception {
        // loginAs creates the account, saves it locally and returns its server-side JSON.
        JSONObject server = TestServer.loginAs(RuntimeEnvironment.getApplication(), "13900000901");
        // With isRegister true, a saved password leads on to the profile screen.
        Intent open = new Intent().putExtra("isRegister", true).putExtra("activityTitle", "设置密码");
        SetPasswordActivity set = Robolectric.buildActivity(SetPasswordActivity.class, open).setup().get();
        type(set, R.id.password, "pw901");
        type(set, R.id.et_repassword, "pw901");
        set.findViewById(R.id.save).performClick();
        Intent first = next(set);
        assertEquals(FirstRegisterActivity.class.getName(), first.getComponent().getClassName());
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        assertEquals("pw901", server.getString("password"));

        FirstRegisterActivity profile = Robolectric.buildActivity(FirstRegisterActivity.class, first).setup().get();
        profile.findViewById(R.id.head).performClick();
        // Choosing the avatar opens a dialog; clickText finds the album entry by its label.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从相册选择");
        Intent pick = shadowOf(profile).getNextStartedActivity();
        File photo = File.createTempFile("head", ".jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3, 4});
        ArrayList<String> photos = new ArrayList<>();
        photos.add(photo.getPath());
        // Feeds a result back to the profile screen as if a photo had been chosen; the PHOTOS
        // extra carries the chosen file paths.
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("PHOTOS", photos));
        // The upload happens asynchronously, so the test waits until the server records an avatar
        // URL.
        TestServer.await(() -> !server.getString("avatar").isEmpty());
        try (InputStream in = new URL(server.getString("avatar")).openStream()) {
            // The uploaded file is served back with its 4 bytes intact.
            assertEquals(4, readAll(in).length);
        }

        type(profile, R.id.nickname, "小万");
        type(profile, R.id.sign, "hi");
        // The women option is stored on the server as sex 0.
        profile.findViewById(R.id.women).performClick();
        profile.findViewById(R.id.save).performClick();
        assertEquals(MainActivity.class.getName(), next(profile).getComponent().getClassName());
        assertEquals("小万", server.getString("nickname"));
        assertEquals(0, server.getIntValue("sex"));
        // The signature also reaches the locally saved user.
        assertEquals("hi", PreferencesUtil.getInstatnce(profile).getUser().getString("signature"));
    }

    @Test
    public void j10AgreementPageFromTheReplacement() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_user_rule).performClick();
        Intent open = shadowOf(login).getNextStartedActivity();
        CommRulesActivity rules = Robolectric.buildActivity(CommRulesActivity.class, open).setup().get();
        // The agreement screen sets its own toolbar title.
        assertEquals("用户协议", rules.getToolBar().getTitle().toString());
        String url = shadowOf((WebView) rules.findViewById(R.id.myWebView)).getLastLoadedUrl();
        assertEquals(HttpUrls.REGISTER_RULES, url);
        // Opens the loaded URL directly; with \A as the delimiter, next() returns the whole page
        // as one token.
        try (Scanner page = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A")) {
            assertTrue(page.next().contains("用户服务协议及隐私保护政策"));
        }

        // CommonWebActivity loads whatever url extra it is given, under the given title.
        Intent angel = new Intent().putExtra("url", HttpUrls.TASK_RULES).putExtra("activityTitle", "天使用户");
        CommonWebActivity web = Robolectric.buildActivity(CommonWebActivity.class, angel).setup().get();
        assertEquals(HttpUrls.TASK_RULES, shadowOf((WebView) web.findViewById(R.id.myWebView)).getLastLoadedUrl());
    }

    @Test
    public void phoneAndCodeChecksBeforeAnyRequest() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // expect checks the toast right after the click, so these messages must come from checks
        // made before any request is sent.
        expect(login, R.id.get_code, "请输入手机号码");
        type(login, R.id.tel, "1390000");
        expect(login, R.id.get_code, "手机号码必须是11位");
        // The Store holds no code for the short number, so no code request was sent.
        assertFalse(store.codes.containsKey("1390000"));
        type(login, R.id.tel, "");
        expect(login, R.id.login, "请输入手机号码");
        type(login, R.id.tel, "13900000001");
        expect(login, R.id.login, "请输入验证码");
        // A well-formed but wrong code does reach the server, so its reply is awaited rather than
        // checked at once.
        type(login, R.id.code, "000000");
        login.findViewById(R.id.login).performClick();
        awaitToast("验证码错误");

        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class).setup().get();
        expect(bind, R.id.get_code, "请输入手机号码");
        type(bind, R.id.tel, "139");
        expect(bind, R.id.get_code, "手机号码必须是11位");
        // On the bind button the missing code is reported even though the mobile is still too
        // short.
        expect(bind, R.id.bind, "请输入验证码");

        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
        expect(reset, R.id.get, "请输入手机号码");
        type(reset, R.id.tel, "139");
        // On the reset screen's save button, the length check comes before the code check.
        expect(reset, R.id.save, "手机号码必须是11位");
        type(reset, R.id.tel, "13900000002");
        expect(reset, R.id.save, "请输入验证码");
    }

    @Test
    public void passwordChecks() throws Exception {
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class,
                new Intent().putExtra("tel", "13900000003")).setup().get();
        // A tel extra fills in the mobile and locks the field.
        assertFalse(reset.findViewById(R.id.tel).isEnabled());
        // Any code passes the local check; the password checks that follow all run before a
        // request.
        type(reset, R.id.code, "1");
        expect(reset, R.id.save, "请输入密码");
        type(reset, R.id.password, "a1");
        expect(reset, R.id.save, "请输入确认密码");
        type(reset, R.id.et_repassword, "a2");
        expect(reset, R.id.save, "两次输入的密码不一致");

        SetPasswordActivity set = Robolectric.buildActivity(SetPasswordActivity.class).setup().get();
        expect(set, R.id.save, "请输入密码");
        type(set, R.id.password, "a1");
        expect(set, R.id.save, "请输入确认密码");
        type(set, R.id.et_repassword, "a2");
        expect(set, R.id.save, "两次输入的密码不一致");
        type(set, R.id.et_repassword, "a1");
        // With no isRegister extra, a matching pair leads straight to the login screen, and this
        // is checked without waiting.
        set.findViewById(R.id.save).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());

        PswLoginActivity psw = Robolectric.buildActivity(PswLoginActivity.class).setup().get();
        expect(psw, R.id.login, "请输入手机号码");
        type(psw, R.id.tel, "13900000003");
        expect(psw, R.id.login, "请输入密码");
    }

    @Test
    public void thirdPartyLoginCancelledOrAppMissing() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // No identity is queued here, so the authorisation ends with the cancelled toast.
        login.findViewById(R.id.wb_login).performClick();
        awaitToast("已取消授权");
        // The test package manager has neither QQ nor WeChat installed, so both buttons stop with
        // a toast.
        expect(login, R.id.qq_login, "您未安装QQ，请选择其他登录方式");
        expect(login, R.id.weixin_login, "您未安装微信，请选择其他登录方式");
        assertNull(PreferencesUtil.getInstatnce(login).getUser());
        assertFalse(login.isFinishing());
    }

    @Test
    public void weChatLoginWhenWeChatIsInstalled() throws Exception {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = weChat.packageName;
        // Registering a package under the WeChat package name lets the login screen see WeChat as
        // installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        Map<String, String> wx = new HashMap<>();
        wx.put("openid", "wx-o1");
        wx.put("unionid", "wx-u1");
        wx.put("name", "微信 用户");
        UMShareAPI.setNextIdentity(SHARE_MEDIA.WEIXIN, wx);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.weixin_login).performClick();
        assertEquals(BindPhoneActivity.class.getName(), next(login).getComponent().getClassName());
        assertEquals("WEIXIN", PreferencesUtil.getInstatnce(login).getPlatform());
    }

    @Test
    public void failedUpdateDownloadClosesItsDialogAndATapOffersItAgain() throws Exception {
        // Makes the server announce an update whose download URL has nothing behind it.
        store.setAndroidVersion(2, 0, "1.1.0", HttpUrls.BASE_API + "/app-1.1.0.apk");    // nothing there
        try {
            // Granting storage permissions lets the download start instead of waiting for a
            // permission answer.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // Started with ACTION_MAIN; the splash screen then fetches the version and shows the
            // update dialog.
            FlashActivity flash = Robolectric.buildActivity(FlashActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
            TestServer.await(() -> ShadowDialog.getLatestDialog() != null);
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_update).performClick();
            // After the click, the latest dialog is the download's progress dialog.
            Dialog progress = ShadowDialog.getLatestDialog();
            assertTrue(progress.isShowing());
            // The failed download must close its progress dialog and show a failure toast.
            TestServer.await(() -> !progress.isShowing());
            assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
            flash.findViewById(R.id.linMain).performClick();
            // A tap on the splash layout must show a new dialog, not the closed progress dialog,
            // that offers the update again.
            TestServer.await(() -> ShadowDialog.getLatestDialog() != progress && ShadowDialog.getLatestDialog().isShowing());
            assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.btn_update).isShown());
        } finally {
            // Resets the Store's version entry even when an assertion fails, so the update offer
            // does not outlast this test.
            store.setAndroidVersion(0, 0, "", "");
        }
    }

    /**
     * Types the mobile, clicks the send button and waits until the button is disabled, which marks
     * the start of the countdown. It then returns the Store's code for that mobile, or null if
     * none was stored.
     */
    private String sendCode(Activity a, int button, String mobile) throws Exception {
        type(a, R.id.tel, mobile);
        a.findViewById(button).performClick();
        TestServer.await(() -> !a.findViewById(button).isEnabled());
        // Locked because server threads write to the codes map.
        synchronized (store) {
            return store.codes.get(mobile);
        }
    }

    private static Intent next(Activity a) throws Exception {
        // A one-element array lets the lambda keep the intent it found; each poll removes at most
        // one started intent from the queue.
        Intent[] i = new Intent[1];
        TestServer.await(() -> (i[0] = shadowOf(a).getNextStartedActivity()) != null);
        return i[0];
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void expect(Activity a, int button, String toast) {
        // Clearing first stops an older toast with the same text from passing the check.
        ShadowToast.reset();
        a.findViewById(button).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    private static void awaitToast(String text) throws Exception {
        TestServer.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Searches the view tree depth-first for a TextView with exactly this text. It clicks the
     * first match and returns whether that click was handled, or false if no view matched.
     */
    private static boolean clickText(android.view.View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v.performClick();
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                if (clickText(((android.view.ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Reads the stream to its end in 256-byte chunks.
     */
    private static byte[] readAll(InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[256];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
