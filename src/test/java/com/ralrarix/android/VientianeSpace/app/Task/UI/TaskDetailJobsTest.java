/*
 * Drives the task-detail screens end to end in Robolectric against the in-process TestServer,
 * playing the publisher and the acceptor as two separate users of one app. Each test creates
 * users, addresses and tasks through the server's API using the private helpers at the bottom. It
 * then opens a detail screen through start(), which first stores the chosen user's login. Taps go
 * through performClick(), and sure() and ok() answer the confirmation and success dialogs. Asserts
 * then read both the screen texts and the server-side task record, its status code and the users'
 * account_amt, all through the shared store under its lock.
 */
package com.ralrarix.android.VientianeSpace.app.Task.UI;

import static com.ralrarix.android.VientianeSpace.TestServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.milanix.android.asukaandroid.rxbus.RxBus;
import com.ralrarix.android.VientianeSpace.Entity.AddressSelectBusBean;
import com.ralrarix.android.VientianeSpace.R;
import com.ralrarix.android.VientianeSpace.TestServer;
import com.ralrarix.android.VientianeSpace.app.Friend.UI.ChatActivity;
import com.ralrarix.android.VientianeSpace.app.Friend.UI.FriendInfoActivity;
import com.ralrarix.android.VientianeSpace.app.Main.UI.MainActivity;
import com.ralrarix.android.VientianeSpace.app.UserCenter.UI.LoginActivity;
import com.ralrarix.android.VientianeSpace.app.address.AddressListActivity;
import com.ralrarix.android.VientianeSpace.utils.PreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import backend.Backend;
import backend.Store;
import cn.leancloud.chatkit.utils.LCIMConstants;

/** Issue 12: task details and payments, each task type by its publisher and its acceptor, to the end. */
@RunWith(RobolectricTestRunner.class)
public class TaskDetailJobsTest {
    /**
     * Shared server-side records; task(), status(), balance(), fund() and user() read or change
     * them directly instead of going through the API.
     */
    private final Store store = TestServer.get().store;
    /**
     * Used to build every Intent and, through shadowOf(app), to reach the latest PopupWindow a
     * screen has shown.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Tries three payment routes that must leave the task unpaid, then the wallet. Status stays 10
     * and the balance stays 20.00 until the wallet route, after which status is 20 and the balance
     * is 20.00 - 12.50 = 7.50.
     */
    @Test
    public void j39PayTheReleaseFeeByWalletWhileWechatAndAlipayStayUnpaid() throws Exception {
        JSONObject pub = user("13912003901");
        String id = publish(pub, 10, false);
        fund(pub, "20.00");
        Activity_TaskDetail_ToPay a = toPay(pub, id);
        // The amount arrives with the asynchronously loaded detail, so the test waits for it
        // rather than asserting right away. 12.50 is the bounty of 12.5 given by publish().
        await(() -> text(a, R.id.tv_money).equals("¥12.50"));
        a.findViewById(R.id.tv_pay).performClick();
        PopupWindow pop = shadowOf(app).getLatestPopupWindow();
        assertEquals("确认支付￥12.50元", text(pop.getContentView(), R.id.pay));

        pop.getContentView().findViewById(R.id.pay).performClick();          // WeChat (default): an order, no WeChat app to answer
        // The order number appears on the server record only after the WeChat tap has created the
        // order. That is the signal that the tap's request finished.
        await(() -> task(id).containsKey("out_trade_no"));
        payWay(pop, 1);                                                         // Alipay: the stand-in answers unpaid
        pop.getContentView().findViewById(R.id.pay).performClick();
        // The unpaid Alipay answer is detected only through the log line under the "milanix" tag,
        // since no dialog is asserted for it.
        await(() -> ShadowLog.getLogsForTag("milanix").stream().anyMatch(l -> "支付失败".equals(l.msg)));
        assertEquals(10, status(id));
        // Makes the next PayTask call return this status and a paid result naming an order the
        // server does not have. The server must then refuse, which keeps status 10 and balance
        // 20.00.
        PayTask.setNextAnswer("9000", TestServer.alipayPaid("no-such-order"));  // a claimed payment of an unknown order
        pop.getContentView().findViewById(R.id.pay).performClick();
        await(() -> "支付未完成".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(10, status(id));
        assertEquals("20.00", balance(pub));

        payWay(pop, 2);                                                         // 我的零钱支付
        pop.getContentView().findViewById(R.id.pay).performClick();
        // null accepts the success dialog whatever its content text.
        ok(null);
        Intent list = shadowOf(a).getNextStartedActivity();
        assertEquals(Activity_TaskList_Pushed.class.getName(), list.getComponent().getClassName());
        // The pushed-task list is started with task_process_state 1.
        assertEquals(1, list.getIntExtra("task_process_state", 0));
        assertTrue(a.isFinishing() && !pop.isShowing());
        assertEquals(20, status(id));
        assertEquals("7.50", balance(pub));
    }

    /**
     * Reuses the order number created by the WeChat tap in the Alipay answer. With a matching
     * order the server accepts the payment and moves status from 10 to 20, unlike the unknown
     * order in j39.
     */
    @Test
    public void j39bAlipayPaymentOfTheReleaseFeeIsConfirmedByItsResult() throws Exception {
        JSONObject pub = user("13912003902");
        String id = publish(pub, 10, false);
        Activity_TaskDetail_ToPay a = toPay(pub, id);
        await(() -> text(a, R.id.tv_money).equals("¥12.50"));
        a.findViewById(R.id.tv_pay).performClick();
        PopupWindow pop = shadowOf(app).getLatestPopupWindow();
        pop.getContentView().findViewById(R.id.pay).performClick();          // WeChat: the task's order
        await(() -> task(id).containsKey("out_trade_no"));
        PayTask.setNextAnswer("9000", TestServer.alipayPaid(task(id).getString("out_trade_no")));
        payWay(pop, 1);
        pop.getContentView().findViewById(R.id.pay).performClick();
        ok(null);
        assertEquals(Activity_TaskList_Pushed.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals(20, status(id));
    }

    /**
     * Checks the countdown and the static texts of an unpaid task. The test then moves the clock
     * past the deadline, cancels, and expects status 70.
     */
    @Test
    public void j40UnpaidTaskCountsDownAndCancelsPayment() throws Exception {
        JSONObject pub = user("13912004001");
        String id = publish(pub, 10, false);
        Activity_TaskDetail_ToPay a = toPay(pub, id);
        // The first tick already shows less than 30 minutes left, so the text starts with 29
        // rather than 30.
        await(() -> text(a, R.id.tv_time_to_end).startsWith("倒计时:29:"));
        assertEquals("请在30分钟内支付", text(a, R.id.tv_pay_tip));
        assertEquals("平台手续费 ¥0.00", text(a, R.id.tv_service_charge));
        assertEquals("朝阳区建国路1号", text(a, R.id.tv_address));
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_tip).getVisibility());
        // Advances the main looper's clock by 31 minutes, one past the 30 given in the tip, so the
        // countdown reaches its expired text without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(31));
        assertEquals("已超过订单有效支付时间", text(a, R.id.tv_time_to_end));

        a.findViewById(R.id.tv_cancle).performClick();
        sure("确定要取消支付吗?");
        ok("支付取消成功");
        assertTrue(a.isFinishing());
        assertEquals(70, status(id));
    }

