/*
 * Drives the app's start and main screens under Robolectric against the TestServer store. It
 * covers the flash screen's version and network checks, choosing MainActivity's page by extra and
 * by an RxBus event, and the publish menu. It also covers the message page, fed by seeded friend
 * requests and a chat conversation, and the image browser. Helpers build activities through
 * setup(), wait with TestServer.await for labels and starts that follow server replies, and use
 * shadowOf(...).idle() to run work queued on the main looper. Tests that change the store's
 * advertised version rely on the @After reset.
 */
package com.ralrarix.android.VientianeSpace.app.Main.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;
import com.milanix.android.asukaandroid.rxbus.RxBus;
import com.ralrarix.android.VientianeSpace.Entity.RxMainTabBean;
import com.ralrarix.android.VientianeSpace.R;
import com.ralrarix.android.VientianeSpace.TestServer;
import com.ralrarix.android.VientianeSpace.app.Friend.UI.AddFriendCheckActivity;
import com.ralrarix.android.VientianeSpace.app.Friend.UI.ChatActivity;
import com.ralrarix.android.VientianeSpace.app.Main.Fragment.Fragment4;
import com.ralrarix.android.VientianeSpace.app.Main.Popwindow.AddPopwindow;
import com.ralrarix.android.VientianeSpace.app.Main.Popwindow.DescribePopWindow;
import com.ralrarix.android.VientianeSpace.app.Message.MessageFragment;
import com.ralrarix.android.VientianeSpace.app.Message.TaskMessageActivity;
import com.ralrarix.android.VientianeSpace.app.Photo.UI.ImageBrowserActivity;
import com.ralrarix.android.VientianeSpace.app.UserCenter.UI.FlashActivity;
import com.ralrarix.android.VientianeSpace.app.UserCenter.UI.LoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import backend.Store;
import cn.leancloud.chatkit.LCChatKit;
import cn.leancloud.chatkit.utils.LCIMConstants;

