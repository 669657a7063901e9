/*
 * Tests for the friend screens, each run against the in-process backend replacement and its
 * in-memory Store. A test seeds users, friendships, requests or blacklists straight into the
 * store, logs a user in through TestServer.loginAs, and builds activities from the intents they
 * would receive. It then uses await to run the main looper until the HTTP answers from other
 * threads show up in views. Assertions check views, the latest toast, started intents and the
 * resulting store state. The helpers turn the list widget's rows into name and header lists by
 * forcing a fixed-size layout.
 */
package com.ralrarix.android.VientianeSpace.app.Friend.UI;

import static com.ralrarix.android.VientianeSpace.TestServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ralrarix.android.VientianeSpace.R;
import com.ralrarix.android.VientianeSpace.TestServer;
import com.ralrarix.android.VientianeSpace.app.Main.Fragment.Fragment2;
import com.ralrarix.android.VientianeSpace.app.Main.UI.MainActivity;
import com.ralrarix.android.VientianeSpace.app.Setting.UI.BlackListUserDetailActivity;
import com.ralrarix.android.VientianeSpace.app.Task.UI.OtherUserTaskActivity;
import com.ralrarix.android.VientianeSpace.utils.PreferencesUtil;
import com.milanix.android.asukaandroid.widget.recycleView.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import backend.Store;
import cn.leancloud.chatkit.LCChatKit;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import cn.leancloud.chatkit.utils.LCIMConstants;