    /**
     * Withdraws one open task of each type code with the publisher's matching screen and expects
     * status 80 for each. publish() pays only for types 10 and 20. Each of those payments first
     * resets the balance to 100.00 and then pays 12.50, so after both refunds the balance is
     * 100.00 again.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void j41PublisherWithdrawsOpenTasksOfEachKind() throws Exception {
        JSONObject pub = user("13912004101");
        // Pairs of type code and screen class. The cast of the class back from Object is why the
        // method carries @SuppressWarnings("unchecked").
        Object[][] kinds = {{10, Activity_TaskDetail_InProcess_Buy_Pusher.class}, {11, Activity_TaskDetail_InProcess_Sale_Pusher.class},
                {20, Activity_TaskDetail_InProcess_GoOut_Pusher.class}, {30, Activity_TaskDetail_InProcess_Social_Pusher.class}};
        for (Object[] k : kinds) {
            String id = publish(pub, (Integer) k[0], true);
            Activity a = open((Class<? extends Activity>) k[1], pub, id);
            // The operation row becomes visible only once the detail has loaded, so clicking
            // before that would find nothing to act on.
            await(() -> a.findViewById(R.id.ll_operate).getVisibility() == View.VISIBLE);
            a.findViewById(R.id.tv_cancle).performClick();
            sure("确定要撤销此任务吗?");
            ok("任务撤销成功");
            assertTrue(a.isFinishing());
            assertEquals(80, status(id));
        }
        assertEquals("100.00", balance(pub));                                  // paid fees came back
    }

    /**
     * The acceptor grabs a paid buy task and submits it; the publisher then confirms it. The
     * result is status 50, and the acceptor's balance, which was never funded, holds the 12.50
     * bounty.
     */
    @Test
    public void j42j43BuyTaskGrabbedSubmittedAndConfirmed() throws Exception {
        JSONObject pub = user("13912004201"), acc = user("13912004202");
        String id = publish(pub, 10, true);
        Activity_TaskDetail_InProcess_Buy_Acceptor a = open(Activity_TaskDetail_InProcess_Buy_Acceptor.class, acc, id);
        await(() -> loaded(a) && text(a, R.id.tv_task_commit).equals("抢任务"));
        // Before grabbing, the acceptor sees only the district with the detail masked. After
        // grabbing, tv_address1 shows the full address.
        assertEquals("朝阳区****", text(a, R.id.tv_address2));
        a.findViewById(R.id.tv_task_commit).performClick();
        sure("确定要接受此任务吗?");
        await(() -> text(a, R.id.tv_task_commit).equals("提交完成"));
        assertEquals("张三", text(a, R.id.tv_name));
        assertEquals("朝阳区建国路1号", text(a, R.id.tv_address1));
        a.findViewById(R.id.tv_task_commit).performClick();
        sure("确定要提交完成吗?");
        await(() -> text(a, R.id.tv_task_state).equals("待发单人确认"));

        Activity_TaskDetail_InProcess_Buy_Pusher p = open(Activity_TaskDetail_InProcess_Buy_Pusher.class, pub, id);
        // The acceptor's name here matches the last four digits of the acceptor's mobile,
        // 13912004202.
        await(() -> text(p, R.id.tv_name_extra).equals("用户4202"));
        // While the task waits for the publisher, the withdraw/confirm row is hidden and only the
        // bottom button is used.
        assertEquals(View.GONE, p.findViewById(R.id.ll_operate).getVisibility());
        p.findViewById(R.id.tv_task_commit).performClick();
        sure("确定此任务已完成了吗?");
        await(() -> text(p, R.id.tv_task_commit).equals("任务已完成"));
        assertEquals(50, status(id));
        assertEquals("12.50", balance(acc));
    }

