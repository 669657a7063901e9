/*
 * Covers the task hall and task publishing under Robolectric against the TestServer store. Tasks
 * owned by another user are created straight through TestServer.call with a store token, while the
 * tested user works the real screens: the hall fragment in MainActivity and the forms the publish
 * menu opens. Every activity built by open is recorded in opened and taken down after the test.
 * The location on LocationClient is cleared before each test, so only tests that set one have a
 * fix. Helpers find views by id or by shown text and lay lists out so that rows exist.
 */
package com.ralrarix.android.VientianeSpace.app.Task;

import static com.ralrarix.android.VientianeSpace.TestServer.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.milanix.android.asukaandroid.comm.RefreshSender;
import com.ralrarix.android.VientianeSpace.Entity.HomeTaskBean;
import com.ralrarix.android.VientianeSpace.R;
import com.ralrarix.android.VientianeSpace.TestServer;
import com.ralrarix.android.VientianeSpace.app.Main.UI.MainActivity;
import com.ralrarix.android.VientianeSpace.app.Task.Fragment.BuyFragment;
import com.ralrarix.android.VientianeSpace.app.Task.Fragment.FindCarFragment;
import com.ralrarix.android.VientianeSpace.app.Task.Fragment.Fragment_Task;
import com.ralrarix.android.VientianeSpace.app.Task.Fragment.GoFragment;
import com.ralrarix.android.VientianeSpace.app.Task.Fragment.SaleFragment;
import com.ralrarix.android.VientianeSpace.app.Task.UI.*;
import com.ralrarix.android.VientianeSpace.utils.PreferencesUtil;

import org.junit.After;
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
import java.util.ArrayList;
import java.util.List;

import backend.Store;

