/*
 * Robolectric tests that drive the app's topic screens against an in-process test server, then
 * check both the screens and the server's store. Each test seeds topics and replies through server
 * calls made as users keyed by mobile number, opens activities with Robolectric, clicks or drags
 * views, and waits until the UI and the store agree. The one piece of state shared between a test
 * and its teardown is `main`, the MainActivity controller opened by openFeed. The helpers lay
 * views out at a fixed 480x4000 size so RecyclerView rows exist and touch drags reach the refresh
 * layout, and every store read is wrapped in db so it runs under the store's lock.
 */
package com.ralrarix.android.VientianeSpace.app.Topic.UI;

import static com.ralrarix.android.VientianeSpace.TestServer.await;
import static com.ralrarix.android.VientianeSpace.TestServer.loginAs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.luck.picture.lib.config.PictureConfig;
import com.milanix.android.asukaandroid.comm.RefreshSender;
import com.milanix.android.asukaandroid.rxbus.RxBus;
import com.milanix.android.asukaandroid.rxbus.RxBusBaseMessage;
import com.luck.picture.lib.entity.LocalMedia;
import com.ralrarix.android.VientianeSpace.R;
import com.ralrarix.android.VientianeSpace.TestServer;
import com.ralrarix.android.VientianeSpace.app.Friend.UI.FriendInfoActivity;
import com.ralrarix.android.VientianeSpace.app.Main.UI.MainActivity;
import com.ralrarix.android.VientianeSpace.app.Setting.UI.ReportTopicActivity;
import com.ralrarix.android.VientianeSpace.app.Setting.UI.ReportTypeActivity;
import com.ralrarix.android.VientianeSpace.app.Task.UI.SearchAddressActivity;
import com.ralrarix.android.VientianeSpace.app.Topic.Fragment.Fragment_Complain;
import com.ralrarix.android.VientianeSpace.app.Topic.Fragment.GiftDialogFragment;
import com.ralrarix.android.VientianeSpace.app.UserCenter.UI.LoginActivity;
import com.ralrarix.android.VientianeSpace.app.adapter.TopicAdapter;
import com.ralrarix.android.VientianeSpace.http.HttpUrls;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class TopicJobsTest {
    /**
     * Serves as the context for intents and for loginAs in every test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set only by openFeed, so it stays null in tests that never open the feed; closeMain checks
     * for that.
     */
    private ActivityController<MainActivity> main;

    @After
    public void closeMain() {
        // Clears the fixed location that the posting test gives LocationClient, so it does not
        // carry into other tests.
        LocationClient.setLocation(null);
        if (main != null) {
            // Runs the teardown lifecycle in order: pause, then stop, then destroy.
            main.pause().stop().destroy();
        }
    }

    @Test
    public void feedRefreshesAndLoadsTheNextPage() throws Exception {
        // Seeds twelve topics from one author. With ten rows per page, the first page newest-first
        // is "feed 11" down to "feed 2".
        for (int i = 0; i < 12; i++) {
            teaseOf("13910270001", "feed " + i);
        }
        // Counts every topic in the store, not only these twelve, so the expected size after the
        // second page is capped at 20, two pages of ten.
        int total = db(() -> TestServer.get().store.teases.size());
        TopicAdapter feed = openFeed();
        await(() -> feed.getData().size() == 10 && "feed 11".equals(feed.getData().get(0).tease_text));

        // A negative dy is an upward pull, which asks the refresh layout for the next page.
        drag(feedView().findViewById(R.id.smart_refresh_layout), -600);
        await(() -> feed.getData().size() == Math.min(20, total));
        // Index 10 is the first row of page two. Page one ends at "feed 2", so the next older
        // topic is "feed 1".
        assertEquals("feed 1", feed.getData().get(10).tease_text);
    }

    @Test
    public void feedReloadAfterAPostShowsEachTopicOnce() throws Exception {
        teaseOf("13910270011", "reload once");
        TopicAdapter feed = openFeed();
        // Child 1 of the refresh layout is treated as the spinner; openFeed's downward pull made
        // it visible.
        View spinner = ((ViewGroup) feedView().findViewById(R.id.smart_refresh_layout)).getChildAt(1);
        await(() -> spinner.getVisibility() == View.GONE);                    // the pull's refresh has answered
        // Uses a one-element array so the anonymous observer can change a value captured from this
        // method.
        int[] answers = {0};
        // Counts both full changes and range insertions, since a page-1 answer may reach the
        // adapter either way.
        feed.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                answers[0]++;
            }

            @Override
            public void onItemRangeInserted(int start, int count) {
                answers[0]++;
            }
        });
        RxBus.getDefault().post(new RxBusBaseMessage(1, null));               // as after posting a topic
        // Moves the main looper's clock ahead 300 ms so delayed work scheduled by the message also
        // runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));     // its request, then its auto refresh's
        await(() -> answers[0] == 2);                                         // both page-1 answers
        // The count of distinct ids equals the list size only when no topic id appears twice in
        // the feed.
        assertEquals(feed.getData().size(), feed.getData().stream().map(t -> t.id).distinct().count());
    }

    @Test
    public void likeAndDissOfAFeedRowExcludeEachOther() throws Exception {
        // Another user seeds the topic, so the signed-in user is a plain reader and not its
        // author.
        String id = teaseOf("13910280001", "like me");
        String me = loginAs(app, "13910280002").getString("id");
        TopicAdapter feed = openFeed();
        await(() -> feed.getData().size() > 0 && id.equals(feed.getData().get(0).id));

        // Like first, then diss, on the same row. The diss must undo the like.
        row(feedList(), 0).findViewById(R.id.icon_zan).performClick();
        await(() -> feed.getData().get(0).like_num == 1 && feed.getData().get(0).is_like);
        row(feedList(), 0).findViewById(R.id.icon_cai).performClick();
        await(() -> feed.getData().get(0).diss_num == 1);
        assertEquals(0, feed.getData().get(0).like_num);
        assertFalse(feed.getData().get(0).is_like);
        // The store records votes as id arrays. After the diss, likers is empty and this user is
        // the first disser.
        JSONObject tease = db(() -> TestServer.get().store.teases.get(id));
        assertTrue(tease.getJSONArray("likers").isEmpty());
        assertEquals(me, tease.getJSONArray("dissers").getString(0));
    }

    @Test
    public void giftIsPaidFromTheWallet() throws Exception {
        String author = db(() -> user("13910290001").getString("id"));
        String id = teaseOf("13910290001", "gift me");
        JSONObject me = loginAs(app, "13910290002");
        // Sets the balance on the same user object that loginAs returned; the check at the end
        // reads that object again.
        db(() -> me.put("account_amt", "10.00"));
        TopicListActivity list = topics(author);
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        // The author has only this one topic, so their list holds exactly one row.
        await(() -> rows.getAdapter().getItemCount() == 1);

        row(rows, 0).findViewById(R.id.tv_gift_send).performClick();
        // Idles the looper so the gift dialog fragment is committed and has a view.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        GiftDialogFragment gift = null;
        // Keeps the last GiftDialogFragment among the fragments and ignores every other fragment.
        for (Fragment f : list.getSupportFragmentManager().getFragments()) {
            gift = f instanceof GiftDialogFragment ? (GiftDialogFragment) f : gift;
        }
        View sheet = gift.getView();
        // Lays out the dialog sheet so its gift buttons and payment list have sized children to
        // click.
        layout(sheet);
        sheet.findViewById(R.id.sure).performClick();
        // Confirming with no gift chosen is refused with a toast and does not move to payment.
        assertEquals("请选择礼物", ShadowToast.getTextOfLatestToast());
        sheet.findViewById(R.id.iv_gift_heart).performClick();
        sheet.findViewById(R.id.sure).performClick();
        TextView pay = sheet.findViewById(R.id.pay);
        await(() -> "确认支付￥1.00元".equals(pay.getText().toString()));

        com.milanix.android.asukaandroid.widget.recycleView.RecyclerView ways = sheet.findViewById(R.id.recyclerView);
        // Picks the third payment row at index 2, then pays. The balance goes from 10.00 by the
        // shown price of 1.00 to 9.00.
        row(ways.getRecyclerView(), 2).performClick();
        pay.performClick();
        await(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, (int) db(() -> TestServer.get().store.teases.get(id).getIntValue("flower_num")));
        assertEquals("9.00", db(() -> me.getString("account_amt")));
        // Opens the author's profile to check that the gift count and topic count reflect the
        // server.
        FriendInfoActivity profile = Robolectric.buildActivity(FriendInfoActivity.class, new Intent().putExtra("user_id", author)).setup().get();
        await(() -> "1".equals(text(profile, R.id.gift_num_tv)));             // the author's counts: one gift, one topic
        assertEquals("1", text(profile, R.id.released_complaints_num_tv));
    }

    @Test
    public void dismissedGiftDialogStopsListening() throws Exception {
        String author = db(() -> user("13910290011").getString("id"));
        teaseOf("13910290011", "no gift");
        loginAs(app, "13910290012");
        ActivityController<TopicListActivity> screen = Robolectric.buildActivity(TopicListActivity.class,
                new Intent(app, TopicListActivity.class).putExtra("user_id", author)).setup();
        TopicListActivity list = screen.get();
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        await(() -> rows.getAdapter().getItemCount() == 1);
        // Records how many observers RefreshSender has before the dialog is opened.
        int listening = RefreshSender.getInstances().countObservers();

        row(rows, 0).findViewById(R.id.tv_gift_send).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : list.getSupportFragmentManager().getFragments()) {
            if (f instanceof GiftDialogFragment) {
                // Clicks cancel on each gift dialog found, which dismisses it without paying.
                f.getView().findViewById(R.id.cancel).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        int after = RefreshSender.getInstances().countObservers();
        // Teardown runs before the assertion, so the screen is destroyed even when the counts
        // differ.
        screen.pause().stop().destroy();                                      // else it answers later tests' gift messages
        // Equal counts mean dismissing the dialog removed every observer it had added.
        assertEquals(listening, after);
    }

    @Test
    public void detailRepliesLikesAndDeletesAndUpdatesTheFeed() throws Exception {
        // Signs in as the author, so the delete buttons for the topic and its reply belong to this
        // user.
        loginAs(app, "13910300001");
        String id = teaseOf("13910300001", "my topic");
        TopicAdapter feed = openFeed();
        await(() -> feed.getData().size() > 0 && id.equals(feed.getData().get(0).id));
        row(feedList(), 0).performClick();
        Intent open = shadowOf(main.get()).getNextStartedActivity();
        // Checks the topic id and the row position together as one string, for example "<id>/0".
        assertEquals(id + "/0", open.getStringExtra("id") + "/" + open.getIntExtra("position", -1));

        // Builds the detail screen from the exact intent the feed row started.
        TopicDetailActivity detail = Robolectric.buildActivity(TopicDetailActivity.class, open).setup().get();
        await(() -> "my topic".equals(text(detail, R.id.content)));
        detail.findViewById(R.id.btn_send).performClick();
        // An empty reply is refused with a toast before any request is sent.
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
        ((EditText) detail.findViewById(R.id.et_reply)).setText("first!");
        detail.findViewById(R.id.btn_send).performClick();
        // The feed row's comment count changes while the detail screen is open, without a reload
        // of the feed.
        await(() -> feed.getData().get(0).comment_num == 1);
        assertEquals("first!", feed.getData().get(0).comment.get(0).content);

        RecyclerView replies = detail.findViewById(R.id.recycler_view);
        row(replies, 0).findViewById(R.id.icon_like).performClick();
        // Re-reads row 0 each time, because liking may rebind the row.
        await(() -> "1".equals(((TextView) row(replies, 0).findViewById(R.id.like_num)).getText().toString()));
        row(replies, 0).findViewById(R.id.tv_delete).performClick();
        await(() -> feed.getData().get(0).comment_num == 0 && feed.getData().get(0).comment.isEmpty());
        // Deleting the reply removes it from the store as well as from the feed row.
        assertEquals(0, (int) db(() -> countComments(id)));

        // Deleting the whole topic finishes the detail screen and removes the topic from the
        // store.
        detail.findViewById(R.id.tv_delete).performClick();
        await(detail::isFinishing);
        assertFalse(db(() -> TestServer.get().store.teases.containsKey(id)));
    }

    @Test
    public void postATopicWithTextPictureAndPlaceFromThePlusMenu() throws Exception {
        loginAs(app, "13910310001");
        TopicAdapter feed = openFeed();
        main.get().findViewById(R.id.tab_add).performClick();
        // The plus tab opens a popup, and its item_tucao entry starts AddTopicActivity.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.item_tucao).performClick();
        AddTopicActivity add = Robolectric.buildActivity(AddTopicActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup().get();
        add.findViewById(R.id.commit).performClick();
        // Committing with no text is refused with a toast.
        assertEquals("请输入吐槽内容", ShadowToast.getTextOfLatestToast());

        ((EditText) add.findViewById(R.id.et_content)).setText("hello topic");
        File png = new File(app.getCacheDir(), "pic.png");
        // Writes a real 40x30 PNG, so the width stored on the server thumbnail can be checked as
        // 40.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        // Row 0 of the picture grid starts the picker for a result; the picked file is fed back
        // under PictureConfig's selection key.
        row(add.findViewById(R.id.recyclerView), 0).performClick();
        ArrayList<LocalMedia> picked = new ArrayList<>();
        picked.add(new LocalMedia(png.getPath(), "image/png"));
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra(PictureConfig.EXTRA_RESULT_SELECTION, picked));

        // Gives LocationClient a fixed location; closeMain clears it again.
        LocationClient.setLocation(new BDLocation("北京市", "北京市", "131", 39.9087, 116.4039, "在天安门广场附近"));
        add.findViewById(R.id.tv_position).performClick();
        SearchAddressActivity search = Robolectric.buildActivity(SearchAddressActivity.class, shadowOf(add).getNextStartedActivity()).setup().get();
        await(() -> text(search, R.id.tv_address_loc).endsWith("天安门广场"));
        search.findViewById(R.id.tv_address_loc).performClick();
        // Picking the located address returns only the place name to the add screen.
        assertEquals("天安门广场", text(add, R.id.tv_position));

        add.findViewById(R.id.commit).performClick();
        await(add::isFinishing);
        // Takes the newest topic as the last value the store's map yields in iteration order.
        JSONObject tease = db(() -> new ArrayList<>(TestServer.get().store.teases.values()).get(TestServer.get().store.teases.size() - 1));
        assertEquals("hello topic", tease.getString("tease_text"));
        assertEquals("北京市", tease.getString("city_position"));
        assertEquals(40, tease.getJSONArray("tease_image_thumb").getJSONObject(0).getIntValue("width"));
        // After posting, the feed refreshes and shows the new topic first.
        await(() -> feed.getData().size() > 0 && "hello topic".equals(feed.getData().get(0).tease_text));
    }

    @Test
    public void myTopicsAndAnotherUsersTopics() throws Exception {
        loginAs(app, "13910320001");
        String id = teaseOf("13910320001", "mine");
        String other = db(() -> user("13910320002").getString("id"));
        teaseOf("13910320002", "theirs");

        // A null user id adds no extra, which opens the signed-in user's own topics.
        TopicListActivity mine = topics(null);
        RecyclerView rows = mine.findViewById(R.id.recycler_view);
        await(() -> rows.getAdapter().getItemCount() == 1);
        assertEquals("mine", text(row(rows, 0), R.id.content));
        row(rows, 0).findViewById(R.id.head).performClick();
        // On one's own topic, tapping the avatar opens that topic by id.
        assertEquals(id, shadowOf(mine).getNextStartedActivity().getStringExtra("id"));

        TopicListActivity theirs = topics(other);
        RecyclerView their = theirs.findViewById(R.id.recycler_view);
        await(() -> their.getAdapter().getItemCount() == 1);
        assertEquals("theirs", text(row(their, 0), R.id.content));
        row(their, 0).findViewById(R.id.head).performClick();
        Intent friend = shadowOf(theirs).getNextStartedActivity();
        // On another user's topic, tapping the avatar opens their profile instead.
        assertEquals(FriendInfoActivity.class.getName(), friend.getComponent().getClassName());
        assertEquals(other, friend.getStringExtra("user_id"));
    }

    @Test
    public void myTopicsWarnAndStopTheSpinnerWhenTheNetworkFails() throws Exception {
        String url = HttpUrls.MY_TOPIC;
        // Points the static URL at port 1 on loopback so the request fails to connect.
        HttpUrls.MY_TOPIC = "http://127.0.0.1:1/api/mine_publish_tease";
        try {
            TopicListActivity mine = topics(null);
            await(() -> "网络错误!".equals(ShadowToast.getTextOfLatestToast()));
            ViewGroup refresh = mine.findViewById(R.id.smart_refresh_layout);
            // Pulling down shows the spinner again, and the failed reload must still hide it.
            drag(refresh, 600);
            View spinner = refresh.getChildAt(1);
            assertEquals(View.VISIBLE, spinner.getVisibility());
            await(() -> spinner.getVisibility() == View.GONE);
        } finally {
            // Restores the static URL, which later tests read too, even when an assertion fails.
            HttpUrls.MY_TOPIC = url;
        }
    }

    @Test
    public void repliesOfATopicNewestFirst() throws Exception {
        String id = teaseOf("13910330001", "talk");
        // Two different users reply; the newer reply, "two", must come first in the list.
        call("13910330002", HttpUrls.TOPIC_REPLY, "tease_id", id, "content", "one");
        call("13910330003", HttpUrls.TOPIC_REPLY, "tease_id", id, "content", "two");
        TopicReplyActivity replies = Robolectric.buildActivity(TopicReplyActivity.class,
                new Intent(app, TopicReplyActivity.class).putExtra("id", id)).setup().get();
        RecyclerView list = ((com.milanix.android.asukaandroid.widget.listViews.tkrefreshlayout.MilanixPullRecyclerView)
                replies.findViewById(R.id.recyclerView)).getRecyclerView();
        await(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("two", text(row(list, 0), R.id.content));
    }

    @Test
    public void myRepliesListOpensTheirTopic() throws Exception {
        String id = teaseOf("13910340001", "answer me");
        loginAs(app, "13910340002");
        // Posts the reply as the same user who is signed in, so it appears in their replies list.
        call("13910340002", HttpUrls.TOPIC_REPLY, "tease_id", id, "content", "my answer");
        ReplyTopicListActivity mine = Robolectric.buildActivity(ReplyTopicListActivity.class).setup().get();
        RecyclerView list = ((com.milanix.android.asukaandroid.widget.listViews.tkrefreshlayout.MilanixPullRecyclerView)
                mine.findViewById(R.id.recyclerView)).getRecyclerView();
        await(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("my answer", text(row(list, 0), R.id.content));
        row(list, 0).performClick();
        assertEquals(id, shadowOf(mine).getNextStartedActivity().getStringExtra("id"));
    }

    @Test
    public void reportATopicFromItsDetail() throws Exception {
        String id = teaseOf("13910350001", "bad words");
        String me = loginAs(app, "13910350002").getString("id");
        TopicDetailActivity detail = Robolectric.buildActivity(TopicDetailActivity.class,
                new Intent(app, TopicDetailActivity.class).putExtra("id", id)).setup().get();
        detail.findViewById(R.id.tv_report).performClick();
        ReportTopicActivity report = Robolectric.buildActivity(ReportTopicActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        // Idles the looper before reading the toast that says no issue type is chosen.
        report.findViewById(R.id.commit).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("请选择问题类型", ShadowToast.getTextOfLatestToast());

        report.findViewById(R.id.ll_trouble_select).performClick();
        Intent pick = shadowOf(report).getNextStartedActivityForResult().intent;
        ReportTypeActivity type = Robolectric.buildActivity(ReportTypeActivity.class, pick).setup().get();
        // Picks an entry in the type screen, then hands its result code and intent back to the
        // report screen.
        type.findViewById(R.id.tv_two).performClick();
        shadowOf(report).receiveResult(pick, shadowOf(type).getResultCode(), shadowOf(type).getResultIntent());
        assertEquals("政治敏感", text(report, R.id.tv_trouble_desc));
        report.findViewById(R.id.commit).performClick();
        await(report::isFinishing);
        JSONObject saved = db(() -> TestServer.get().store.teaseReports.get(TestServer.get().store.teaseReports.size() - 1));
        // Checks type 10, the reported topic id, report type 20 and the reporter's id as one
        // joined string.
        assertEquals("10/" + id + "/20/" + me, saved.getString("type") + "/" + saved.getString("reported_id") + "/"
                + saved.getString("report_type") + "/" + saved.getString("user_id"));
    }

    @Test
    public void signedOutPostingAndReplyingOpenTheLoginScreen() throws Exception {
        String id = teaseOf("13910360001", "hello");
        // No loginAs call is made in this test, and committing text should send the user to the
        // login screen.
        AddTopicActivity add = Robolectric.buildActivity(AddTopicActivity.class).setup().get();
        ((EditText) add.findViewById(R.id.et_content)).setText("anonymous");
        add.findViewById(R.id.commit).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());

        TopicDetailActivity detail = Robolectric.buildActivity(TopicDetailActivity.class,
                new Intent(app, TopicDetailActivity.class).putExtra("id", id)).setup().get();
        await(() -> "hello".equals(text(detail, R.id.content)));
        // Liking from the detail screen likewise starts the login screen.
        detail.findViewById(R.id.icon_zan).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    // ---- helpers ----

    private TopicAdapter openFeed() throws Exception {
        // Stores the controller in `main` for teardown, waits for the first page, then pulls down
        // 600 px to start a refresh. Tests that wait for the spinner to hide depend on that pull.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        TopicAdapter feed = (TopicAdapter) feedList().getAdapter();
        await(() -> feed.getData().size() > 0);
        drag(feedView().findViewById(R.id.smart_refresh_layout), 600);
        return feed;
    }

    private View feedView() {
        // Reaches the feed fragment through its static getInstance rather than through
        // MainActivity's fragment manager.
        return Fragment_Complain.getInstance().getView();
    }

    private RecyclerView feedList() {
        return feedView().findViewById(R.id.recycler_view);
    }

    /**
     * Opens the topic list for a given user id, or with no extra for the signed-in user.
     */
    private TopicListActivity topics(String userId) {
        Intent intent = new Intent(app, TopicListActivity.class);
        if (userId != null) {
            intent.putExtra("user_id", userId);
        }
        return Robolectric.buildActivity(TopicListActivity.class, intent).setup().get();
    }

    /** A pull of dy pixels (down > 0, up < 0) on a refresh layout. */
    private static void drag(View v, int dy) {
        // Lays the view out first, so the refresh layout has a size and handles the touches.
        layout(v);
        long t = SystemClock.uptimeMillis();
        // Each pair is an action and a y value. For dy=600 the y path is 1000, 1300, 1600 and then
        // release at 1600; for dy=-600 it goes upward to 400.
        int[][] moves = {{MotionEvent.ACTION_DOWN, 1000}, {MotionEvent.ACTION_MOVE, 1000 + dy / 2},
                {MotionEvent.ACTION_MOVE, 1000 + dy}, {MotionEvent.ACTION_UP, 1000 + dy}};
        for (int[] m : moves) {
            // Every event shares down time and event time t and x=100. Each event is taken from
            // the pool and recycled after it is dispatched.
            MotionEvent e = MotionEvent.obtain(t, t, m[0], 100, m[1], 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    private static void layout(View v) {
        // Uses an exact 480 px width and a 4000 px height, so a RecyclerView binds many rows at
        // once.
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 4000);
    }

    private static View row(RecyclerView list, int position) {
        layout(list);
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // the layout call is needed before reading itemView.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Runs the read while holding the store's monitor, so it does not interleave with other code
     * that locks the same store.
     */
    private static <T> T db(Callable<T> read) throws Exception {
        Store store = TestServer.get().store;
        synchronized (store) {
            return read.call();
        }
    }

    private static int countComments(String teaseId) {
        // Takes no lock itself; callers wrap it in db.
        return (int) TestServer.get().store.teaseComments.stream().filter(c -> c.getString("tease_id").equals(teaseId)).count();
    }

    private static JSONObject user(String mobile) {
        Store store = TestServer.get().store;
        JSONObject u = store.userByMobile(mobile);
        // Gets the user with that mobile, or creates one with password "123456" on first use.
        return u == null ? store.addUser(mobile, "123456") : u;
    }

    /** Calls the server as the user with that mobile (created on first use); returns response_param. */
    private static JSONObject call(String mobile, String url, String... params) throws Exception {
        // Logs in under the store lock, then makes the server call outside it.
        return TestServer.call(db(() -> TestServer.get().store.login(user(mobile))), url, params);
    }

    private static String teaseOf(String mobile, String text) throws Exception {
        // Returns the id of the new topic from the response's tease object.
        return call(mobile, HttpUrls.ADD_TOPIC, "content", text).getJSONObject("tease").getString("id");
    }
}