    /**
     * Covers a sell task, type 11, from purchase to receipt. The buyer pays 12.50 from 30.00 and
     * keeps 17.50. After receipt the status is 150 and the seller's balance is 12.50.
     */
    @Test
    public void j44j45SaleTaskBoughtAddressedPaidShippedAndReceived() throws Exception {
        JSONObject seller = user("13912004401"), buyer = user("13912004402");
        String id = publish(seller, 11, false);
        // The first address added becomes the one the purchase preselects, as the wait below on
        // "家" shows. The second address is kept to pick later.
        address(buyer, "家");
        String office = address(buyer, "公司");
        fund(buyer, "30.00");
        Activity_TaskDetail_InProcess_Sale_Acceptor a = open(Activity_TaskDetail_InProcess_Sale_Acceptor.class, buyer, id);
        await(() -> loaded(a) && text(a, R.id.tv_task_commit).equals("购买"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_cancel_time).getVisibility());
        a.findViewById(R.id.tv_task_commit).performClick();
        sure("确定要购买吗?");
        await(() -> text(a, R.id.tv_address_content).equals("北京市朝阳区家"));   // the default address
        assertEquals("提交订单", text(a, R.id.tv_task_commit));

        a.findViewById(R.id.rl_address_detail).performClick();
        assertEquals(AddressListActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Builds the event the address list would post after a pick and sends it over RxBus. No
        // AddressListActivity actually runs here.
        AddressSelectBusBean pick = new AddressSelectBusBean();
        pick.address_id = office;
        pick.address_name = "北京市朝阳区公司";
        pick.consignee = "李四";
        pick.mobile = "13800000000";
        RxBus.getDefault().post(pick);
        // The RxBus subscriber updates the screen on the main looper, so the looper must be idled
        // before the text is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("李四", text(a, R.id.tv_address_name));

        a.findViewById(R.id.tv_task_commit).performClick();
        PopupWindow pop = shadowOf(app).getLatestPopupWindow();
        // Row 2 of the payment list is the wallet, matching the comment in j39.
        payWay(pop, 2);
        pop.getContentView().findViewById(R.id.pay).performClick();
        ok("支付成功");
        await(() -> text(a, R.id.tv_task_state).equals("待发货"));
        assertEquals(View.GONE, a.findViewById(R.id.iv_arrow).getVisibility());   // address locked
        // The server stores the detail of the address picked over the bus, not the default one.
        assertEquals("公司", task(id).getString("address_detail"));
        assertEquals("17.50", balance(buyer));

        Activity_TaskDetail_InProcess_Sale_Pusher p = open(Activity_TaskDetail_InProcess_Sale_Pusher.class, seller, id);
        await(() -> loaded(p) && text(p, R.id.tv_task_commit).equals("发货"));
        // The seller sees the consignee, four spaces, then the buyer's mobile, because address()
        // always uses the user's own mobile.
        assertEquals("张三    " + buyer.getString("mobile"), text(p, R.id.tv_phone));
        p.findViewById(R.id.tv_task_commit).performClick();
        sure("确定要发货吗?");
        ok("发货提交成功");
        await(() -> text(p, R.id.tv_task_commit).equals("待确认收货"));

        Activity_TaskDetail_InProcess_Sale_Acceptor b = open(Activity_TaskDetail_InProcess_Sale_Acceptor.class, buyer, id);
        await(() -> text(b, R.id.tv_task_commit).equals("确认收货"));
        b.findViewById(R.id.tv_task_commit).performClick();
        sure("确认已收货?");
        await(() -> text(b, R.id.tv_task_state).equals("已确认收货"));
        assertEquals(150, status(id));
        assertEquals("12.50", balance(seller));
    }

    /**
     * The buyer has no address, so the purchase leaves the address picker visible. A payment
     * attempt is refused with a prompt, and tapping the picker opens the address list.
     */
    @Test
    public void j44BuyerWithoutAnAddressPicksOneFromThePrompt() throws Exception {
        JSONObject seller = user("13912004411"), buyer = user("13912004412");
        String id = publish(seller, 11, false);
        Activity_TaskDetail_InProcess_Sale_Acceptor a = open(Activity_TaskDetail_InProcess_Sale_Acceptor.class, buyer, id);
        await(() -> loaded(a) && text(a, R.id.tv_task_commit).equals("购买"));
        a.findViewById(R.id.tv_task_commit).performClick();
        sure("确定要购买吗?");
        await(() -> a.findViewById(R.id.tv_address_select).getVisibility() == View.VISIBLE);
        a.findViewById(R.id.tv_task_commit).performClick();                    // paying first: the server asks for an address
        PopupWindow pop = shadowOf(app).getLatestPopupWindow();
        payWay(pop, 2);
        pop.getContentView().findViewById(R.id.pay).performClick();
        await(() -> "请选择收货地址".equals(ShadowToast.getTextOfLatestToast()));
        a.findViewById(R.id.tv_address_select).performClick();
        assertEquals(AddressListActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Reuses the mobiles of the previous test, and user() then returns the same stored users. The
     * task itself is new, so earlier state does not affect it.
     */
    @Test
    public void j44BuyerCancelsAnUnpaidPurchaseFromTheToPayList() throws Exception {
        JSONObject seller = user("13912004411"), buyer = user("13912004412");
        String id = publish(seller, 11, false);
        // Accepts through the API so that the screen opens directly on an unpaid purchase.
        // is_normal_task=false opens the screen as it is opened from the to-pay list.
        call(buyer, "/api/accept_sell_task_v2", "task_id", id);
        Intent intent = new Intent(app, Activity_TaskDetail_InProcess_Sale_Acceptor.class).putExtra("task_id", id).putExtra("is_normal_task", false);
        Activity_TaskDetail_InProcess_Sale_Acceptor a = start(buyer, intent);
        await(() -> a.findViewById(R.id.ll_operate).getVisibility() == View.VISIBLE);
        a.findViewById(R.id.tv_cancle).performClick();
        sure("确定要取消支付吗?");
        ok("支付取消成功");
        assertTrue(a.isFinishing());
        // Cancelling the payment returns the task to status 110 rather than ending it.
        assertEquals(110, status(id));                                          // back on sale
        // task_status_code 70 is passed explicitly, as the ended list passes it.
        Activity_TaskDetail_End e = start(buyer, new Intent(app, Activity_TaskDetail_End.class).putExtra("task_id", id).putExtra("task_status_code", 70));
        await(() -> text(e, R.id.tv_task_commit).equals("取消支付"));              // the buyer's ended record, as 已结束 opens it
    }

    /**
     * Runs the travel task (type 20) through grab, submit and confirm, with the bounty of 12.50
     * reaching the acceptor.
     */
    @Test
    public void j46TravelTaskOnBothSides() throws Exception {
        JSONObject pub = user("13912004601"), acc = user("13912004602");
        String id = publish(pub, 20, true);
        Activity_TaskDetail_InProcess_GoOut_Acceptor a = open(Activity_TaskDetail_InProcess_GoOut_Acceptor.class, acc, id);
        await(() -> loaded(a) && text(a, R.id.tv_task_commit).equals("抢任务"));
        a.findViewById(R.id.tv_task_commit).performClick();
        sure("确定要接受此任务吗?");
        await(() -> text(a, R.id.tv_task_commit).equals("提交完成"));

        Activity_TaskDetail_InProcess_GoOut_Pusher p = open(Activity_TaskDetail_InProcess_GoOut_Pusher.class, pub, id);
        await(() -> text(p, R.id.tv_cancle).equals("确认完成"));
        assertEquals("任务进行中", text(p, R.id.tv_cancle_tip));
        assertEquals("用户4602", text(p, R.id.tv_name_extra));

        // open() above stored the publisher's login. The acceptor's screen is still alive, and its
        // next request would go out as the publisher unless the login is switched back.
        TestServer.loginAs(app, acc.getString("mobile"));                     // the acceptor's phone again
        a.findViewById(R.id.tv_task_commit).performClick();
        sure("确定要提交完成吗?");
        await(() -> text(a, R.id.tv_task_state).equals("待发单人确认"));

        Activity_TaskDetail_InProcess_GoOut_Pusher q = open(Activity_TaskDetail_InProcess_GoOut_Pusher.class, pub, id);
        // The bottom button is shown only after the refreshed detail reports the submitted state.
        await(() -> q.findViewById(R.id.tv_task_commit).getVisibility() == View.VISIBLE);
        q.findViewById(R.id.tv_task_commit).performClick();
        sure("确定此任务已完成了吗?");
        await(() -> text(q, R.id.tv_task_commit).equals("任务已完成"));
        assertEquals("12.50", balance(acc));
    }

    /**
     * Two users bid on a social task (type 30); the publisher picks the first bidder. The winner
     * submits, the loser is shown the failure popup, and the publisher's confirmation ends at
     * status 250.
     */
    @Test
    public void j50j51SocialTaskBidChooseSubmitConfirm() throws Exception {
        JSONObject pub = user("13912005001"), win = user("13912005002"), lose = user("13912005003");
        String id = publish(pub, 30, false);
        for (JSONObject bidder : new JSONObject[]{win, lose}) {
            // task_status_code 210 is passed as the list would pass it for a task still open to
            // bids.
            Intent intent = new Intent(app, Activity_TaskDetail_InProcess_Social_Acceptor.class).putExtra("task_id", id).putExtra("task_status_code", 210);
            Activity_TaskDetail_InProcess_Social_Acceptor a = start(bidder, intent);
            await(() -> loaded(a) && text(a, R.id.tv_task_commit).equals("去竞标"));
            a.findViewById(R.id.tv_task_commit).performClick();
            sure("确定要参与竞标吗?");
            ok("参与竞标成功");
            // Waiting for "竞标中" makes sure the bid is stored before the next bidder starts, so the
            // bids keep their order.
            await(() -> text(a, R.id.tv_task_commit).equals("竞标中"));
        }

        Activity_TaskDetail_InProcess_Social_Pusher p = open(Activity_TaskDetail_InProcess_Social_Pusher.class, pub, id);
        // The second bid fills slot 2, so seeing the loser's name there means both bids are
        // listed. Slot 1 is therefore the winner.
        await(() -> text(p, R.id.tv_social_name2).equals("用户5003"));
        p.findViewById(R.id.tv_social_select1).performClick();
        p.findViewById(R.id.tv_task_commit).performClick();
        sure("确定要选择此竞标人吗?");
        ok("选择竞标人成功");
        await(() -> text(p, R.id.tv_cancle).equals("确认完成"));
        assertEquals("用户5002", text(p, R.id.tv_social_name_selected));
        p.findViewById(R.id.tv_call_acceptor).performClick();
        // The call button dials the selected bidder's mobile, not the loser's.
        assertEquals("tel:" + win.getString("mobile"), shadowOf(p).getNextStartedActivity().getDataString());

        Activity_TaskDetail_InProcess_Social_Acceptor w = open(Activity_TaskDetail_InProcess_Social_Acceptor.class, win, id);
        await(() -> text(w, R.id.tv_task_commit).equals("提交完成"));
        // The winner's screen shows a popup on load. It is read through the application's latest
        // popup window.
        assertEquals("成功中标!", text(shadowOf(app).getLatestPopupWindow().getContentView(), R.id.tv_join_tip));
        w.findViewById(R.id.tv_task_commit).performClick();
        sure("确定要提交完成吗?");
        await(() -> text(w, R.id.tv_task_commit).equals("等待确认完成"));

        Activity_TaskDetail_InProcess_Social_Acceptor l = open(Activity_TaskDetail_InProcess_Social_Acceptor.class, lose, id);
        await(() -> text(l, R.id.tv_task_commit).equals("竞标失败"));
        assertEquals(View.VISIBLE, l.findViewById(R.id.ll_join_fail).getVisibility());
        // Confirming the failure popup sends the loser to MainActivity.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_join_sure).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(l).getNextStartedActivity().getComponent().getClassName());

        Activity_TaskDetail_InProcess_Social_Pusher q = open(Activity_TaskDetail_InProcess_Social_Pusher.class, pub, id);
        await(() -> text(q, R.id.tv_task_commit).equals("确认完成"));
        q.findViewById(R.id.tv_task_commit).performClick();
        sure("确定要提交完成吗?");
        await(() -> text(q, R.id.tv_task_commit).equals("已确认完成"));
        assertEquals(250, status(id));
    }

    /**
     * Checks the ended-task screen and its progress list for a cancelled buy task and a removed
     * social task. It then checks the timeline popup of a live sale task.
     */
    @Test
    public void j52j53EndedDetailAndProgressTimeline() throws Exception {
        JSONObject pub = user("13912005201");
        String id = publish(pub, 10, false);
        // Cancels through the API so the End screen opens on an ended record without going through
        // the pay screen.
        call(pub, "/api/cancel_task", "task_id", id);
        Intent intent = new Intent(app, Activity_TaskDetail_End.class).putExtra("task_id", id);
        Activity_TaskDetail_End e = start(pub, intent);
        await(() -> text(e, R.id.tv_task_commit).equals("取消支付"));
        assertEquals("张三", text(e, R.id.tv_name));
        e.findViewById(R.id.tv_see_detail).performClick();
        assertEquals(View.VISIBLE, e.findViewById(R.id.fl_process_info).getVisibility());
        android.support.v7.widget.RecyclerView steps = e.findViewById(R.id.recyclerview);
        // The adapter count is checked before layout. Its child views exist only after the measure
        // and layout calls below, which is why they come before getChildAt.
        assertEquals(2, steps.getAdapter().getItemCount());
        steps.measure(0, 0);
        steps.layout(0, 0, 1000, 2000);
        assertStep(steps.getChildAt(1), "已取消支付", R.drawable.ic_task_state_70);

        String social = publish(pub, 30, false);
        call(pub, "/api/remove_task_v2", "task_id", social);
        Activity_TaskDetail_End s = start(pub, new Intent(app, Activity_TaskDetail_End.class).putExtra("task_id", social).putExtra("task_type_code", 30));
        await(() -> text(s, R.id.tv_task_commit).equals("已撤销"));
        // A withdrawn social task has no counterparty, so the user block is hidden.
        assertEquals(View.GONE, s.findViewById(R.id.ll_user_info).getVisibility());

        String sale = publish(pub, 11, false);                                 // J53: the popup timeline of a detail
        Activity_TaskDetail_InProcess_Sale_Pusher p = open(Activity_TaskDetail_InProcess_Sale_Pusher.class, pub, sale);
        // The content text set by publish() contains "帮我". It appears only once the detail has
        // loaded, and the popup needs that loaded data.
        await(() -> text(p, R.id.tv_detail).contains("帮我"));
        p.findViewById(R.id.tv_process_detail).performClick();
        PopupWindow pop = shadowOf(app).getLatestPopupWindow();
        android.support.v7.widget.RecyclerView list = pop.getContentView().findViewById(R.id.recyclerview);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertStep(list.getChildAt(0), "出售中", R.drawable.ic_task_state_110);
        // A tap anywhere on the popup's content dismisses it.
        pop.getContentView().performClick();
        assertTrue(!pop.isShowing());
    }

    /**
     * Each contact control starts the expected intent: dialing the other side, the service line, a
     * geo link to the stored coordinates, and the profile. From the profile, a chat with the same
     * user id opens.
     */
    @Test
    public void j58ContactTheOtherSide() throws Exception {
        JSONObject pub = user("13912005801"), acc = user("13912005802");
        String id = publish(pub, 10, true);
        call(acc, "/api/accept_buy_task_v2", "task_id", id);
        Activity_TaskDetail_InProcess_Buy_Pusher p = open(Activity_TaskDetail_InProcess_Buy_Pusher.class, pub, id);
        await(() -> text(p, R.id.tv_telphone_extra).equals(acc.getString("mobile")));
        p.findViewById(R.id.tv_telphone_extra).performClick();
        assertEquals("tel:" + acc.getString("mobile"), shadowOf(p).getNextStartedActivity().getDataString());
        p.findViewById(R.id.fl_server_girl).performClick();
        assertEquals("tel:400-0000000", shadowOf(p).getNextStartedActivity().getDataString());
        p.findViewById(R.id.tv_address1).performClick();
        // The coordinates are the address_lat and address_lng that address() sends for every
        // address.
        assertTrue(shadowOf(p).getNextStartedActivity().getDataString().startsWith("geo:39.91,116.46"));
        p.findViewById(R.id.iv_head_extra).performClick();
        Intent profile = shadowOf(p).getNextStartedActivity();
        assertEquals(acc.getString("id"), profile.getStringExtra("user_id"));

        // Builds the profile screen from the intent the detail screen produced, so the user_id
        // travels the same way as in the app.
        FriendInfoActivity info = Robolectric.buildActivity(FriendInfoActivity.class, profile).setup().get();
        info.findViewById(R.id.send_message_layout).performClick();
        Intent chat = shadowOf(info).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(acc.getString("id"), chat.getStringExtra(LCIMConstants.PEER_ID));

        Activity_TaskDetail_InProcess_Buy_Acceptor a = open(Activity_TaskDetail_InProcess_Buy_Acceptor.class, acc, id);
        await(() -> text(a, R.id.tv_phone).equals(pub.getString("mobile")));
        a.findViewById(R.id.tv_phone).performClick();
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + pub.getString("mobile"), dial.getDataString());
        a.findViewById(R.id.iv_head).performClick();
        assertEquals(pub.getString("id"), shadowOf(a).getNextStartedActivity().getStringExtra("user_id"));
    }

    /**
     * Covers several separate failures on one set of users: a task grabbed by someone else, a grab
     * while signed out, a short wallet, a passed deadline, shipping before payment, and an unknown
     * task id.
     */
    @Test
    public void errorPathsAndOtherStates() throws Exception {
        JSONObject pub = user("13912009001"), acc = user("13912009002"), late = user("13912009003");
        String id = publish(pub, 10, true);
        Activity_TaskDetail_InProcess_Buy_Acceptor a = open(Activity_TaskDetail_InProcess_Buy_Acceptor.class, late, id);
        await(() -> loaded(a) && text(a, R.id.tv_task_commit).equals("抢任务"));
        // The late user's screen loaded while the task was open. Its grab now reaches a server
        // where acc already holds the task, so the server refuses it.
        call(acc, "/api/accept_buy_task_v2", "task_id", id);                    // someone else grabs it first
        a.findViewById(R.id.tv_task_commit).performClick();
        sure("确定要接受此任务吗?");
        await(() -> "任务已被接受".equals(ShadowToast.getTextOfLatestToast()));
        // With no stored login, the grab never reaches the server and LoginActivity is started
        // instead.
        PreferencesUtil.getInstatnce(app).clearLoginUser();                     // signed out: grabbing asks for login
        a.findViewById(R.id.tv_task_commit).performClick();
        sure("确定要接受此任务吗?");
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        Activity_TaskDetail_InProcess_Buy_Pusher p = open(Activity_TaskDetail_InProcess_Buy_Pusher.class, pub, id);
        await(() -> p.findViewById(R.id.ll_operate).getVisibility() == View.VISIBLE);   // 30: the two-button row
        assertEquals("确认完成", text(p, R.id.tv_cancle));
        assertEquals("任务进行中", text(p, R.id.tv_cancle_tip));

        String unpaid = publish(pub, 20, false);                                // wallet short, then the deadline passed
        // 1.00 is less than the 12.50 due, so the wallet payment is refused first.
        fund(pub, "1.00");
        Activity_TaskDetail_ToPay t = toPay(pub, unpaid);
        await(() -> text(t, R.id.tv_money).equals("¥12.50"));
        t.findViewById(R.id.tv_pay).performClick();
        PopupWindow pop = shadowOf(app).getLatestPopupWindow();
        payWay(pop, 2);
        pop.getContentView().findViewById(R.id.pay).performClick();
        await(() -> "余额不足".equals(ShadowToast.getTextOfLatestToast()));
        // A deadline of 0 lies in the past, so the next attempt fails on time instead of on
        // balance and the server moves the task to status 60.
        synchronized (store) {
            task(unpaid).put("pay_deadline", 0L);
        }
        pop.getContentView().findViewById(R.id.pay).performClick();
        await(() -> "已超过订单有效支付时间".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(60, status(unpaid));

        // The task is accepted but never paid, so the seller's ship action must be refused.
        String sale = publish(pub, 11, false);                                  // seller taps "提交订单" before the buyer paid
        call(acc, "/api/accept_sell_task_v2", "task_id", sale);
        Activity_TaskDetail_InProcess_Sale_Pusher s = open(Activity_TaskDetail_InProcess_Sale_Pusher.class, pub, sale);
        await(() -> text(s, R.id.tv_task_commit).equals("提交订单"));
        s.findViewById(R.id.tv_task_commit).performClick();
        sure("确定要发货吗?");
        await(() -> "买家尚未付款".equals(ShadowToast.getTextOfLatestToast()));

        // The id 999999 is not in the store, so the detail request fails and the screen fields
        // stay as laid out.
        Activity_TaskDetail_InProcess_Buy_Pusher gone = open(Activity_TaskDetail_InProcess_Buy_Pusher.class, pub, "999999");
        await(() -> "任务不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", text(gone, R.id.tv_nickname));
    }

    /**
     * For every detail screen, opens an unknown task and taps the head, timeline, phone and
     * address views. No activity may be started when no detail is present.
     */
    @Test
    public void tapsOnDetailScreensWhoseDetailDidNotLoadDoNothing() throws Exception {
        JSONObject u = user("13912009101");
        Class<?>[] screens = {Activity_TaskDetail_End.class, Activity_TaskDetail_ToPay.class,
                Activity_TaskDetail_InProcess_Buy_Acceptor.class, Activity_TaskDetail_InProcess_Buy_Pusher.class,
                Activity_TaskDetail_InProcess_GoOut_Acceptor.class, Activity_TaskDetail_InProcess_GoOut_Pusher.class,
                Activity_TaskDetail_InProcess_Sale_Acceptor.class, Activity_TaskDetail_InProcess_Sale_Pusher.class,
                Activity_TaskDetail_InProcess_Social_Acceptor.class, Activity_TaskDetail_InProcess_Social_Pusher.class};
        for (Class<?> screen : screens) {
            // Clears the previous screen's toast. Otherwise the await would pass at once on the
            // earlier "任务不存在".
            ShadowToast.reset();
            Activity a = start(u, new Intent(app, screen).putExtra("task_id", "999999").putExtra("is_show_bottom", true));
            await(() -> "任务不存在".equals(ShadowToast.getTextOfLatestToast()));
            // Not every screen has every one of these ids, and some are hidden, so each view is
            // tapped only when it exists and is shown.
            for (int id : new int[]{R.id.iv_head, R.id.iv_head_extra, R.id.tv_process_detail, R.id.tv_telphone_extra, R.id.tv_address}) {
                View v = a.findViewById(id);
                if (v != null && v.isShown()) {
                    v.performClick();
                }
            }
            assertNull(screen.getSimpleName(), shadowOf(a).getNextStartedActivity());
        }
    }

    /**
     * Each failing step must show the network-error toast and leave the task where it was. Status
     * 20 stays after the failed grab, and 30 after the failed submit.
     */
    @Test
    public void networkFailuresOfTheDetailAndOfTaskStepsAreShown() throws Exception {
        JSONObject pub = user("13912009201"), acc = user("13912009202");
        String id = publish(pub, 10, true);
        Activity_TaskDetail_InProcess_Buy_Acceptor a = open(Activity_TaskDetail_InProcess_Buy_Acceptor.class, acc, id);
        await(() -> loaded(a) && text(a, R.id.tv_task_commit).equals("抢任务"));
        down("/api/accept_buy_task_v2", () -> {
            a.findViewById(R.id.tv_task_commit).performClick();
            sure("确定要接受此任务吗?");
        });
        assertEquals(20, status(id));
        // The handler was restored when down() returned, so the same tap now succeeds.
        a.findViewById(R.id.tv_task_commit).performClick();                    // the network is back
        sure("确定要接受此任务吗?");
        await(() -> text(a, R.id.tv_task_commit).equals("提交完成"));
        down("/api/accept_buy_finish_task", () -> {
            a.findViewById(R.id.tv_task_commit).performClick();
            sure("确定要提交完成吗?");
        });
        assertEquals(30, status(id));

        String social = publish(pub, 30, false);
        // The social detail request itself fails, so the toast comes from loading the screen
        // rather than from a tap.
        down("/api/social_task_detail", () -> open(Activity_TaskDetail_InProcess_Social_Pusher.class, pub, social));
    }

    /**
     * Runs the full lifecycle without touching any view, so the screen stops while no view has
     * focus.
     */
    @Test
    public void searchAddressScreenStopsWithNoFocusedView() {
        Robolectric.buildActivity(SearchAddressActivity.class).setup().pause().stop().destroy();
    }

    // ---- two phones: the stored user is switched before each screen starts

    private <T extends Activity> T open(Class<T> screen, JSONObject as, String taskId) {
        // Opens a screen for a task with only the task_id extra; start() handles the login switch.
        return start(as, new Intent(app, screen).putExtra("task_id", taskId));
    }

    @SuppressWarnings("unchecked")
    private <T extends Activity> T start(JSONObject as, Intent intent) {
        // The login must be stored before the activity is built, because setup() runs the screen's
        // first request, and that request goes out as whoever is stored then.
        TestServer.loginAs(app, as.getString("mobile"));
        try {
            // The class is taken from the Intent's component, so the intent must have been built
            // with an explicit class.
            return (T) Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        } catch (ClassNotFoundException e) {
            // A missing class fails the test instead of being a checked exception for callers.
            throw new AssertionError(e);
        }
    }

    /**
     * Adds the pay-tip text and is_show_bottom extras that the pay screen is opened with in the
     * app.
     */
    private Activity_TaskDetail_ToPay toPay(JSONObject as, String id) {
        return start(as, new Intent(app, Activity_TaskDetail_ToPay.class).putExtra("task_id", id)
                .putExtra("task_pay_tip", "请在30分钟内支付").putExtra("is_show_bottom", true));
    }

    /** Takes the step while the endpoint fails as a dropped connection does (HTTP 500), until the screen says so. */
    private static void down(String path, Runnable step) throws Exception {
        // on() returns the handler it replaces. That handler is kept so the endpoint can be put
        // back afterwards.
        Backend.Endpoint up = TestServer.get().on(path, q -> {
            throw new IOException("connection dropped");
        });
        try {
            // Clears any earlier toast so the await below can only match one raised by this step.
            ShadowToast.reset();
            step.run();
            await(() -> "网络错误!".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Restores the endpoint even when the step or the wait fails, so later tests see a
            // working server.
            TestServer.get().on(path, up);
        }
    }

    /**
     * Asserts the title of the newest dialog before confirming it. The title check proves the
     * expected action asked for confirmation.
     */
    private static void sure(String title) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(title, text(d.findViewById(android.R.id.content), R.id.title));
        d.findViewById(R.id.sure).performClick();
    }

    /** Waits for the success dialog (with the given text, if any) and taps its button. */
    private static void ok(String content) throws Exception {
        // Waits for a showing dialog that has the state icon, which separates the success dialog
        // from the confirmation dialogs that sure() handles.
        await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.icon_state) != null
                    && (content == null || content.equals(text(d.findViewById(android.R.id.content), R.id.content)));
        });
        // The success dialog must be dismissed through its button, since some screens finish or
        // start the next screen from that tap.
        ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
    }