/** Task hall and publishing (issue 11): J35-J38, J47, J49 and the social task, through the real screens and the replacement. */
@RunWith(RobolectricTestRunner.class)
public class TaskJobsTest {
    /**
     * Server data: tests seed users, addresses and tasks and read published tasks back.
     */
    private final Store store = TestServer.get().store;
    /**
     * Controllers of the activities that open() built, in the order they were built.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void noLocation() {
        // Each test starts with no location fix; tests that need one set it themselves.
        LocationClient.setLocation(null);
    }

    @After
    public void close() {
        for (ActivityController<?> c : opened) {
            // Robolectric leaves getCurrentFocus() null, which SearchAddressActivity.onStop reads
            if (!(c.get() instanceof SearchAddressActivity)) {
                // Runs the rest of each screen's lifecycle, so no screen outlives its test.
                c.pause().stop().destroy();
            }
        }
    }

    @Test
    public void hallBrowsesNationwideAndNearbyWithTypeTabsAndEmptyStates() throws Exception {
        // The owner of the seeded tasks; the token lets the test call the API as this user.
        String a = token(user("13900035001", "0.00"));
        // order_city 75 equals the third value of the location set later, and this is the only
        // task the nearby list then shows.
        call(a, "/api/release_social_task_v2", "content", "成都羽毛球J35", "type", "30", "order_city", "75", "auto_undo_time", later());
        // Sent without an order_city, so the nearby list never shows it.
        call(a, "/api/release_sell_task_v2", "content", "出售旧书J35", "bounty", "8", "type", "11", "auto_undo_time", later());
        // The tested user browses tasks owned by someone else.
        login("13900035002", "0.00");
        main();
        // The hall is reached through the fragment's shared instance.
        View hall = Fragment_Task.getInstance().getView();
        TestServer.await(() -> contents(hall).contains("出售旧书J35") && contents(hall).contains("成都羽毛球J35"));

        // Nearby with no fix: the empty view asks for location access and the sale tab is
        // disabled.
        scope(hall, R.id.tv_area);
        assertEquals(View.VISIBLE, hall.findViewById(R.id.ll_empty).getVisibility());
        assertEquals("空空如也~没有获取到您的位置\n请为万象空间开启定位权限", text(hall, R.id.textViewMessage));
        assertFalse(hall.findViewById(R.id.tv_tab_sale).isEnabled());

        LocationClient.setLocation(new BDLocation("四川省", "成都市", "75", 30.66, 104.07, "在天府广场附近"));
        // Tapping the empty view tries the location again.
        hall.findViewById(R.id.ll_empty).performClick();
        idle();
        scope(hall, R.id.tv_area);
        TestServer.await(() -> contents(hall).contains("成都羽毛球J35"));
        // Nearby leaves out the sale task, which has no city.
        assertFalse(contents(hall).contains("出售旧书J35"));
        hall.findViewById(R.id.tv_tab_buy).performClick();
        // No buy task exists, so the empty view comes back with its short message.
        TestServer.await(() -> hall.findViewById(R.id.ll_empty).getVisibility() == View.VISIBLE);
        assertEquals("空空如也~", text(hall, R.id.textViewMessage));

        // Back to nationwide, where the sale tab is enabled again.
        scope(hall, R.id.tv_all);
        assertTrue(hall.findViewById(R.id.tv_tab_sale).isEnabled());
        hall.findViewById(R.id.tv_tab_social).performClick();
        TestServer.await(() -> contents(hall).contains("成都羽毛球J35"));
        assertFalse(contents(hall).contains("出售旧书J35"));
        // contents lists tasks in adapter order, so its index is the row's adapter position.
        row(hall, contents(hall).indexOf("成都羽毛球J35")).performClick();
        // The detail start is read from the application's shadow.
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Activity_TaskDetail_InProcess_Social_Acceptor.class.getName(), detail.getComponent().getClassName());
        // The extra carries the task's status code, 210, the code the last test finds stored for a
        // published social task.
        assertEquals(210, detail.getIntExtra("task_status_code", 0));
    }

    @Test
    public void grabbingFromTheHallTakesBuyTasksToMyListAndSalesToTheirOrder() throws Exception {
        // The owner's balance of 50 covers the buy bounty of 5.
        JSONObject a = user("13900036001", "50.00");
        String token = token(a);
        // A buy task needs a delivery address, which address() seeds.
        String buy = call(token, "/api/release_buy_task_v2", "address_id", address(a), "content", "代买奶茶J36", "bounty", "5",
                "type", "10", "auto_undo_time", later()).getString("order_id");
        call(token, "/api/balance_pay_release_buy_task", "order_id", buy, "pay_way", "3");
        String sale = call(token, "/api/release_sell_task_v2", "content", "出售台灯J36", "bounty", "20", "type", "11", "auto_undo_time", later()).getString("order_id");
        // b grabs the tasks, so its id must end up as accept_id.
        JSONObject b = login("13900036002", "0.00");
        MainActivity main = main();
        View hall = Fragment_Task.getInstance().getView();
        TestServer.await(() -> contents(hall).contains("代买奶茶J36"));

        // Each row's operate button grabs its task after a confirmation dialog.
        row(hall, contents(hall).indexOf("代买奶茶J36")).findViewById(R.id.tv_operate).performClick();
        assertEquals("确定要接受此任务吗?", text(dialog(), R.id.title));
        dialog().findViewById(R.id.sure).performClick();
        TestServer.await(() -> "任务接受成功".equals(ShadowToast.getTextOfLatestToast()));
        // A grabbed buy task leads to the grabber's pulled list, on state 1.
        Intent pulled = shadowOf(main).getNextStartedActivity();
        assertEquals(Activity_TaskList_Pulled.class.getName(), pulled.getComponent().getClassName());
        assertEquals(1, pulled.getIntExtra("task_process_state", 0));
        // The store's record now has status 30 and b as acceptor.
        assertEquals(30, store.tasks.get(buy).getIntValue("task_status_code"));
        assertEquals(b.getString("id"), store.tasks.get(buy).getString("accept_id"));

        // The sale task is grabbed the same way but leads to its order.
        row(hall, contents(hall).indexOf("出售台灯J36")).findViewById(R.id.tv_operate).performClick();
        dialog().findViewById(R.id.sure).performClick();
        // The store's change to status 120 and the start of the order screen both come after
        // server replies, so each is awaited.
        TestServer.await(() -> store.tasks.get(sale).getIntValue("task_status_code") == 120);
        TestServer.await(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent order = shadowOf(main).getNextStartedActivity();
        assertEquals(Activity_TaskDetail_InProcess_Sale_Acceptor.class.getName(), order.getComponent().getClassName());
        assertEquals(sale, order.getStringExtra("task_id"));
    }

    @Test
    public void buyTaskWithAddressTimeCityAndPhotoIsPublishedAndPaidFromTheWallet() throws Exception {
        // A balance of 100 pays the bounty of 12.5 set below.
        JSONObject c = login("13900037001", "100.00");
        // The default address that the buy form fills in.
        address(c);
        PreferencesUtil prefs = PreferencesUtil.getInstatnce(RuntimeEnvironment.getApplication());
        // The located city saved in preferences; the city picker shows its name, and its code
        // becomes order_city.
        prefs.save("currentLocCityName", "武汉");
        prefs.save("currentLocCityProvince", "湖北");
        prefs.save("currentLocCityCode", "218");
        // publish opens the buy and sale screen, which starts on the buy page.
        BuySaleTaskActivity host = (BuySaleTaskActivity) publish(R.id.item_maimai);
        View form = BuyFragment.getInstance().getView();
        // The address label joins the seeded record's city, address and address_detail fields in
        // that order.
        TestServer.await(() -> "深圳南山区科技园1栋".equals(text(form, R.id.tv_address)));

        ((EditText) form.findViewById(R.id.et_taskcontent)).setText("代买咖啡豆J37");
        // Content but no price: the confirmation comes before the form is checked.
        host.findViewById(R.id.commit).performClick();
        idle();
        assertEquals("确定要发布此任务吗?", text(dialog(), R.id.title));
        dialog().findViewById(R.id.sure).performClick();
        // The missing price is reported only after confirming.
        idle();
        assertEquals("请输入价格", ShadowToast.getTextOfLatestToast());

        ((EditText) form.findViewById(R.id.money)).setText("12.5");
        // The cancel time, set a year ahead.
        pickTime(form.findViewById(R.id.ll_canletime));
        form.findViewById(R.id.ll_where_from).performClick();
        idle();
        // The city picker is a DialogFragment found by its tag.
        DialogFragment picker = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag("CityPicker");
        List<TextView> cities = texts(picker.getView());
        // In the picker's depth-first text order the located city comes right after its header.
        TextView located = cities.get(cities.indexOf(find(picker.getView(), "当前定位城市")) + 1);
        assertEquals("武汉", located.getText().toString());
        // Choosing it fills the form's origin field.
        located.performClick();
        assertEquals("武汉", text(form, R.id.tv_where_from));
        // The buy form takes pictures of type sale_pic; one picture shows as 1/9.
        photo("sale_pic");
        assertEquals("1/9", text(form, R.id.pic_count));

        host.findViewById(R.id.commit).performClick();
        idle();
        dialog().findViewById(R.id.sure).performClick();
        // Waits until the payment popup exists and is showing.
        TestServer.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        PopupWindow pay = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The bounty typed as 12.5 is shown with two decimals.
        assertEquals("确认支付￥12.50元", text(pay.getContentView(), R.id.pay));
        // laidOut gives the popup's rows their views; the wallet row is chosen by its text.
        clickRow(find(laidOut(pay.getContentView()), "我的零钱支付"));
        pay.getContentView().findViewById(R.id.pay).performClick();
        TestServer.await(() -> dialog().isShowing() && dialog().findViewById(R.id.sure) != null);
        // 100.00 - 12.50 = 87.50 is left on the balance, read from c, which is the store's record.
        assertEquals("87.50", c.getString("account_amt"));
        // Closing the success dialog opens the pushed list and finishes the form.
        dialog().findViewById(R.id.sure).performClick();
        Intent pushed = shadowOf(host).getNextStartedActivity();
        assertEquals(Activity_TaskList_Pushed.class.getName(), pushed.getComponent().getClassName());
        assertEquals(1, pushed.getIntExtra("task_process_state", 0));
        assertTrue(host.isFinishing());
        JSONObject task = task("代买咖啡豆J37");
        assertEquals(20, task.getIntValue("task_status_code"));
        // order_city equals the saved currentLocCityCode, 218.
        assertEquals("218", task.getString("order_city"));
        assertEquals("12.50", task.getString("task_bounty"));
        assertEquals(1, task.getJSONArray("images").size());
        // The consignee is copied from the default address.
        assertEquals("王五", task.getString("address_consignee"));
    }

    @Test
    public void saleTaskIsPublishedFromTheSellPage() throws Exception {
        login("13900038001", "0.00");
        BuySaleTaskActivity host = (BuySaleTaskActivity) publish(R.id.item_maimai);
        // Switches to the sale page by its tab text.
        find(host.findViewById(R.id.tab_layout), "出售").performClick();
        View form = SaleFragment.getInstance().getView();
        host.findViewById(R.id.commit).performClick();
        idle();
        // The empty page still asks for confirmation first.
        assertEquals("确定要发布此任务?", text(dialog(), R.id.title));
        dialog().findViewById(R.id.sure).performClick();
        idle();
        // The first missing field reported is the content.
        assertEquals("请输入任务内容", ShadowToast.getTextOfLatestToast());

        ((EditText) form.findViewById(R.id.et_taskcontent)).setText("出售自行车J38");
        ((EditText) form.findViewById(R.id.money)).setText("300");
        pickTime(form.findViewById(R.id.tv_canletime));
        // The sale page takes pictures of type sale_pic2.
        photo("sale_pic2");
        host.findViewById(R.id.commit).performClick();
        idle();
        dialog().findViewById(R.id.sure).performClick();
        // The form finishes once the server has accepted the task.
        TestServer.await(host::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, shadowOf(host).getNextStartedActivity().getIntExtra("task_process_state", 0));
        JSONObject task = task("出售自行车J38");
        // A published sale task is stored with status 110, where the buy task had 20.
        assertEquals(110, task.getIntValue("task_status_code"));
        assertEquals(1, task.getJSONArray("images").size());
    }

    @Test
    public void travelAndFindCarTasksArePublishedWithOssPhotoAndPlace() throws Exception {
        login("13900047001", "0.00");
        // This fix supplies the place for the find-car page later in the test.
        LocationClient.setLocation(new BDLocation("浙江省", "杭州市", "179", 30.25, 120.15, "在西湖附近"));
        TravelTaskActivity host = (TravelTaskActivity) publish(R.id.item_chuxing);
        View go = GoFragment.getInstance().getView();
        // Title, content, condition and price for the travel page.
        fill(go, "去机场J47", "送我去萧山机场J47", "下午出发", "30");
        go.findViewById(R.id.btn_commit).performClick();
        // The cancel time is checked on the client, before any request.
        assertEquals("请选择自动撤销时间", ShadowToast.getTextOfLatestToast());
        pickTime(go.findViewById(R.id.canle_tiem));
        photo("sale_pic2");
        go.findViewById(R.id.btn_commit).performClick();
        // The task is created after a server reply, so the test polls for it by its content.
        TestServer.await(() -> task("送我去萧山机场J47") != null);
        JSONObject travel = task("送我去萧山机场J47");
        assertEquals("去机场J47", travel.getString("task_title"));
        assertEquals(10, travel.getIntValue("task_status_code"));
        String image = travel.getJSONArray("images").getString(0);
        // The stored image URL is the server's base URL followed by a key of store.objects, so the
        // picture was uploaded there first.
        assertTrue(image, store.objects.containsKey(image.substring(TestServer.get().baseUrl().length())));

        // The second tab holds FindCarFragment.
        find(host.findViewById(R.id.tab_layout), "找车").performClick();
        View car = findCar(host).getView();
        fill(car, "拼车J47", "周末拼车去千岛湖J47", "两人", "50");
        ((EditText) car.findViewById(R.id.et_peoplenum)).setText("2");
        // Both the cancel and the finish time must be set.
        pickTime(car.findViewById(R.id.ll_canletime));
        pickTime(car.findViewById(R.id.ll_finshtime));
        car.findViewById(R.id.submit).performClick();
        // Without a place the form stops with a toast.
        assertEquals("请选择任务地点", ShadowToast.getTextOfLatestToast());
        car.findViewById(R.id.ll_address).performClick();
        SearchAddressActivity search = open(shadowOf(host).getNextStartedActivity());
        // Choosing the current-location entry fills the form's place and closes the search.
        search.findViewById(R.id.tv_address_loc).performClick();
        assertEquals("西湖", text(car, R.id.tv_address));
        car.findViewById(R.id.submit).performClick();
        TestServer.await(() -> task("周末拼车去千岛湖J47") != null);
        JSONObject findCar = task("周末拼车去千岛湖J47");
        assertEquals("找车", findCar.getString("task_type_sub_description"));
        assertEquals("西湖", findCar.getString("address"));
        // address_lat equals the location's 30.25.
        assertEquals("30.25", findCar.getString("address_lat"));
    }

    @Test
    public void travelFormsWorkBeforeAnyLocationFixAndOfferUpToEightPictures() throws Exception {
        // No fix is set, so both forms run without a location.
        login("13900047101", "0.00");
        TravelTaskActivity host = (TravelTaskActivity) publish(R.id.item_chuxing);
        View go = GoFragment.getInstance().getView();
        // With no pictures yet, the travel page's add tile offers 8 album pictures.
        assertEquals(8, pickable(host, go.findViewById(R.id.sale_recyclerView)));
        fill(go, "去车站J47", "送我去火车站J47", "上午出发", "20");
        pickTime(go.findViewById(R.id.canle_tiem));
        // Published without any picture.
        go.findViewById(R.id.btn_commit).performClick();
        TestServer.await(() -> task("送我去火车站J47") != null);

        find(host.findViewById(R.id.tab_layout), "找车").performClick();
        View car = findCar(host).getView();
        // After one picture the find-car page offers 7 more.
        photo("sale_pic");
        assertEquals(7, pickable(host, car.findViewById(R.id.recyclerView)));
        fill(car, "拼车J47", "拼车去莫干山J47", "一人", "40");
        ((EditText) car.findViewById(R.id.et_peoplenum)).setText("1");
        pickTime(car.findViewById(R.id.ll_canletime));
        pickTime(car.findViewById(R.id.ll_finshtime));
        // the place is picked once the location is on; the form itself has had no fix
        LocationClient.setLocation(new BDLocation("浙江省", "杭州市", "179", 30.25, 120.15, "在西湖附近"));
        car.findViewById(R.id.ll_address).performClick();
        // The search screen's current-location entry takes the place from the fix just set.
        open(shadowOf(host).getNextStartedActivity()).findViewById(R.id.tv_address_loc).performClick();
        car.findViewById(R.id.submit).performClick();
        TestServer.await(() -> task("拼车去莫干山J47") != null);
        assertEquals("西湖", task("拼车去莫干山J47").getString("address"));
    }

    @Test
    public void placeIsPickedBySearchingPlacesOfTheCity() throws Exception {
        login("13900049001", "0.00");
        // The search screen's current place comes from this fix.
        LocationClient.setLocation(new BDLocation("上海市", "上海市", "289", 31.24, 121.49, "在外滩附近"));
        TravelTaskActivity host = (TravelTaskActivity) publish(R.id.item_chuxing);
        // findCar searches the fragment manager, so the page is found without selecting its tab.
        View car = findCar(host).getView();
        car.findViewById(R.id.ll_address).performClick();
        SearchAddressActivity search = open(shadowOf(host).getNextStartedActivity());
        // The current-location label is filled by queued work.
        idle();
        assertEquals("当前定位地址: 外滩", text(search.getWindow().getDecorView(), R.id.tv_address_loc));
        EditText keyword = search.findViewById(R.id.et_address);
        // A keyword with no matches shows the no-result row in the list.
        keyword.setText("火星");
        // Search results arrive through the main looper, so each keyword is followed by idle().
        idle();
        assertTrue(find(search.findViewById(R.id.rv_addrress), "找不到地址~请重新输入关键字").isShown());
        keyword.setText("虹桥");
        idle();
        // The list is laid out so the station's row exists, and clickRow taps that row.
        clickRow(find(laidOut(search.findViewById(R.id.rv_addrress)), "上海虹桥站"));
        // Choosing a result closes the search and fills the form.
        assertTrue(search.isFinishing());
        assertEquals("上海虹桥站", text(car, R.id.tv_address));
    }

    @Test
    public void socialTaskIsPublishedWithPictureAndTime() throws Exception {
        login("13900030001", "0.00");
        // The social entry of the menu opens SocialTaskActivity.
        SocialTaskActivity form = (SocialTaskActivity) publish(R.id.iten_social);
        form.findViewById(R.id.commit).performClick();
        assertEquals("请输入任务内容", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.et_taskcontent)).setText("周末徒步搭子J30");
        ((RecyclerView) laidOut(form.findViewById(R.id.recyclerView))).getChildAt(0).performClick();
        // The first grid item opens a dialog for choosing the picture source.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "选择照片").performClick();
        // The picker's start; its result is delivered by hand below.
        Intent choose = shadowOf(form).getNextStartedActivity();
        ArrayList<LocalMedia> picked = new ArrayList<>();
        picked.add(new LocalMedia(picture().getPath(), "image/jpeg"));
        // The picked picture comes back as LocalMedia under PictureConfig.EXTRA_RESULT_SELECTION.
        shadowOf(form).receiveResult(choose, Activity.RESULT_OK, new Intent().putExtra(PictureConfig.EXTRA_RESULT_SELECTION, picked));
        pickTime(form.findViewById(R.id.ll_canletime));
        form.findViewById(R.id.commit).performClick();
        TestServer.await(form::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        JSONObject task = task("周末徒步搭子J30");
        // Social tasks are stored with status 210, the code the hall test saw in the detail extra.
        assertEquals(210, task.getIntValue("task_status_code"));
        assertEquals("", task.getString("task_bounty"));
        assertEquals(1, task.getJSONArray("images").size());
    }

    // ---- helpers ----

    private JSONObject user(String mobile, String balance) {
        // Reuses the user with this phone or adds one, then sets the username to a fixed prefix
        // plus the phone's last four digits, since substring(7) of an 11-digit number keeps those
        // four, and the balance as a string.
        synchronized (store) {
            JSONObject u = store.userByMobile(mobile) != null ? store.userByMobile(mobile) : store.addUser(mobile, "123456");
            u.put("username", "实名" + mobile.substring(7));
            u.put("account_amt", balance);
            return u;
        }
    }

    /**
     * Prepares the record, then logs the app in as that user through TestServer.
     */
    private JSONObject login(String mobile, String balance) {
        user(mobile, balance);
        return TestServer.loginAs(RuntimeEnvironment.getApplication(), mobile);
    }