/** Issue 14: friends list, adding friends, requests, profiles, chat, block, delete, report, blacklist. */
@RunWith(RobolectricTestRunner.class)
public class FriendsJobsTest {
    /**
     * Most store reads and writes in this class hold the store's monitor, because server threads
     * change the same collections while a test runs.
     */
    private final Store store = TestServer.get().store;
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        PreferencesUtil.getInstatnce(app).save("describe_shown", "1");
    }

    /**
     * Seeds four friends whose names start with a Chinese character, a digit or a Latin letter, to
     * check the sort order and section headers.
     */
    @Test
    public void j59FriendsListByLetterWithSearchAndIndex() throws Exception {
        JSONObject me = TestServer.loginAs(app, "13914005901");
        for (String[] f : new String[][]{{"13914005902", "张三"}, {"13914005903", "9号"}, {"13914005904", "李四"}, {"13914005905", "Amy"}}) {
            befriend(me, user(f[0], f[1]));
        }
        Fragment2 page = (Fragment2) page(main(R.id.tab_friend));
        RecyclerView list = page.getView().findViewById(R.id.recyclerView);
        // The list fills only after the server answers, so the test waits for four laid-out rows
        // before reading them.
        await(() -> names(list).size() == 4);
        assertEquals(Arrays.asList("Amy", "李四", "张三", "9号"), names(list));  // pinyin initials, "#" last
        assertEquals(Arrays.asList("A", "L", "Z", "#"), headers(list));
        // 张三 is the third row (index 2), so the 'Z' section starts there. No friend falls under
        // 'B', so that section gives -1.
        assertEquals(2, page.getPositionForSection('Z'));                      // the letter index scrolls here
        assertEquals(-1, page.getPositionForSection('B'));

        ((EditText) page.getView().findViewById(R.id.search)).setText("李");
        await(() -> names(list).equals(Arrays.asList("李四")));
        row(list, 0).performClick();
        // getNextStartedActivity consumes the recorded intent, so a later call sees only
        // activities started after this one.
        Intent open = shadowOf(page.getActivity()).getNextStartedActivity();
        assertEquals(FriendInfoActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(store.userByMobile("13914005904").getString("id"), open.getStringExtra("user_id"));

        // Logging in again replaces the saved user, and a freshly built main screen must then load
        // the new user's empty list.
        TestServer.loginAs(app, "13914005906");                                // nobody's friend yet
        RecyclerView empty = page(main(R.id.tab_friend)).getView().findViewById(R.id.recyclerView);
        await(() -> ((TextView) empty.findViewById(R.id.milanix_empty_text)).getText().toString().startsWith("暂无好友"));
    }

    @Test
    public void j60AddFriendByPhoneWithRequestMessage() throws Exception {
        JSONObject me = TestServer.loginAs(app, "13914006001"), other = user("13914006002", "王五");
        MainActivity main = main(R.id.tab_friend);
        page(main).getView().findViewById(R.id.search_btn).performClick();
        AddFriendActivity add = open(AddFriendActivity.class, shadowOf(main).getNextStartedActivity());
        assertEquals("添加好友", add.getToolBar().getTitle().toString());

        // An empty phone field is rejected without a request, so the toast can be checked right
        // away without await.
        add.findViewById(R.id.search).performClick();                          // empty phone
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        ((TextView) add.findViewById(R.id.tel)).setText("13914006002");
        add.findViewById(R.id.search).performClick();
        // The phone search goes through the server, so the detail screen is started only after its
        // answer arrives.
        await(() -> shadowOf(add).peekNextStartedActivity() != null);

        FriendDetailActivity detail = open(FriendDetailActivity.class, shadowOf(add).getNextStartedActivity());
        assertEquals("王五", text(detail, R.id.name));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.add).getVisibility());
        detail.findViewById(R.id.add).performClick();
        AddFriendApplyActivity apply = open(AddFriendApplyActivity.class, shadowOf(detail).getNextStartedActivity());
        EditText msg = apply.findViewById(R.id.send_msg);
        // The field is prefilled from the sender's nickname. The text appended next shows that the
        // edited field, not the default, is what gets sent (checked at 374).
        assertEquals("我是用户6001", msg.getText().toString());
        msg.append("，一起做任务吧");
        apply.findViewById(R.id.commit).performClick();
        await(apply::isFinishing);
        assertEquals("已发送", ShadowToast.getTextOfLatestToast());
        // A successful send closes the apply screen and also the detail and search screens that
        // led to it.
        assertTrue(detail.isFinishing() && add.isFinishing());
        synchronized (store) {
            // The newest request is the last entry, because each request is appended to the list.
            JSONObject request = store.friendRequests.get(store.friendRequests.size() - 1);
            assertEquals(me.getString("id"), request.getString("user_id"));
            assertEquals(other.getString("id"), request.getString("to_id"));
            assertEquals("我是用户6001，一起做任务吧", request.getString("content"));
        }
    }

    @Test
    public void j61AcceptOneRequestAndRefuseAnotherFromTheMessagesPage() throws Exception {
        // The users are created without logging in, so the requests can be stored before the
        // receiver's messages page loads them.
        JSONObject me = user("13914006101", "用户6101"), zhao = user("13914006102", "赵六"), qian = user("13914006103", "钱七");
        request(zhao, me, "我是赵六");
        request(qian, me, "我是钱七");
        TestServer.loginAs(app, "13914006101");
        MainActivity main = main(R.id.tab_message);
        ViewGroup requests = main.findViewById(R.id.friend_requests);
        await(() -> requests.getChildCount() == 2);

        // Request rows read as nickname, full-width colon, then content. openRequest waits until
        // the check screen has loaded the sender.
        AddFriendCheckActivity check = openRequest(main, requests, "赵六：我是赵六");
        assertEquals("我是赵六", text(check, R.id.content));
        check.findViewById(R.id.agree).performClick();
        await(check::isFinishing);
        assertEquals("已同意", ShadowToast.getTextOfLatestToast());

        check = openRequest(main, requests, "钱七：我是钱七");
        check.findViewById(R.id.disagree).performClick();
        await(check::isFinishing);
        // Refusing a request blacklists the sender, as the store check at 401 confirms.
        assertEquals("已拉黑", ShadowToast.getTextOfLatestToast());
        synchronized (store) {
            assertTrue(friendsOf(zhao).contains(me.getString("id")) && friendsOf(me).contains(zhao.getString("id")));
            assertFalse(friendsOf(me).contains(qian.getString("id")));
            assertTrue(store.blacklist.get(me.getString("id")).contains(qian.getString("id")));
        }
    }

    @Test
    public void j62ProfileOfAFriendAStrangerAndOneself() throws Exception {
        JSONObject me = TestServer.loginAs(app, "13914006201"), friend = user("13914006202", "孙八"), stranger = user("13914006203", "路人");
        befriend(me, friend);
        FriendInfoActivity info = profile(friend);
        // The friend's only friend is the logged-in user, so the count reads 1.
        assertEquals("1", text(info, R.id.friends_num_tv));
        ImageView background = info.findViewById(R.id.image_bg);                // no picture of theirs: the layout's stays
        await(() -> background.getDrawable() != null && shadowOf(background.getDrawable()).getCreatedFromResId() == R.drawable.default_user_bg);
        // For a friend, the add button is hidden and the friend-only row with menu and message
        // actions is shown.
        assertEquals(View.GONE, info.findViewById(R.id.tv_add_friend).getVisibility());
        assertEquals(View.VISIBLE, info.findViewById(R.id.ll_friended).getVisibility());
        info.findViewById(R.id.iv_menu).performClick();
        Intent settings = shadowOf(info).getNextStartedActivity();
        assertEquals(InfoSettingActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals(friend.getString("id"), settings.getStringExtra("user_id"));
        info.findViewById(R.id.send_message_layout).performClick();
        Intent chat = shadowOf(info).getNextStartedActivity();
        // The chat intent carries the friend's id as the peer and the nickname as the title.
        assertEquals(friend.getString("id"), chat.getStringExtra(LCIMConstants.PEER_ID));
        assertEquals("孙八", chat.getStringExtra("activityTitle"));

        info = profile(stranger);
        assertEquals(View.GONE, info.findViewById(R.id.ll_friended).getVisibility());
        info.findViewById(R.id.tv_add_friend).performClick();
        // For a stranger, the add button passes the stranger's id under the "id" extra.
        assertEquals(stranger.getString("id"), shadowOf(info).getNextStartedActivity().getStringExtra("id"));
        // One's own profile also hides the add button, although that user is in no friend set.
        assertEquals(View.GONE, profile(me).findViewById(R.id.tv_add_friend).getVisibility());
    }

    @Test
    public void j62ReleasedTasksRowOfAProfileThatDidNotLoad() throws Exception {
        TestServer.loginAs(app, "13914006204");
        FriendInfoActivity info = Robolectric.buildActivity(FriendInfoActivity.class,
                new Intent().putExtra("user_id", "999999")).setup().get();                  // no such user
        await(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
        // Even without loaded data, the released-tasks row still starts the task list using the id
        // from the profile's intent.
        info.findViewById(R.id.released_tasks_layout).performClick();
        Intent tasks = shadowOf(info).getNextStartedActivity();
        assertEquals(OtherUserTaskActivity.class.getName(), tasks.getComponent().getClassName());
        assertEquals("999999", tasks.getStringExtra("user_id"));
    }

    @Test
    public void j63WhatOneSendsTheOtherReadsFromTheMessagesPageAndNoOneElse() throws Exception {
        JSONObject a = TestServer.loginAs(app, "13914006301"), b = user("13914006302", "周九");
        befriend(a, b);
        ChatActivity chat = chat(a, LCIMConstants.PEER_ID, b.getString("id"));
        // The chat fragment's view holds the message ListView at child 0 and the input bar at
        // child 1. The bar holds the text field at 0 and the send button at 1.
        ViewGroup bar = (ViewGroup) ((ViewGroup) chatFragmentView(chat)).getChildAt(1);
        ((EditText) bar.getChildAt(0)).setText("你好，周九");
        bar.getChildAt(1).performClick();
        // The sent message appears in the local list at once, before any round trip.
        assertEquals(1, messages(chat).getCount());

        TestServer.loginAs(app, "13914006302");                                // B's phone
        // The flag is removed with a synchronous commit, so the await at 463 can only pass if the
        // opened chat writes it again.
        prefs().edit().remove("is_friend").commit();
        openChatClient(b);
        MainActivity main = main(R.id.tab_message);
        ViewGroup conversations = main.findViewById(R.id.conversations);
        // The conversation row for B shows A's id as its text, once the chat client has synced.
        await(() -> conversations.getChildCount() > 0 && a.getString("id").equals(text(conversations.getChildAt(0))));
        conversations.getChildAt(0).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        ChatActivity read = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
        // Messages are listed as sender id, a colon and a space, then the text.
        assertEquals(a.getString("id") + ": 你好，周九", messages(read).getItemAtPosition(0));
        await(() -> prefs().getBoolean("is_friend", false));                  // the peer is A, not B itself

        JSONObject c = TestServer.loginAs(app, "13914006303");                // C's phone: not a member, no conversation
        openChatClient(c);
        MainActivity page = main(R.id.tab_message);
        // One idle pass lets C's page load, and it must still show no conversation rows.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, ((ViewGroup) page.findViewById(R.id.conversations)).getChildCount());
    }

    @Test
    public void j64BlockAndUnblockInChat() throws Exception {
        JSONObject a = TestServer.loginAs(app, "13914006401"), b = user("13914006402", "吴十");
        befriend(a, b);
        // Opens the settings screen for B with is_black 0, that is, B is not blocked yet.
        InfoSettingActivity settings = settings(b, 0);
        assertEquals("资料设置", text(settings, R.id.tv_title_toolbar));
        Switch black = settings.findViewById(R.id.switch_black);
        // Each click toggles the switch and sends the block or unblock to the server. The test
        // waits for the store to change.
        black.performClick();
        await(() -> blocked(a, b));
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        // Opening the chat again makes the chat screen fetch the block state and save it as
        // friend_is_black.
        chat(a, LCIMConstants.PEER_ID, b.getString("id"));
        await(() -> prefs().getBoolean("friend_is_black", false));

        black.performClick();
        await(() -> !blocked(a, b));
        assertFalse(black.isChecked());
        chat(a, LCIMConstants.PEER_ID, b.getString("id"));
        // contains rules out a missing key, because the default of true would then fail the check.
        // The flag must be written as false.
        await(() -> prefs().contains("friend_is_black") && !prefs().getBoolean("friend_is_black", true));
    }

    @Test
    public void j65DeleteAFriend() throws Exception {
        JSONObject a = TestServer.loginAs(app, "13914006501"), b = user("13914006502", "郑一");
        befriend(a, b);
        // The controller is kept so the profile can later be taken through a pause, stop, restart
        // and resume cycle.
        ActivityController<FriendInfoActivity> info = Robolectric.buildActivity(FriendInfoActivity.class,
                new Intent().putExtra("user_id", b.getString("id"))).setup();
        // The menu shows only once the profile has loaded and found B to be a friend.
        await(() -> info.get().findViewById(R.id.iv_menu).getVisibility() == View.VISIBLE);
        info.get().findViewById(R.id.iv_menu).performClick();
        InfoSettingActivity settings = open(InfoSettingActivity.class, shadowOf(info.get()).getNextStartedActivity());
        settings.findViewById(R.id.tv_delete).performClick();
        await(settings::isFinishing);
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        synchronized (store) {
            // Deleting removes the friendship in both directions.
            assertFalse(friendsOf(a).contains(b.getString("id")) || friendsOf(b).contains(a.getString("id")));
        }
        info.pause().stop().restart().start().resume();                     // back on the profile
        // After the lifecycle round trip, the profile must show B as a non-friend again.
        await(() -> info.get().findViewById(R.id.tv_add_friend).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, info.get().findViewById(R.id.ll_friended).getVisibility());
    }

    @Test
    public void j66ReportAUserWithEvidence() throws Exception {
        JSONObject a = TestServer.loginAs(app, "13914006601"), b = user("13914006602", "王二");
        befriend(a, b);
        InfoSettingActivity settings = settings(b, 0);
        settings.findViewById(R.id.tv_report).performClick();
        Intent open = shadowOf(settings).getNextStartedActivity();
        assertEquals(b.getString("id"), open.getStringExtra("user_id"));
        ReportActivity report = open(ReportActivity.class, open);

        report.findViewById(R.id.tv_commit).performClick();                   // no text
        assertEquals("请输入举报内容", ShadowToast.getTextOfLatestToast());
        ((EditText) report.findViewById(R.id.et_content)).setText("冒充客服骗钱");
        report.findViewById(R.id.tv_commit).performClick();
        assertEquals("请上传最少一张证据图片", ShadowToast.getTextOfLatestToast());
        // The counter shows the entered text's six characters against a limit of 500.
        assertEquals("6/500", text(report, R.id.tv_content_length));

        RecyclerView pics = report.findViewById(R.id.recyclerView);
        // Row 0 of the picture list is the empty slot, and tapping it opens the source choice
        // sheet.
        row(pics, 0).findViewById(R.id.pic).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        findByText(sheet.getWindow().getDecorView(), "从相册选择").performClick();
        // A real 8×8 JPEG file is written so the screen gets a readable path for the chosen image.
        File evidence = File.createTempFile("evidence", ".jpg");
        try (FileOutputStream out = new FileOutputStream(evidence)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Answers the picker started for a result with a list of one path under select_result, as
        // the gallery would.
        shadowOf(report).receiveResult(shadowOf(report).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Arrays.asList(evidence.getPath()))));
        // One picture is chosen out of at most three.
        assertEquals("1/3", text(report, R.id.pic_count));

        report.findViewById(R.id.tv_commit).performClick();
        await(report::isFinishing);
        synchronized (store) {
            JSONObject saved = store.userReports.get(store.userReports.size() - 1);
            assertEquals(a.getString("id"), saved.getString("reporter_id"));
            assertEquals(b.getString("id"), saved.getString("user_id"));
            assertEquals("冒充客服骗钱", saved.getString("description"));
            assertEquals(1, saved.getJSONArray("images").size());
        }
    }

    @Test
    public void j67BlacklistSearchAndUnblock() throws Exception {
        JSONObject a = TestServer.loginAs(app, "13914006701"), qian = user("13914006702", "钱多多"), bob = user("13914006703", "Bob");
        befriend(a, qian);
        synchronized (store) {
            // Both users are blacklisted directly in the store. qian stays a friend as well, so
            // removal from the blacklist can be told apart from unfriending.
            store.blacklist.computeIfAbsent(a.getString("id"), k -> new java.util.LinkedHashSet<>())
                    .addAll(Arrays.asList(qian.getString("id"), bob.getString("id")));
        }
        ActivityController<BlackListActivity> screen = Robolectric.buildActivity(BlackListActivity.class,
                new Intent().putExtra("activityTitle", "黑名单")).setup();
        RecyclerView list = screen.get().findViewById(R.id.recyclerView);
        // The expected order puts the Latin name before the Chinese one.
        await(() -> names(list).equals(Arrays.asList("Bob", "钱多多")));
        EditText search = screen.get().findViewById(R.id.search);
        search.setText("钱");
        await(() -> names(list).equals(Arrays.asList("钱多多")));
        row(list, 0).findViewById(R.id.user).performClick();

        BlackListUserDetailActivity detail = open(BlackListUserDetailActivity.class, shadowOf(screen.get()).getNextStartedActivity());
        await(() -> "钱多多".equals(text(detail, R.id.user_name_tv)));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.report).getVisibility());
        detail.findViewById(R.id.delete_btn).performClick();
        await(detail::isFinishing);
        assertEquals("已成功移除黑名单", ShadowToast.getTextOfLatestToast());
        // The detail screen finishes only after the server removed qian from the blacklist, so the
        // store can be read without waiting.
        assertFalse(blocked(a, qian));

        // The search is cleared, and the pause and resume reload the list, so it shows the
        // remaining blacklist unfiltered.
        search.setText("");
        screen.pause().resume();
        await(() -> names(list).equals(Arrays.asList("Bob")));
    }

    // ---- helpers

    private JSONObject user(String mobile, String nickname) {
        // Reuses the user with this mobile if one exists and only overwrites the nickname, so a
        // repeated mobile gives no duplicate user.
        synchronized (store) {
            JSONObject u = store.userByMobile(mobile);
            u = u == null ? store.addUser(mobile, "123456") : u;
            u.put("nickname", nickname);
            return u;
        }
    }

    /**
     * Friendship is stored as two sets, one per user, and both must hold the other's id.
     */
    private void befriend(JSONObject a, JSONObject b) {
        synchronized (store) {
            friendsOf(a).add(b.getString("id"));
            friendsOf(b).add(a.getString("id"));
        }
    }

    private Set<String> friendsOf(JSONObject u) {
        // Creates an empty set for a user with no friends yet. Callers hold the store's monitor,
        // as this method does not lock it.
        return store.friends.computeIfAbsent(u.getString("id"), k -> new java.util.LinkedHashSet<>());
    }

    private boolean blocked(JSONObject owner, JSONObject u) {
        synchronized (store) {
            // A user with no blacklist entry has no set, which counts as not blocked.
            Set<String> set = store.blacklist.get(owner.getString("id"));
            return set != null && set.contains(u.getString("id"));
        }
    }

    /** A pending request as ADD_FRIEND keeps it. */
    private void request(JSONObject from, JSONObject to, String content) {
        // Stores the request with status 0 and a fresh id from the store, with no server call. The
        // receiver sees it the next time its page loads.
        synchronized (store) {
            JSONObject m = new JSONObject();
            m.put("message_id", store.nextId());
            m.put("user_id", from.getString("id"));
            m.put("to_id", to.getString("id"));
            m.put("content", content);
            m.put("status", 0);
            store.friendRequests.add(m);
        }
    }

    private android.content.SharedPreferences prefs() {
        // The app's preference file, opened with mode 0, which is Context.MODE_PRIVATE.
        return app.getSharedPreferences("vientianespace", 0);
    }

    /** The main screen on the home page, then the given tab tapped. */
    private MainActivity main(int tab) {
        // The extra selects the home page (index 0) before the tab is tapped, so every test starts
        // from the same page.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("fragmentTabHost4Main", 0)).setup().get();
        main.findViewById(tab).performClick();
        return main;
    }

    private Fragment page(MainActivity main) {
        // The tapped tab's page is the first fragment not hidden. With no such fragment the test
        // fails.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (!f.isHidden()) {
                return f;
            }
        }
        throw new AssertionError("no page shown");
    }

    private <T extends Activity> T open(Class<T> cls, Intent intent) {
        // Checks that the intent targets the expected class before building it, so a wrong
        // navigation fails here rather than as a cast error.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private AddFriendCheckActivity openRequest(MainActivity main, ViewGroup rows, String label) throws Exception {
        findByText(rows, label).performClick();
        AddFriendCheckActivity check = open(AddFriendCheckActivity.class, shadowOf(main).getNextStartedActivity());
        // The nickname is filled from the server. The length check is needed because an empty
        // nickname is a prefix of any label and would pass at once.
        await(() -> label.startsWith(text(check, R.id.nickname)) && text(check, R.id.nickname).length() > 0);
        return check;
    }

    private FriendInfoActivity profile(JSONObject u) throws Exception {
        FriendInfoActivity info = Robolectric.buildActivity(FriendInfoActivity.class,
                new Intent().putExtra("user_id", u.getString("id"))).setup().get();
        // Waits until the profile shows this user's nickname, that is, until the profile request
        // has answered.
        await(() -> u.getString("nickname").equals(text(info, R.id.user_name_tv)));
        return info;
    }

    private InfoSettingActivity settings(JSONObject u, int isBlack) {
        return Robolectric.buildActivity(InfoSettingActivity.class,
                new Intent().putExtra("user_id", u.getString("id")).putExtra("is_black", isBlack)).setup().get();
    }

    /** Opens the chat client as login does, then the chat screen with the given extra. */
    private ChatActivity chat(JSONObject me, String key, String value) throws Exception {
        // The chat client must be open for this user before the chat screen is built, or it would
        // have no client to send or read with.
        openChatClient(me);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra(key, value)).setup().get();
        // Waits for the fragment's message list to exist, then idles once more so the work it
        // posted has run.
        TestServer.await(() -> messages(chat) != null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return chat;
    }

    private void openChatClient(JSONObject me) {
        // The callback does nothing; the idle that follows runs the work the open call posted to
        // the main looper.
        LCChatKit.getInstance().open(me.getString("id"), new AVIMClientCallback() {
            @Override
            public void done(AVIMClient client, AVIMException e) {
            }
        });
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private View chatFragmentView(ChatActivity chat) {
        return chat.getSupportFragmentManager().findFragmentById(R.id.fragment_chat).getView();
    }

    private ListView messages(ChatActivity chat) {
        return (ListView) ((ViewGroup) chatFragmentView(chat)).getChildAt(0);
    }

    /**
     * Unwraps the inner support RecyclerView and forces a 480×2000 px measure and layout, so rows
     * exist as child views without a window. Rows beyond 2000 px are not created.
     */
    private static android.support.v7.widget.RecyclerView rv(RecyclerView list) {
        android.support.v7.widget.RecyclerView rv = list.getRecyclerView();
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 2000);
        return rv;
    }

    private static View row(RecyclerView list, int i) {
        return rv(list).getChildAt(i);
    }

    /**
     * Reads tv_name of each laid-out row in screen order.
     */
    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        android.support.v7.widget.RecyclerView rv = rv(list);
        for (int i = 0; i < rv.getChildCount(); i++) {
            names.add(text(rv.getChildAt(i).findViewById(R.id.tv_name)));
        }
        return names;
    }

    /**
     * Only rows showing their catalog view count, and those are the first rows of each letter
     * group.
     */
    private static List<String> headers(RecyclerView list) {
        List<String> headers = new ArrayList<>();
        android.support.v7.widget.RecyclerView rv = rv(list);
        for (int i = 0; i < rv.getChildCount(); i++) {
            View catalog = rv.getChildAt(i).findViewById(R.id.catalog);
            if (catalog.getVisibility() == View.VISIBLE) {
                headers.add(text(catalog));
            }
        }
        return headers;
    }

    /**
     * findViewsWithText matches text that contains the label, so the assert checks that the first
     * match is exact. With no match at all, get(0) throws.
     */
    private static View findByText(View root, String label) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        assertEquals(label, text(found.get(0)));
        return found.get(0);
    }

    /**
     * Throws ClassCastException if the view is not a TextView.
     */
    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private static String text(Activity a, int id) {
        return text(a.findViewById(id));
    }
}
