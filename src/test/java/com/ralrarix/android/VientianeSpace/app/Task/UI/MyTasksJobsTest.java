/*
 * Robolectric tests for the screens that list a user's accepted tasks, published tasks, another
 * user's published tasks and task notifications, run against the in-process TestServer. Tasks are
 * set up through server API calls with one user's token (token, release, sentSale), or by editing
 * the server's Store directly. The app is then logged in as one of those users with
 * TestServer.loginAs. Each list screen is built from the intent that MainActivity or a profile
 * starts, so its extras come from the app itself. Rows are read from the list adapters once
 * TestServer.await sees the expected counts, then clicked; tap and opens check which screen the
 * click starts.
 */
package com.ralrarix.android.VientianeSpace.app.Task.UI;

import static com.ralrarix.android.VientianeSpace.TestServer.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.milanix.android.asukaandroid.widget.listViews.tkrefreshlayout.MilanixPullRecyclerView;
import com.ralrarix.android.VientianeSpace.R;
import com.ralrarix.android.VientianeSpace.TestServer;
import com.ralrarix.android.VientianeSpace.app.Friend.UI.FriendInfoActivity;
import com.ralrarix.android.VientianeSpace.app.Main.UI.MainActivity;
import com.ralrarix.android.VientianeSpace.app.Message.TaskMessageActivity;
import com.ralrarix.android.VientianeSpace.app.Task.Fragment.EndTaskFragment;
import com.ralrarix.android.VientianeSpace.app.Task.Fragment.Fragment_EndTask;
import com.ralrarix.android.VientianeSpace.app.Task.Fragment.Fragment_OngoingTask;
import com.ralrarix.android.VientianeSpace.app.Task.Fragment.Fragment_ToPayTask;
import com.ralrarix.android.VientianeSpace.app.Task.Fragment.OngoingTaskFragment;
import com.ralrarix.android.VientianeSpace.app.Task.Fragment.ToPayTaskFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

import backend.Store;

/**
 * Each test uses its own mobile numbers, so its users and their tasks are separate from those set
 * up by the other tests.
 */
@RunWith(RobolectricTestRunner.class)
public class MyTasksJobsTest {
    /**
     * The server's data, which some tests read and change directly; every access in this class is
     * inside a synchronized block on this object.
     */
    private final Store store = TestServer.get().store;
    private final Context app = RuntimeEnvironment.application;

    /** A server user's token, without changing the app's stored user. */
    private String token(String mobile) {
        // The lookup and the possible addUser share one lock, so a mobile number seen as missing
        // is not added by someone else before this adds it.
        synchronized (store) {
            JSONObject u = store.userByMobile(mobile);
            // Reuses an existing user with this mobile number instead of adding a duplicate; new
            // users get the password 123456. Only a server token is returned; the app stays logged
            // in as whoever loginAs last set.
            return store.login(u != null ? u : store.addUser(mobile, "123456"));
        }
    }

    private static String release(String token, String kind, String content) throws Exception {
        // Sets the auto-cancel time one day (86400000 ms) ahead with the seconds zeroed; for
        // example, a call at 10:15:42 gives 10:15:00 on the next day.
        String undo = new SimpleDateFormat("yyyy-MM-dd HH:mm:00").format(new Date(System.currentTimeMillis() + 86400000L));
        // Travel tasks go to the older endpoint with type, price and auto_cancel_time. Every other
        // kind goes to /api/release_<kind>_task_v2 with bounty and auto_undo_time; "sell", for
        // example, calls /api/release_sell_task_v2. The amount 12 is what the lists later show as
        // ¥12.00 or 12.00.
        return ("travel".equals(kind) ? call(token, "/api/release_task", "type", "20", "content", content, "price", "12", "auto_cancel_time", undo)
                : call(token, "/api/release_" + kind + "_task_v2", "content", content, "bounty", "12", "auto_undo_time", undo)).getString("order_id");
    }