@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
    /**
     * Robolectric's application context, used for intents, system services and logins.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The server's data: tests seed it and read back what the app sent.
     */
    private final Store store = TestServer.get().store;

    /**
     * Puts the advertised Android version back after every test, so a version set by one test
     * cannot bring up an update dialog in another test that launches the flash screen.
     */
    @After
    public void noNewerVersion() {
        store.setAndroidVersion(0, 0, "", "");
    }

    /**
     * Starts the flash screen as the launcher would, with ACTION_MAIN, and runs it through create,
     * start and resume.
     */
    private FlashActivity launch() {
        return Robolectric.buildActivity(FlashActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
    }

    /**
     * Waits with peek, which leaves the intent queued, then takes it with getNextStartedActivity
     * and returns its class name; a later call only sees activities started after this one.
     */
    private static String started(android.app.Activity from) throws Exception {
        TestServer.await(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Opens MainActivity with the page index in the fragmentTabHost4Main extra; the tests below
     * check that 3 shows Fragment4 and 2 shows MessageFragment.
     */
    private MainActivity main(int page) {
        return Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra("fragmentTabHost4Main", page)).setup().get();
    }

    /**
     * Polls until the view shows exactly the expected text, for labels filled in by a server
     * reply, and returns the view for further checks.
     */
    private static TextView text(TextView view, String expected) throws Exception {
        TestServer.await(() -> expected.equals(view.getText().toString()));
        return view;
    }

    @Test
    public void launchWithoutNewerVersionOpensMain() throws Exception {
        FlashActivity flash = launch();
        // Same wait as started(), written out because this test also needs the intent's
        // activityTitle extra.
        TestServer.await(() -> shadowOf(flash).peekNextStartedActivity() != null);
        Intent next = shadowOf(flash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("首页", next.getStringExtra("activityTitle"));
    }

    @Test
    public void newerVersionAsksAndIgnoreGoesOn() throws Exception {
        // With these values the flash screen shows the update dialog with an ignore button, and
        // ignoring it goes on to MainActivity.
        store.setAndroidVersion(2, 0, "1.1.0", "http://127.0.0.1/app.apk");
        FlashActivity flash = launch();
        TestServer.await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("当前最新版本为1.1.0", ((TextView) dialog.findViewById(R.id.tv_app_version)).getText().toString());
        dialog.findViewById(R.id.btn_ignore).performClick();
        assertEquals(MainActivity.class.getName(), started(flash));
    }

    @Test
    public void forcedUpdateOffersOnlyUpdate() throws Exception {
        // Only the second value differs from the previous test, 1 instead of 0, and with it the
        // dialog has no ignore button and the flash screen starts nothing.
        store.setAndroidVersion(2, 1, "1.1.0", "http://127.0.0.1/app.apk");
        FlashActivity flash = launch();
        TestServer.await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing() && dialog.findViewById(R.id.btn_update).isShown());
        // assertNull on the whole button shows it is absent from the dialog's layout, not merely
        // hidden.
        assertNull(dialog.findViewById(R.id.btn_ignore));
        assertNull(shadowOf(flash).getNextStartedActivity());
    }

    @Test
    public void noNetworkWarnsAndTapRetries() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored later in the test.
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network the toast is checked right after setup without any wait, so the
        // check runs during launch itself.
        shadowOf(cm).setActiveNetworkInfo(null);
        FlashActivity flash = launch();
        assertEquals("请检查网络连接", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(flash).getNextStartedActivity());
        shadowOf(cm).setActiveNetworkInfo(network);
        // A tap on the screen's root layout repeats the launch steps; with the network restored,
        // MainActivity starts.
        flash.findViewById(R.id.linMain).performClick();
        assertEquals(MainActivity.class.getName(), started(flash));
    }

    @Test
    public void extraAndRxBusChooseThePage() throws Exception {
        // loginAs returns the user record, whose nickname must then appear on the page opened
        // below.
        JSONObject me = TestServer.loginAs(app, "13700000701");
        MainActivity main = main(3);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof Fragment4);
        text((TextView) main.findViewById(R.id.user_name_tv), me.getString("nickname"));
        RxMainTabBean tab = RxMainTabBean.instance();
        // Posting the shared tab bean with 2 switches the already open activity to the message
        // page.
        tab.fragmentTabHost4Main = 2;
        RxBus.getDefault().post(tab);
        // The event's handling is queued on the main looper and must run before the fragment and
        // title are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof MessageFragment);
        assertEquals("消息", main.getToolBar().getTitle().toString());
        // This user has no conversations, so the unread label reads zero.
        text((TextView) main.findViewById(R.id.unread_count), "未读消息 0");
    }

    @Test
    public void introOnFirstRunAndPlusOpensPublishMenu() {
        // This test logs no one in.
        MainActivity main = main(2);
        // The intro popup appears only after the work queued during setup has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() instanceof DescribePopWindow);
        main.findViewById(R.id.tab_add).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu instanceof AddPopwindow && menu.isShowing());
        menu.getContentView().findViewById(R.id.item_task).performClick();
        // With no logged-in user the task entry starts LoginActivity instead of a publish screen.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void messagesListRequestsAndChats() throws Exception {
        JSONObject me = TestServer.loginAs(app, "13700000702");
        String other;
        // Seeding holds the store's lock, as every store access in these tests does.
        synchronized (store) {
            // The other user, who sends both the friend request and the chat message.
            other = store.addUser("13700000703", "123456").getString("id");
            JSONObject request = new JSONObject();
            request.put("message_id", store.nextId());
            request.put("user_id", other);
            request.put("to_id", me.getString("id"));
            request.put("content", "一起旅行吧");
            request.put("status", 0);
            store.friendRequests.add(request);
        }
        // The chat client must be open for the logged-in user before a conversation can be
        // created; the callback ignores the result.
        LCChatKit.getInstance().open(me.getString("id"), new AVIMClientCallback() {
            @Override
            public void done(AVIMClient client, AVIMException e) {
            }
        });
        // One-element array so the anonymous callback can hand the conversation id back to the
        // test.
        final String[] chat = new String[1];
        LCChatKit.getInstance().getClient().createConversation(Collections.singletonList(other), "旅行群", null, false, true,
                new AVIMConversationCreatedCallback() {
                    @Override
                    public void done(AVIMConversation conversation, AVIMException e) {
                        chat[0] = conversation.getConversationId();
                        // This message is what makes the unread label below read 1.
                        conversation.sendMessage(new AVIMMessage(other, "出发了吗"));
                    }
                });
        // Runs the chat callbacks queued on the main looper, so chat[0] is set before MainActivity
        // opens.
        shadowOf(Looper.getMainLooper()).idle();

        MainActivity main = main(2);
        text((TextView) main.findViewById(R.id.unread_count), "未读消息 1");
        ViewGroup requests = (ViewGroup) main.findViewById(R.id.friend_requests);
        TestServer.await(() -> requests.getChildCount() == 1);
        // The row joins the sender's display name and the request content.
        assertEquals("用户0703：一起旅行吧", ((TextView) requests.getChildAt(0)).getText().toString());
        requests.getChildAt(0).performClick();
        Intent check = shadowOf(main).getNextStartedActivity();
        assertEquals(AddFriendCheckActivity.class.getName(), check.getComponent().getClassName());
        assertEquals(other, check.getStringExtra("user_id"));
        assertEquals("一起旅行吧", check.getStringExtra("content"));
        // The id extra is the message_id of the request seeded above, which is the last one in the
        // list.
        assertEquals(store.friendRequests.get(store.friendRequests.size() - 1).getString("message_id"), check.getStringExtra("id"));

        // The first conversation row is the group created above, shown by its name.
        TextView first = (TextView) ((ViewGroup) main.findViewById(R.id.conversations)).getChildAt(0);
        assertEquals("旅行群", first.getText().toString());
        first.performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(chat[0], open.getStringExtra(LCIMConstants.CONVERSATION_ID));
        main.findViewById(R.id.task_message).performClick();
        assertEquals(TaskMessageActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void imageBrowserShowsTheGivenImagesAndSwipes() {
        // Three image paths with position 1, so the browser opens on the second image.
        Intent intent = new Intent(app, ImageBrowserActivity.class).putExtra("image_type", "image_album")
                .putExtra("images", new ArrayList<>(Arrays.asList("/sdcard/a.jpg", "/sdcard/b.jpg", "/sdcard/c.jpg"))).putExtra("position", 1);
        ImageBrowserActivity browser = Robolectric.buildActivity(ImageBrowserActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) browser.findViewById(R.id.pager);
        TextView index = (TextView) browser.findViewById(R.id.index);
        assertEquals(3, pager.getAdapter().getCount());
        // The label is one-based: index 1 of 3 shows 2/3, and moving the pager to index 2 shows
        // 3/3.
        assertEquals("2/3", index.getText().toString());
        pager.setCurrentItem(2);
        assertEquals("3/3", index.getText().toString());
    }
}