    /**
     * Selects a payment row in the pay popup. Rows 1 and 2 are the Alipay and wallet rows used by
     * the tests.
     */
    private static void payWay(PopupWindow pop, int row) {
        // The popup holds the library's wrapper widget; the clickable rows live in the
        // RecyclerView inside it.
        android.support.v7.widget.RecyclerView rows = ((com.milanix.android.asukaandroid.widget.recycleView.RecyclerView)
                pop.getContentView().findViewById(R.id.recyclerView)).getRecyclerView();
        // A RecyclerView creates its view holders only during layout. Without this measure and
        // layout, findViewHolderForAdapterPosition would have nothing to return.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 1000);
        rows.findViewHolderForAdapterPosition(row).itemView.performClick();
    }

    private static void assertStep(View row, String text, int icon) {
        assertEquals(text, text(row, R.id.tv_sate));
        // The row's icon is checked by the resource id its drawable was created from, read through
        // the Robolectric shadow.
        assertEquals(icon, shadowOf(((ImageView) row.findViewById(R.id.iv_state)).getDrawable()).getCreatedFromResId());
    }

    /** The detail has loaded (the layout's own texts, such as the bottom button's, are there before it). */
    private static boolean loaded(Activity a) {
        return !text(a, R.id.tv_nickname).isEmpty();
    }