    /** A sell task of a's that b (of buyerMobile) accepted and paid from the wallet to a new address, and a sent. */
    private String sentSale(String a, String b, String buyerMobile, String content) throws Exception {
        // The steps must run in this order: accept, add an address, fund the buyer's wallet, pay
        // with that address, and then the seller sends.
        String id = release(a, "sell", content);
        call(b, "/api/accept_sell_task_v2", "task_id", id);
        String address = call(b, "/api/address", "consignee", "王五", "mobile", buyerMobile, "address", "北京市",
                "address_detail", "1号").getString("address_id");
        synchronized (store) {
            // Puts 50.00 straight into the buyer's wallet so the payment of the 12 bounty from the
            // wallet has funds.
            store.userByMobile(buyerMobile).put("account_amt", "50.00");
        }
        call(b, "/api/accept_pay_release_sell_task", "order_id", id, "pay_way", "3", "address_id", address);
        call(a, "/api/pub_send_sell_task", "task_id", id);
        return id;
    }

    private static RecyclerView list(Object owner) {
        // Fragments are searched from their own view, activities from their content view. A
        // fragment whose view is not yet created gives null here.
        View root = owner instanceof Fragment ? ((Fragment) owner).getView() : ((Activity) owner).findViewById(android.R.id.content);
        return root == null ? null : ((MilanixPullRecyclerView) root.findViewById(R.id.recyclerView)).getRecyclerView();
    }

    private static int count(Object owner) {
        // Gives -1 while the list's view does not exist, so an await on a count keeps polling
        // instead of throwing, and an uncreated tab never matches an expected count of 0.
        return list(owner) == null ? -1 : list(owner).getAdapter().getItemCount();
    }

