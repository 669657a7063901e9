/*
 * Exercises the settings area and the screens it leads to, under Robolectric against the
 * TestServer store: navigation from the My page, password reset by SMS code, logout, blacklist
 * chat, account deletion, paged login records, help, cache clearing and feedback. The helpers
 * chain: click taps a view and returns the intent it started, opens checks that intent's class and
 * activityTitle extra, and open checks the class again before building the activity, so each hop
 * both asserts and follows the navigation. Store reads and writes hold the store's lock, and
 * TestServer.await waits for results that arrive after a server reply.
 */
package com.ralrarix.android.VientianeSpace.app.Setting.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.milanix.android.asukaandroid.widget.listViews.tkrefreshlayout.MilanixPullRecyclerView;
import com.ralrarix.android.VientianeSpace.CustomUserProvider;
import com.ralrarix.android.VientianeSpace.R;
import com.ralrarix.android.VientianeSpace.TestServer;
import com.ralrarix.android.VientianeSpace.app.Friend.UI.BlackListActivity;
import com.ralrarix.android.VientianeSpace.app.Friend.UI.ChatActivity;
import com.ralrarix.android.VientianeSpace.app.Main.UI.MainActivity;
import com.ralrarix.android.VientianeSpace.app.UserCenter.UI.BindPhoneActivity;
import com.ralrarix.android.VientianeSpace.app.UserCenter.UI.CommRulesActivity;
import com.ralrarix.android.VientianeSpace.app.UserCenter.UI.LoginActivity;
import com.ralrarix.android.VientianeSpace.app.address.AddressListActivity;
import com.ralrarix.android.VientianeSpace.http.HttpUrls;
import com.ralrarix.android.VientianeSpace.utils.FileUtil;
import com.ralrarix.android.VientianeSpace.utils.PreferencesUtil;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import backend.Store;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import cn.leancloud.chatkit.LCChatKit;
import cn.leancloud.chatkit.LCChatKitUser;
import cn.leancloud.chatkit.utils.LCIMConstants;