    private static String text(Activity a, int id) {
        // Searches the whole window, so views in the layout of either screen variant are found.
        return text(a.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        // The cast and getText assume the id exists in this root and is a TextView. A missing view
        // fails with an exception rather than a false result.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    // ---- data made through the replacement's endpoints

    private JSONObject user(String mobile) {
        // Returns the stored user with this mobile if one exists, so tests that share a mobile
        // share the user. Otherwise it creates one with password 123456.
        synchronized (store) {
            JSONObject u = store.userByMobile(mobile);
            return u != null ? u : store.addUser(mobile, "123456");
        }
    }

    private String publish(JSONObject pub, int type, boolean pay) throws Exception {
        // Only codes 10, 11 and 20 have their own names; every other type code is published as
        // "social".
        String kind = type == 10 ? "buy" : type == 11 ? "sell" : type == 20 ? "travel" : "social";
        // The auto-undo or auto-cancel time is 86,400,000 ms, that is 24 hours, after now,
        // formatted as the API expects.
        String later = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 86400_000L));
        // Only buy tasks are published with an address. The other types send an empty address_id.
        String addressId = type == 10 ? address(pub, "建国路1号") : "";
        // Travel tasks use a different endpoint and field names: price and auto_cancel_time
        // instead of bounty and auto_undo_time. Both endpoints return the new id as order_id.
        String id = (type == 20 ? call(pub, "/api/release_task", "type", "20", "content", "帮我带一份早餐", "price", "12.5",
                "auto_cancel_time", later) : call(pub, "/api/release_" + kind + "_task_v2", "content", "帮我带一份早餐", "bounty", "12.5",
                "type", "" + type, "auto_undo_time", later, "address_id", addressId)).getString("order_id");
        // The pay flag has effect only for types 10 and 20. The balance is set to 100.00 first,
        // overwriting any earlier amount, and then the wallet pays 12.50, leaving 87.50.
        if (pay && (type == 10 || type == 20)) {
            fund(pub, "100.00");
            call(pub, "/api/balance_pay_release_" + kind + "_task", "order_id", id, "pay_way", "3");
        }
        return id;
    }