    /**
     * A session token from the store, for TestServer.call requests made without the app.
     */
    private String token(JSONObject user) {
        return store.login(user);
    }

    /**
     * Adds a default address (is_default 1) for the user and returns its id; the buy form fills it
     * in and the task copies its consignee.
     */
    private String address(JSONObject user) {
        synchronized (store) {
            JSONObject a = new JSONObject();
            a.put("id", store.nextId());
            a.put("user_id", user.getString("id"));
            a.put("consignee", "王五");
            a.put("mobile", user.getString("mobile"));
            a.put("city", "深圳");
            a.put("address", "南山区");
            a.put("address_detail", "科技园1栋");
            a.put("address_lat", "22.54");
            a.put("address_lng", "113.94");
            a.put("is_default", 1);
            store.addresses.put(a.getString("id"), a);
            return a.getString("id");
        }
    }

    /**
     * 86,400,000 ms is 24 hours, so the time lies a day after the test starts, in the yyyy-MM-dd
     * HH:mm:ss form the task calls take.
     */
    private static String later() {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(System.currentTimeMillis() + 86400000L));
    }

    /**
     * Finds a stored task by its content, or returns null, so await can poll for a task the app
     * publishes.
     */
    private JSONObject task(String content) {
        synchronized (store) {
            for (JSONObject t : store.tasks.values()) {
                if (content.equals(t.getString("task_content"))) {
                    return t;
                }
            }
            return null;
        }
    }

    /**
     * Built through open(), so it is closed after the test like every other screen.
     */
    private MainActivity main() {
        return open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    /** The publish menu's task entry, then the given type: the screen MainActivity opens for it. */
    private Activity publish(int item) {
        MainActivity main = main();
        main.findViewById(R.id.tab_add).performClick();
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The task entry brings up the type items in the same popup, so both are clicked in its
        // content view.
        menu.findViewById(R.id.item_task).performClick();
        menu.findViewById(item).performClick();
        // The form MainActivity starts is built and recorded like any other screen.
        return open(shadowOf(main).getNextStartedActivity());
    }

    /**
     * Builds whatever activity the intent names, runs create, start and resume, records the
     * controller for close() and runs queued main-looper work; the cast is unchecked, so the
     * caller's type must match the intent.
     */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T open(Intent intent) {
        try {
            ActivityController<T> c = Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup();
            opened.add(c);
            idle();
            return c.get();
        } catch (ClassNotFoundException e) {
            // A class name with no class behind it fails the test.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns the host's first FindCarFragment and fails the test when there is none.
     */
    private static FindCarFragment findCar(TravelTaskActivity host) {
        for (Fragment f : host.getSupportFragmentManager().getFragments()) {
            if (f instanceof FindCarFragment) {
                return (FindCarFragment) f;
            }
        }
        throw new AssertionError("no 找车 page");
    }

    /**
     * Fills the four fields that the travel and find-car pages share, by id.
     */
    private static void fill(View form, String title, String content, String condition, String money) {
        ((EditText) form.findViewById(R.id.et_tasktitle)).setText(title);
        ((EditText) form.findViewById(R.id.et_taskcontent)).setText(content);
        ((EditText) form.findViewById(R.id.et_condition)).setText(condition);
        ((EditText) form.findViewById(R.id.money)).setText(money);
    }

    /** The scope popup of the hall: 全国 (tv_all) or 附近 (tv_area). */
    private static void scope(View hall, int choice) {
        // The scope popup opens from the all-tab; the choice is clicked in its content, and the
        // queued work then runs.
        hall.findViewById(R.id.tv_tab_all).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(choice).performClick();
        idle();
    }

    /**
     * Task contents in adapter order, so indexOf gives the position that row() expects.
     */
    private static List<String> contents(View hall) {
        List<String> r = new ArrayList<>();
        RecyclerView list = hall.findViewById(R.id.recyclerView);
        for (Object o : ((com.ralrarix.android.VientianeSpace.app.adapter.TaskAdapter) list.getAdapter()).getData()) {
            r.add(((HomeTaskBean.ResponseParamBean.MissionListBean.DataBean) o).task_content);
        }
        return r;
    }

    /**
     * The list is laid out first, since a view holder exists only for positions that have been
     * laid out.
     */
    private static View row(View hall, int position) {
        return ((RecyclerView) laidOut(hall.findViewById(R.id.recyclerView))).findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Exactly 1080 wide and at most 20000 high, so a list measures tall enough for every row to
     * get a view; it is then laid out at its measured height.
     */
    private static View laidOut(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        v.layout(0, 0, 1080, v.getMeasuredHeight());
        return v;
    }

    /** How many album pictures the form's add tile lets the picker return. */
    private static int pickable(Activity host, View grid) {
        // Keeps only the ImageViews with id pic and taps the last of them; the album intent it
        // starts carries the count in its max extra, read as -1 when missing.
        List<ImageView> tiles = new ArrayList<>();
        collect(laidOut(grid), ImageView.class, tiles);
        tiles.removeIf(t -> t.getId() != R.id.pic);
        tiles.get(tiles.size() - 1).performClick();
        find(dialog().getWindow().getDecorView(), "从相册选择").performClick();
        return shadowOf(host).getNextStartedActivity().getIntExtra("max", -1);
    }

    /** Picks the time a year from now in the picker the trigger opens. */
    private static void pickTime(View trigger) {
        // The first NumberPicker in the dialog's view tree is taken as the year and raised by one
        // before confirming.
        trigger.performClick();
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        NumberPicker year = first(picker, NumberPicker.class);
        year.setValue(year.getValue() + 1);
        find(picker, "确定").performClick();
    }

    /** A picture picked in the album, as the picker hands it to a form (RefreshSender sale_pic / sale_pic2). */
    private static void photo(String type) throws Exception {
        // The message carries the picture type and an array of paths, and is sent as a JSON string
        // through RefreshSender.
        JSONObject message = new JSONObject();
        message.put("type", type);
        message.put("images", new String[]{picture().getPath()});
        RefreshSender.getInstances().sendMessage(message.toJSONString());
    }

    private static File picture() throws Exception {
        // A real 4×4 RGB JPEG written with ImageIO, so code that decodes the file gets an image.
        File f = File.createTempFile("pic", ".jpg");
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(4, 4, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", f);
        return f;
    }

    private static Dialog dialog() {
        // The dialog shown most recently.
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void clickRow(View v) {
        // Walks up to the direct child of the nearest RecyclerView ancestor, which is the row that
        // takes clicks; v must lie inside a RecyclerView.
        while (!(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /**
     * Returns the first TextView in depth-first order whose text matches exactly, and fails the
     * test when there is none.
     */
    private static TextView find(View root, String text) {
        for (TextView t : texts(root)) {
            if (text.equals(t.getText().toString())) {
                return t;
            }
        }
        throw new AssertionError("no view shows " + text);
    }

    private static List<TextView> texts(View root) {
        // All TextViews in pre-order, the order that the city picker check relies on.
        List<TextView> r = new ArrayList<>();
        collect(root, TextView.class, r);
        return r;
    }

    private static <T> T first(View root, Class<T> type) {
        List<T> r = new ArrayList<>();
        collect(root, type, r);
        // Throws IndexOutOfBoundsException when no view of the type exists.
        return r.get(0);
    }

    /**
     * Pre-order walk: a view is added before its children.
     */
    private static <T> void collect(View v, Class<T> type, List<T> out) {
        if (type.isInstance(v)) {
            out.add(type.cast(v));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), type, out);
            }
        }
    }

    private static void idle() {
        // Runs the work that is due on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