    /** The row as the list's adapter binds it. */
    @SuppressWarnings("unchecked")
    private static View row(Object owner, int position) {
        // Builds and binds a fresh holder of view type 0 for the position. The row's text and
        // click listeners then come straight from the adapter's binding, whatever the RecyclerView
        // has laid out.
        RecyclerView.Adapter adapter = list(owner).getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list(owner), 0);
        adapter.bindViewHolder(holder, position);
        // Gives the item view a parent, as a row in the list would have.
        new FrameLayout(list(owner).getContext()).addView(holder.itemView);
        return holder.itemView;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static Intent tap(Activity a, View v) {
        // The intent read below is the one this click started, or null if it started none; the
        // tests that expect no screen check for that null.
        v.performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    private static void opens(Intent i, Class<?> screen, String taskId) {
        // Compares the started component's class name and the task_id extra with the expected
        // screen and task.
        assertEquals(screen.getName(), i.getComponent().getClassName());
        assertEquals(taskId, i.getStringExtra("task_id"));
    }

    private static Intent fromMain(int tab, int entry) {
        // starts on the home page: MainActivity opening on the messages page fails (MessageFragment loads before its views exist)
        Intent home = new Intent(RuntimeEnvironment.application, MainActivity.class).putExtra("fragmentTabHost4Main", 0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        main.findViewById(tab).performClick();
        // Returns the intent that the entry on the chosen tab starts, so the list screen under
        // test is built with the app's own extras.
        return tap(main, main.findViewById(entry));
    }

    @Test
    public void acceptedTasksByTabOpenTheirDetailsAndEndedTabFollowsAMove() throws Exception {
        // User b accepts three of a's tasks: a sale still unpaid, a social task, and a sale that
        // was paid and sent. The unpaid sale shows on the to-pay tab; the other two show on the
        // ongoing tab.
        String a = token("13913130001"), b = token("13913130002");
        String toPay = release(a, "sell", "出售旧书一本");
        call(b, "/api/accept_sell_task_v2", "task_id", toPay);
        String social = release(a, "social", "周末一起打羽毛球");
        call(b, "/api/accept_social_task_v2", "task_id", social);
        String sold = sentSale(a, b, "13913130002", "出售台灯");
        TestServer.loginAs(app, "13913130002");

        Intent open = fromMain(R.id.tab_mine, R.id.fm4_ded_task_layout);
        assertEquals("接受的任务", open.getStringExtra("activityTitle"));
        ActivityController<Activity_TaskList_Pulled> c = Robolectric.buildActivity(Activity_TaskList_Pulled.class, open).setup();
        Activity_TaskList_Pulled screen = c.get();
        Fragment pay = Fragment_ToPayTask.getInstance(), ongoing = Fragment_OngoingTask.getInstance(), ended = Fragment_EndTask.getInstance();
        TestServer.await(() -> count(pay) == 1);
        Intent detail = tap(screen, row(pay, 0));
        opens(detail, Activity_TaskDetail_InProcess_Sale_Acceptor.class, toPay);
        // This row opens the sale detail with is_normal_task set to false; the default of true
        // makes a missing extra fail.
        assertFalse(detail.getBooleanExtra("is_normal_task", true));

        ((ViewPager) screen.findViewById(R.id.pager)).setCurrentItem(1);
        // Waits for the ongoing tab to list its two tasks. The ended tab has none yet, so its
        // list's empty view must be showing.
        TestServer.await(() -> count(ongoing) == 2 && count(ended) == 0);
        assertEquals(View.VISIBLE, ((MilanixPullRecyclerView) ended.getView().findViewById(R.id.recyclerView)).emptyView.getVisibility());
        // Row 1 is the accepted social task and row 0 the sent sale, in the order the adapter
        // gives them.
        assertEquals("竞标中", text(row(ongoing, 1), R.id.tv_state));
        opens(tap(screen, row(ongoing, 1)), Activity_TaskDetail_InProcess_Social_Acceptor.class, social);
        View receipt = row(ongoing, 0).findViewById(R.id.tv_state);
        assertEquals("确认收货", ((TextView) receipt).getText().toString());
        // Clicking the receipt button on the sent sale opens a confirmation dialog; its sure
        // button confirms receipt, which moves the sale from the ongoing tab to the ended tab.
        receipt.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
        // the move's "tasksend" reloads the ended tab beside the shown one
        TestServer.await(() -> count(ended) == 1 && count(ongoing) == 1);
        assertEquals("已确认收货", text(row(ended, 0), R.id.tv_state));
        opens(tap(screen, row(ended, 0)), Activity_TaskDetail_InProcess_Sale_Acceptor.class, sold);
        c.pause().stop().destroy();
    }

    @Test
    public void publishedTasksByTabToPayOpensItsPaymentScreen() throws Exception {
        // User a has an unpaid travel task for the to-pay tab, a sale for the ongoing tab and a
        // withdrawn social task for the ended tab.
        String a = token("13913130011");
        String unpaid = release(a, "travel", "帮我去机场接人");
        String sale = release(a, "sell", "出售自行车");
        String withdrawn = release(a, "social", "找人陪跑步");
        call(a, "/api/remove_task_v2", "task_id", withdrawn);
        TestServer.loginAs(app, "13913130011");

        Intent open = fromMain(R.id.tab_mine, R.id.fm4_released_tasks_layout);
        ActivityController<Activity_TaskList_Pushed> c = Robolectric.buildActivity(Activity_TaskList_Pushed.class, open).setup();
        Activity_TaskList_Pushed screen = c.get();
        assertEquals("发布的任务", screen.getToolBar().getTitle().toString());
        Fragment pay = ToPayTaskFragment.getInstance(), ongoing = OngoingTaskFragment.getInstance(), ended = EndTaskFragment.getInstance();
        TestServer.await(() -> count(pay) == 1);
        View row = row(pay, 0);
        assertEquals("¥12.00", text(row, R.id.tv_money));
        // The pay button inside the row, not the row itself, starts the payment screen with its
        // bottom bar shown and a tip that starts with 待支付.
        Intent payment = tap(screen, row.findViewById(R.id.tv_pay));
        opens(payment, Activity_TaskDetail_ToPay.class, unpaid);
        assertTrue(payment.getBooleanExtra("is_show_bottom", false));
        assertTrue(payment.getStringExtra("task_pay_tip").startsWith("待支付"));

        // as the payment screen reopens the list after paying
        c.newIntent(new Intent(app, Activity_TaskList_Pushed.class).putExtra("task_process_state", 1));
        // The new intent's task_process_state of 1 must bring the list back with the ongoing tab
        // loaded and holding the sale.
        TestServer.await(() -> count(ongoing) == 1);
        assertEquals("出售中", text(row(ongoing, 0), R.id.tv_state_desc));
        opens(tap(screen, row(ongoing, 0)), Activity_TaskDetail_InProcess_Sale_Pusher.class, sale);

        ((ViewPager) screen.findViewById(R.id.pager)).setCurrentItem(2);
        TestServer.await(() -> count(ended) == 1);
        assertEquals("已撤销", text(row(ended, 0), R.id.tv_state));
        Intent end = tap(screen, row(ended, 0));
        opens(end, Activity_TaskDetail_End.class, withdrawn);
        // The ended row passes the task's type code to the end screen; the withdrawn social task
        // here carries 30.
        assertEquals(30, end.getIntExtra("task_type_code", 0));
        c.pause().stop().destroy();
    }

    @Test
    public void rowsOfATypeWithoutTheirScreenOpenNothing() throws Exception {
        // Creates accepted, ended and withdrawn tasks, then rewrites their type codes in the store
        // so each has a type with no screen to open in its list. Every tap on these rows must
        // start nothing.
        String a = token("13913130041"), b = token("13913130042");
        String sale = release(a, "sell", "出售旧相机");
        call(b, "/api/accept_sell_task_v2", "task_id", sale);
        String buy = release(a, "sell", "代买镜头");
        call(b, "/api/accept_sell_task_v2", "task_id", buy);
        String other = release(a, "social", "帮忙搬家");
        call(b, "/api/accept_social_task_v2", "task_id", other);
        String withdrawn = release(a, "social", "帮忙遛狗");
        call(a, "/api/remove_task_v2", "task_id", withdrawn);
        String received = sentSale(a, b, "13913130042", "出售旧鱼竿");
        call(b, "/api/accept_take_sell_task", "task_id", received);
        synchronized (store) {
            // Type code 10 makes this accepted sale appear as a buy task, shown with the 买类 label.
            store.tasks.get(buy).put("task_type_code", 10);
            for (String id : new String[]{other, withdrawn, received}) {
                store.tasks.get(id).put("task_type_code", 40);            // a type with no detail screen here
            }
        }
        TestServer.loginAs(app, "13913130042");
        Activity_TaskList_Pulled pulled = Robolectric.buildActivity(Activity_TaskList_Pulled.class, fromMain(R.id.tab_mine, R.id.fm4_ded_task_layout)).setup().get();
        Fragment pay = Fragment_ToPayTask.getInstance(), ongoing = Fragment_OngoingTask.getInstance();
        TestServer.await(() -> count(pay) == 2);
        RecyclerView.ViewHolder card = list(pay).getAdapter().createViewHolder(list(pay), 0);
        // The order of the two to-pay rows is not fixed, so the sale's position is found from its
        // label.
        int sold = "卖类".equals(text(row(pay, 0), R.id.tv_label)) ? 0 : 1;
        list(pay).getAdapter().bindViewHolder(card, sold);
        // Binding the buy task into a holder that last held the sale checks that no click target
        // from the sale's binding is left behind.
        list(pay).getAdapter().bindViewHolder(card, 1 - sold);              // the sale's card reused for the buy task
        assertEquals("买类", text(card.itemView, R.id.tv_label));
        assertNull(tap(pulled, card.itemView));
        ((ViewPager) pulled.findViewById(R.id.pager)).setCurrentItem(1);
        TestServer.await(() -> count(ongoing) == 1);
        assertNull(tap(pulled, row(ongoing, 0)));
        ((ViewPager) pulled.findViewById(R.id.pager)).setCurrentItem(2);
        // The ended tab of the accepting user holds only the received sale; the withdrawn task
        // belongs to the publisher alone.
        TestServer.await(() -> count(Fragment_EndTask.getInstance()) == 1);
        assertNull(tap(pulled, row(Fragment_EndTask.getInstance(), 0)));

        TestServer.loginAs(app, "13913130041");
        Activity_TaskList_Pushed pushed = Robolectric.buildActivity(Activity_TaskList_Pushed.class, fromMain(R.id.tab_mine, R.id.fm4_released_tasks_layout)).setup().get();
        ((ViewPager) pushed.findViewById(R.id.pager)).setCurrentItem(2);
        // The publisher's ended tab holds both the withdrawn task and the received sale, both of
        // type 40 now.
        TestServer.await(() -> count(EndTaskFragment.getInstance()) == 2);
        assertNull(tap(pushed, row(EndTaskFragment.getInstance(), 0)));
    }

    @Test
    public void anotherUsersPublishedTasksFromTheirProfile() throws Exception {
        // Of a's two published tasks, only the sale is expected in the profile's list; the unpaid
        // travel task is left out.
        String a = token("13913130021");
        release(a, "travel", "还没支付的出行");
        release(a, "sell", "出售吉他");
        String id;
        synchronized (store) {
            id = store.userByMobile("13913130021").getString("id");
        }
        TestServer.loginAs(app, "13913130022");
        Intent info = new Intent(app, FriendInfoActivity.class).putExtra("user_id", id);
        FriendInfoActivity profile = Robolectric.buildActivity(FriendInfoActivity.class, info).setup().get();
        // Waits until the profile has shown the user's name before using its released tasks entry.
        TestServer.await(() -> !text(profile.getWindow().getDecorView(), R.id.user_name_tv).isEmpty());
        Intent open = tap(profile, profile.findViewById(R.id.released_tasks_layout));
        // The expected title contains 0021, the last four digits of the publisher's mobile number
        // 13913130021.
        assertEquals("用户0021发布的任务", open.getStringExtra("activityTitle"));
        OtherUserTaskActivity tasks = Robolectric.buildActivity(OtherUserTaskActivity.class, open).setup().get();
        TestServer.await(() -> count(tasks) == 1);
        View row = row(tasks, 0);
        assertEquals("出售吉他", text(row, R.id.content));
        assertEquals("12.00", text(row, R.id.money));
        assertEquals("出售中", text(row, R.id.state));
    }

    @Test
    public void taskNotificationsListOpenMarkReadAndDelete() throws Exception {
        // When b accepts a's sale, a gets one task notification, which is unread.
        String a = token("13913130031"), b = token("13913130032");
        String sale = release(a, "sell", "出售旧手机");
        call(b, "/api/accept_sell_task_v2", "task_id", sale);
        TestServer.loginAs(app, "13913130031");

        Intent open = fromMain(R.id.tab_message, R.id.task_message);
        TaskMessageActivity messages = Robolectric.buildActivity(TaskMessageActivity.class, open).setup().get();
        TestServer.await(() -> count(messages) == 1);
        View row = row(messages, 0);
        assertEquals("卖类任务消息", text(row, R.id.title));
        assertTrue(text(row, R.id.content).endsWith("待付款"));
        // The num badge marks the notification as unread. Opening it starts the pusher's sale
        // detail and must then hide the badge.
        assertEquals(View.VISIBLE, row.findViewById(R.id.num).getVisibility());
        opens(tap(messages, row), Activity_TaskDetail_InProcess_Sale_Pusher.class, sale);
        TestServer.await(() -> row(messages, 0).findViewById(R.id.num).getVisibility() == View.GONE);

        // The long click must report that it consumed the event.
        assertTrue(row(messages, 0).performLongClick());                      // consumed: the release doesn't also open the task
        assertEquals("是否删除", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.title));
        ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
        TestServer.await(() -> count(messages) == 0);
        synchronized (store) {
            // After the delete, the store must hold no notification for this task with publish set
            // to 1.
            assertTrue(store.notifications.stream().noneMatch(n -> n.getString("task_id").equals(sale) && n.getIntValue("publish") == 1));
        }
    }
}