    private String address(JSONObject u, String detail) throws Exception {
        // Every address uses the consignee "张三", the user's own mobile and the same coordinates.
        // Later asserts on names, phones and geo links depend on these values.
        return call(u, "/api/address", "consignee", "张三", "mobile", u.getString("mobile"), "city", "北京市", "address", "朝阳区",
                "address_detail", detail, "address_lat", "39.91", "address_lng", "116.46").getString("address_id");
    }
    private JSONObject call(JSONObject u, String path, String... kv) throws Exception {
        // Logs this user in on the store for each call, so any user can make calls no matter who
        // is stored on the device.
        return TestServer.call(store.login(u), path, kv);
    }

    private void fund(JSONObject u, String amount) {
        synchronized (store) {
            // Overwrites the balance rather than adding to it, so fund(u, "20.00") always leaves
            // exactly 20.00.
            u.put("account_amt", amount);
        }
    }

    private String balance(JSONObject u) {
        synchronized (store) {
            return u.getString("account_amt");
        }
    }

    private JSONObject task(String id) {
        synchronized (store) {
            // Returns the live record, not a copy. The test at 435 relies on this when it changes
            // pay_deadline inside its own lock.
            return store.tasks.get(id);
        }
    }

    private int status(String id) {
        // Reads the code as an int from the live record, so each call sees the server's latest
        // change.
        return task(id).getIntValue("task_status_code");
    }
}