@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    /**
     * Server data that tests seed and then read back to see what the app sent.
     */
    private final Store store = TestServer.get().store;

    /**
     * Fails the test if the intent targets another class, then builds the activity and runs it
     * through create, start and resume.
     */
    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Taps the view and returns the intent it started, removing it from the queue; the result is
     * null when the tap started nothing.
     */
    private static Intent click(Activity a, int id) {
        a.findViewById(id).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * Settings opened directly rather than through MainActivity.
     */
    private static SettingActivity settings() {
        return open(SettingActivity.class, new Intent(RuntimeEnvironment.application, SettingActivity.class));
    }

    /**
     * Types into a view that must be an EditText.
     */
    private static void text(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /**
     * Checks the target class and the activityTitle extra and returns the same intent, so it can
     * be passed straight to open.
     */
    private static Intent opens(Intent i, Class<?> cls, String title) {
        assertEquals(cls.getName(), i.getComponent().getClassName());
        assertEquals(title, i.getStringExtra("activityTitle"));
        return i;
    }

    /**
     * Depth-first search that checks a view before its children and returns the first TextView
     * whose text equals s, or null when none does.
     */
    private static View byText(View v, String s) {
        if (v instanceof TextView && s.equals(((TextView) v).getText().toString())) return v;
        // The loop condition lets only ViewGroups recurse, so any other view ends the search of
        // its branch.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = byText(((ViewGroup) v).getChildAt(i), s);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Reads a TextView under an Activity, a Dialog or a View root; any other root is cast to View.
     */
    private static String str(Object root, int id) {
        View v = root instanceof Activity ? ((Activity) root).findViewById(id)
                : root instanceof Dialog ? ((Dialog) root).findViewById(id) : ((View) root).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    /**
     * Measures and lays out the pull list's inner RecyclerView at 480 pixels wide and the given
     * height, so it creates row views; before layout getChildAt finds no rows.
     */
    private static RecyclerView laidOut(Activity a, int height) {
        RecyclerView list = ((MilanixPullRecyclerView) a.findViewById(R.id.recyclerView)).getRecyclerView();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, height);
        return list;
    }

    /**
     * Looks up a view in the dialog shown most recently.
     */
    private static View inDialog(int id) {
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    @Test
    public void settingsFromMyPageOpensItsEntries() {
        TestServer.loginAs(RuntimeEnvironment.application, "13900150001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Switches to the My page, where the settings entry is.
        main.findViewById(R.id.tab_mine).performClick();
        SettingActivity s = open(SettingActivity.class, opens(click(main, R.id.fm4_setting_layout), SettingActivity.class, "设置"));
        opens(click(s, R.id.safe_center), SafeCenterActivity.class, "安全中心");
        opens(click(s, R.id.my_address), AddressListActivity.class, "我的收货地址");
        opens(click(s, R.id.blacklist), BlackListActivity.class, "黑名单");
        Intent rules = opens(click(s, R.id.register_rules), CommRulesActivity.class, "用户服务协议及隐私保护政策");
        // The rules screen receives the page it loads through the url extra.
        assertEquals(HttpUrls.REGISTER_RULES, rules.getStringExtra("url"));
        opens(click(s, R.id.about), AboutActivity.class, "关于万象空间");
    }

    @Test
    public void changePasswordFromSettingsNeedsAPhoneThenResetsBySms() throws Exception {
        // With no saved user there is no phone, so the reset entry asks to bind one first.
        PreferencesUtil.getInstatnce(RuntimeEnvironment.application).clearLoginUser();
        SettingActivity s = settings();
        s.findViewById(R.id.reset_password).performClick();
        assertEquals("请先绑定手机号", str(ShadowDialog.getLatestDialog(), R.id.content));
        inDialog(R.id.sure).performClick();
        Intent bind = opens(shadowOf(s).getNextStartedActivity(), BindPhoneActivity.class, "绑定手机号");
        // The default passed is true, so this passes only if the screen explicitly puts false.
        assertFalse(bind.getBooleanExtra("isRegister", true));

        // The same settings screen, now with a logged-in user whose phone fills in the reset form.
        final JSONObject user = TestServer.loginAs(RuntimeEnvironment.application, "13900150002");
        final ResetPasswordActivity r = open(ResetPasswordActivity.class, opens(click(s, R.id.reset_password), ResetPasswordActivity.class, "重设密码"));
        assertEquals("13900150002", str(r, R.id.tel));
        // The phone field is shown but cannot be edited.
        assertFalse(r.findViewById(R.id.tel).isEnabled());
        r.findViewById(R.id.get).performClick();
        // The code button turns disabled once the code request is sent; only then is the code
        // read.
        TestServer.await(() -> !r.findViewById(R.id.get).isEnabled());
        synchronized (store) {
            // The store keeps each sent code by phone number, so the test reads it from there.
            text(r, R.id.code, store.codes.get("13900150002"));
        }
        text(r, R.id.password, "newpass1");
        text(r, R.id.et_repassword, "newpass2");
        r.findViewById(R.id.save).performClick();
        // Mismatched passwords stop the save with a toast.
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        text(r, R.id.et_repassword, "newpass1");
        r.findViewById(R.id.save).performClick();
        // The screen finishes once the server has accepted the new password.
        TestServer.await(r::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        synchronized (store) {
            // This passes only because user is the record that the store updated.
            assertEquals("newpass1", user.getString("password"));
        }
    }

    @Test
    public void logOutClosesChatClearsUserAndOpensLogin() {
        JSONObject user = TestServer.loginAs(RuntimeEnvironment.application, "13900150003");
        LCChatKit.getInstance().open(user.getString("id"), new AVIMClientCallback() {
            @Override public void done(AVIMClient c, AVIMException e) { }
        });
        // A cached chat user, which logout must remove.
        CustomUserProvider.partUsers.add(new LCChatKitUser("9", "某人", ""));
        PreferencesUtil.getInstatnce(RuntimeEnvironment.application).saveUserName("张三");   // as real-name binding saves it
        SettingActivity s = settings();
        s.findViewById(R.id.exit_btn).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否退出登录", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the logout steps queued on the main looper before anything is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(PreferencesUtil.getInstatnce(s).getUser());
        assertNull(PreferencesUtil.getInstatnce(s).getUserName());              // the next account's real-name check holds
        // The chat client is closed as well.
        assertNull(LCChatKit.getInstance().getClient());
        assertTrue(CustomUserProvider.partUsers.isEmpty());
        opens(shadowOf(s).getNextStartedActivity(), LoginActivity.class, "登录");
        // Settings finishes, so going back does not return to it.
        assertTrue(s.isFinishing());
    }

    @Test
    public void logOutAfterWeiboLoginStartsNoNewSignIn() throws Exception {
        // The identity the share API hands to the next sign-in through this platform.
        Map<String, String> weibo = new HashMap<>();
        weibo.put("uid", "wb-s1");
        TestServer.loginAs(RuntimeEnvironment.application, "13900150007");
        PreferencesUtil.getInstatnce(RuntimeEnvironment.application).savePlatform("SINA");   // as a Weibo login saves it
        UMShareAPI.setNextIdentity(SHARE_MEDIA.SINA, weibo);                                  // the user's next Weibo sign-in
        SettingActivity s = settings();
        s.findViewById(R.id.exit_btn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Follows the login screen that logout opened.
        final LoginActivity login = open(LoginActivity.class, opens(shadowOf(s).getNextStartedActivity(), LoginActivity.class, "登录"));
        login.findViewById(R.id.wb_login).performClick();
        // Passes once the platform button has led to a saved logged-in user.
        TestServer.await(() -> PreferencesUtil.getInstatnce(login).getUser() != null);
    }

    @Test
    public void blacklistedUserChatWaitsForTheProfile() throws Exception {
        TestServer.loginAs(RuntimeEnvironment.application, "13900150008");
        // A second user whose profile the detail screen loads by id.
        JSONObject other = store.addUser("13900150009", "pw");
        Intent open = new Intent(RuntimeEnvironment.application, BlackListUserDetailActivity.class).putExtra("id", other.getString("id"));
        final BlackListUserDetailActivity d;
        synchronized (store) {                                   // the profile has not come yet
            d = open(BlackListUserDetailActivity.class, open);
            // A chat tap before the profile has loaded starts no activity.
            d.findViewById(R.id.chat_btn).performClick();
            assertNull(shadowOf(d).getNextStartedActivity());
        }
        // Waits until the nickname is shown, which means the profile has loaded.
        TestServer.await(() -> other.getString("nickname").equals(str(d, R.id.user_name_tv)));
        // Now the tap opens the chat, titled with the nickname and addressed to the user's id.
        Intent chat = opens(click(d, R.id.chat_btn), ChatActivity.class, other.getString("nickname"));
        assertEquals(other.getString("id"), chat.getStringExtra(LCIMConstants.PEER_ID));
    }

    @Test
    public void deleteAccountNeedsAPhoneAndShowsItMasked() throws Exception {
        // A saved user whose mobile is empty.
        PreferencesUtil.getInstatnce(RuntimeEnvironment.application).saveUser("{\"id\":\"1\",\"mobile\":\"\"}");
        final SafeCenterActivity c = open(SafeCenterActivity.class, new Intent(RuntimeEnvironment.application, SafeCenterActivity.class));
        c.findViewById(R.id.delete).performClick();
        // Without a phone the screen refuses with a toast and shows no dialog.
        assertEquals("您未绑定过手机号,无法注销", ShadowToast.getTextOfLatestToast());

        // Logs in a user who has a phone, replacing the saved user.
        final JSONObject user = TestServer.loginAs(c, "13900150004");
        c.findViewById(R.id.delete).performClick();
        // The number is masked: an 11-digit phone keeps its first three and last four digits, with
        // four asterisks in between.
        assertEquals("139****0004", str(ShadowDialog.getLatestDialog(), R.id.content));
        inDialog(R.id.sure).performClick();
        // Deletion completes after the server replies, which this toast marks.
        TestServer.await(() -> "已注销".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(PreferencesUtil.getInstatnce(c).getUser());
        opens(shadowOf(c).getNextStartedActivity(), LoginActivity.class, "登录");
        synchronized (store) {
            // The store marks the record deleted and no longer finds it by phone.
            assertEquals(1, user.getIntValue("deleted"));
            assertNull(store.userByMobile("13900150004"));
        }
    }

    @Test
    public void loginRecordsPageOnScrollAndRestartOnRefresh() throws Exception {
        JSONObject user = TestServer.loginAs(RuntimeEnvironment.application, "13900150005");
        synchronized (store) {
            // Twelve records with seconds 10 to 21, so the record added last also has the latest
            // time.
            for (int i = 0; i < 12; i++) {
                JSONObject r = new JSONObject();
                r.put("user_id", user.getString("id"));
                r.put("phone_model", "Android " + i);
                r.put("position", "万象城");
                r.put("created_at", "2024-01-01 10:00:" + (10 + i));
                store.loginRecords.add(r);
            }
        }
        // The list's first request loads one page of 10 records.
        LoginRecordActivity a = Robolectric.buildActivity(LoginRecordActivity.class).setup().get();
        final RecyclerView list = ((MilanixPullRecyclerView) a.findViewById(R.id.recyclerView)).getRecyclerView();
        TestServer.await(() -> list.getAdapter().getItemCount() == 10);
        // Gives the list a 400-pixel window, so row views exist and the scroll below can reach the
        // end.
        laidOut(a, 400);
        // Row 0 is the record with i = 11, the last added and latest, so the newest record comes
        // first.
        assertEquals("Android 11", str(list.getChildAt(0), R.id.name));
        // Scrolling past the end asks for the next page, which holds the other 2 records: 10 + 2 =
        // 12.
        list.scrollBy(0, 100000);
        TestServer.await(() -> list.getAdapter().getItemCount() == 12);
        ((MilanixPullRecyclerView) a.findViewById(R.id.recyclerView)).startRefresh();
        // The refresh reloads from the first page and replaces the rows, so the count falls back
        // to 10.
        TestServer.await(() -> list.getAdapter().getItemCount() == 10);
    }

    @Test
    public void helpListsQuestionsWithAnswers() throws Exception {
        AnswerQuestionActivity a = Robolectric.buildActivity(AnswerQuestionActivity.class).setup().get();
        // Laid out before the data arrives, so the list already has a size.
        final RecyclerView list = laidOut(a, 2000);
        TestServer.await(() -> list.getAdapter().getItemCount() == 6);
        // Laid out again after the 6 items arrive, so their row views exist.
        laidOut(a, 2000);
        // The second row shows the forgotten-password question, and its answer must mention the
        // same subject.
        assertEquals("忘记密码怎么办？", str(list.getChildAt(1), R.id.question));
        assertTrue(str(list.getChildAt(1), R.id.answer).contains("忘记密码"));
    }

    @Test
    public void clearCacheAsksWithTheSizeThenEmptiesIt() throws Exception {
        // The app's cache holds no files here, so the label shows the empty text and a clear only
        // shows a toast.
        SettingActivity empty = settings();
        assertEquals("暂无缓存", str(empty, R.id.cache));
        empty.findViewById(R.id.clear).performClick();
        assertEquals("暂无缓存，无需清除", ShadowToast.getTextOfLatestToast());

        // Writes 2048 bytes into a subfolder of the cache directory.
        File f = new File(RuntimeEnvironment.application.getCacheDir(), "img/a.jpg");
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[2048]);
        }
        // A new settings screen, so the size is computed with the file present; 2048 bytes appears
        // as 2KB in the dialog.
        SettingActivity s = settings();
        s.findViewById(R.id.clear).performClick();
        assertEquals("是否清除缓存", str(ShadowDialog.getLatestDialog(), R.id.title));
        assertEquals("2KB", str(ShadowDialog.getLatestDialog(), R.id.content));
        inDialog(R.id.sure).performClick();
        // Confirming deletes files in subfolders too and resets the label.
        assertFalse(f.exists());
        assertEquals("暂无缓存", str(s, R.id.cache));
    }

    @Test
    public void feedbackNeedsTextAndTypeThenSendsWithPickedImages() throws Exception {
        final JSONObject user = TestServer.loginAs(RuntimeEnvironment.application, "13900150006");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_mine).performClick();
        // The feedback entry is on the My page.
        final FeedbackActivity f = open(FeedbackActivity.class, opens(click(main, R.id.fm4_feedback_layout), FeedbackActivity.class, "反馈建议"));
        // Empty content is reported first, and the type only after that.
        f.findViewById(R.id.commit).performClick();
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        text(f, R.id.et_trouble_desc, "图片加载慢");
        // The counter shows the typed characters against a limit of 500: five characters give
        // 5/500.
        assertEquals("5/500", str(f, R.id.tv_content_length));
        f.findViewById(R.id.commit).performClick();
        assertEquals("请选择问题类型", ShadowToast.getTextOfLatestToast());

        // The intent is kept so that its result can be delivered back to the form.
        Intent pick = click(f, R.id.ll_trouble_select);
        TroubleTypeActivity t = open(TroubleTypeActivity.class, pick);
        t.findViewById(R.id.tv_task_area).performClick();
        // Choosing an entry finishes the chooser with a result.
        assertTrue(t.isFinishing());
        // The chooser's result is delivered to the form by hand, through the form's shadow.
        shadowOf(f).receiveResult(pick, Activity.RESULT_OK, shadowOf(t).getResultIntent());
        assertEquals("任务板块", str(f, R.id.tv_trouble_desc));

        // The picture grid, whose position 0 opens the photo source dialog.
        RecyclerView grid = ((com.milanix.android.asukaandroid.widget.recycleView.RecyclerView) f.findViewById(R.id.recyclerView)).getRecyclerView();
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.pic).performClick();
        byText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从相册选择").performClick();
        // The album is started for a result, so it is read from the queue of such starts.
        Intent album = shadowOf(f).getNextStartedActivityForResult().intent;
        assertEquals(FileUtil.PickActivity.class.getName(), album.getComponent().getClassName());
        ArrayList<String> paths = new ArrayList<>();
        // Two small real files in the app cache, passed back as the album's selection.
        for (String name : new String[]{"p1.jpg", "p2.jpg"}) {
            File p = new File(f.getCacheDir(), name);
            try (FileOutputStream out = new FileOutputStream(p)) {
                out.write(new byte[]{1, 2, 3});
            }
            paths.add(p.getPath());
        }
        shadowOf(f).receiveResult(album, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", paths));
        // The two picked paths bring the grid to 3 items.
        assertEquals(3, grid.getAdapter().getItemCount());

        f.findViewById(R.id.commit).performClick();
        // The form finishes once the server has accepted the feedback.
        TestServer.await(f::isFinishing);
        assertEquals("问题反馈成功", ShadowToast.getTextOfLatestToast());
        synchronized (store) {
            JSONObject sent = store.feedbacks.get(store.feedbacks.size() - 1);
            assertEquals(user.getString("id"), sent.getString("user_id"));
            // The chosen type reaches the store as 20.
            assertEquals(20, sent.getIntValue("type"));
            // The typed text is the last line of content, after a newline that separates it from
            // what the form puts before it.
            assertTrue(sent.getString("content").endsWith("\n图片加载慢"));
            // Both picked pictures reach the server.
            assertEquals(2, sent.getJSONArray("images").size());
        }
    }
}
