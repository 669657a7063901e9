/*
 * Drives the profile flows under Robolectric: the My tab with its counts and angel link,
 * background and avatar uploads, sex, nickname, signature, real-name binding, Alipay binding,
 * gifts, the wallet and the address book. Tests seed the backend Store through TestServer.call,
 * the same requests the app sends, or by editing its JSON directly while holding the Store lock,
 * since server threads read the same objects. Results are checked both in the Store and on the
 * screens. Screen text is read by helpers that lay out RecyclerViews first, so their rows exist.
 * Unlike the account tests, next here returns a started intent without waiting, so each call
 * relies on the screen having already been started.
 */
package com.ralrarix.android.VientianeSpace.app.UserCenter.UI;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.AuthTask;
import com.alipay.sdk.app.PayTask;
import com.milanix.android.asukaandroid.rxbus.RxBus;
import com.ralrarix.android.VientianeSpace.Entity.AddressSelectBusBean;
import com.ralrarix.android.VientianeSpace.R;
import com.ralrarix.android.VientianeSpace.TestServer;
import com.ralrarix.android.VientianeSpace.app.Main.Fragment.Fragment4;
import com.ralrarix.android.VientianeSpace.app.Main.UI.MainActivity;
import com.ralrarix.android.VientianeSpace.app.Wallet.UI.WalletActivity;
import com.ralrarix.android.VientianeSpace.app.address.AddressEditActivity;
import com.ralrarix.android.VientianeSpace.app.address.AddressListActivity;
import com.ralrarix.android.VientianeSpace.http.HttpUrls;
import com.ralrarix.android.VientianeSpace.utils.FileUtil;
import com.ralrarix.android.VientianeSpace.utils.PreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicReference;

import backend.Store;
import backend.WalletApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Profile jobs J17-J26 (issue 9) through the real screens and the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {
    /**
     * The backend Store; tests read users, uploads, friends and recharge orders from it.
     */
    private final Store store = TestServer.get().store;

    @Test
    public void notLoggedInTheProfileAsksForLogin() throws Exception {
        // No user is logged in, so the screen offers a login dialog.
        PersonalInfoActivity info = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
        TestServer.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // Clicks the dialog entry that carries the login label; this must open the login screen.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "登录");
        assertEquals(LoginActivity.class.getName(), next(info).getComponent().getClassName());
    }

    @Test
    public void j17aMyTabShowsMyInfoAndCountsAndJ26OpensTheAngelPage() throws Exception {
        // The logged-in user, plus a second account, fan, who acts on the user's content.
        JSONObject user = TestServer.loginAs(RuntimeEnvironment.getApplication(), "13900900171"), fan = store.addUser("13900900172", "");
        // A deadline one day (86400000 ms) ahead, in the server's date format, keeps the sell
        // tasks open.
        String later = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 86400000L));
        // The user posts one tease and comments on it, which accounts for the one tease and one
        // comment counted below.
        String tease = TestServer.call(store.login(user), HttpUrls.ADD_TOPIC, "content", "我的吐槽").getJSONObject("tease").getString("id");
        TestServer.call(store.login(user), HttpUrls.TOPIC_REPLY, "tease_id", tease, "content", "评论");
        // The user releases one task and accepts one released by fan, which gives one released and
        // one accepted task.
        TestServer.call(store.login(user), "/api/release_sell_task_v2", "content", "旧书", "bounty", "12", "auto_undo_time", later);
        String sale = TestServer.call(store.login(fan), "/api/release_sell_task_v2", "content", "台灯", "bounty", "8",
                "auto_undo_time", later).getString("order_id");
        TestServer.call(store.login(user), "/api/accept_sell_task_v2", "task_id", sale);
        // fan dislikes the tease once; this is the one dislike counted.
        TestServer.call(store.login(fan), HttpUrls.DISS, "tease_id", tease);
        // Balances, the angel link and the friend set are written directly while holding the lock
        // that server threads also take.
        synchronized (store) {
            user.put("account_amt", "12.50");
            user.put("angel_url", HttpUrls.TASK_RULES);
            fan.put("account_amt", "1.00");
            // Maps the user's id to a set holding fan's id, which gives one friend.
            store.friends.put(user.getString("id"), new HashSet<>(Collections.singleton(fan.getString("id"))));
        }
        // fan, who was given a balance above, sends a gift on the tease and pays for it; this is
        // the one gift counted.
        String flower = TestServer.call(store.login(fan), "/api/send_gift", "tease_id", tease, "gift_id", "1").getString("order_id");
        TestServer.call(store.login(fan), HttpUrls.PAY_GIFT, "order_id", flower, "pay_way", "3");
        // Opens MainActivity on tab index 3, where Fragment4 sits.
        MainActivity main = main();
        View page = fragment4(main).getView();
        // The tab fills in asynchronously; the expected default name carries the mobile's last
        // four digits, 0171 here.
        TestServer.await(() -> "用户0171".equals(text(page, R.id.user_name_tv)));
        assertEquals("￥12.50", text(page, R.id.money_num_tv));
        // All eight counts are joined into one string, so a mismatch shows every count at once.
        assertEquals("好友1 赞0 踩1 礼物1 接受1 发布1 吐槽1 评论1", "好友" + text(page, R.id.friends_num_tv) + " 赞" + text(page, R.id.zan_num_tv)
                + " 踩" + text(page, R.id.cai_num_tv) + " 礼物" + text(page, R.id.gift_num_tv) + " 接受" + text(page, R.id.ended_task_num_tv)
                + " 发布" + text(page, R.id.released_task_num_tv) + " 吐槽" + text(page, R.id.released_complaints_num_tv)
                + " 评论" + text(page, R.id.comment_complaints_num_tv));
        // The angel section is visible for this user, whose angel_url was set above.
        assertEquals(View.VISIBLE, page.findViewById(R.id.angel_layout).getVisibility());

        page.findViewById(R.id.fm4_hot_angel_layout).performClick();
        // The angel link starts a web screen titled for angel users that loads TASK_RULES, the
        // value set as angel_url.
        Intent open = next(main);
        assertEquals("天使用户", open.getStringExtra("activityTitle"));
        CommonWebActivity web = Robolectric.buildActivity(CommonWebActivity.class, open).setup().get();
        assertEquals(HttpUrls.TASK_RULES, shadowOf((android.webkit.WebView) web.findViewById(R.id.myWebView)).getLastLoadedUrl());
    }

    @Test
    public void j18BackgroundPickedFromTheAlbumIsUploaded() throws Exception {
        JSONObject user = TestServer.loginAs(RuntimeEnvironment.getApplication(), "13900900181");
        MainActivity main = main();
        View page = fragment4(main).getView();
        TestServer.await(() -> "用户0181".equals(text(page, R.id.user_name_tv)));
        page.findViewById(R.id.change).performClick();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从相册选择");
        // The album choice starts the picker with type user_bg, which marks a background pick.
        Intent pick = next(main);
        assertEquals("user_bg", pick.getStringExtra("type"));
        // The pick activity is built from that intent and starts a chooser of its own; the
        // chooser's result is fed back with the photo's file URI.
        Activity picker = Robolectric.buildActivity(FileUtil.PickActivity.class, pick).setup().get();
        File photo = photo("bg.jpg");
        shadowOf(picker).receiveResult(next(picker), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        TestServer.await(() -> {
            synchronized (store) {
                // Read under the lock, because a server thread sets the background URL.
                return !user.getString("background_img").isEmpty();
            }
        });
        // The upload is looked up by the URL's last path segment; for example, a URL ending in
        // /uploads/a.jpg gives a.jpg. It must hold the bytes that photo() wrote.
        assertEquals("jpeg-bytes", new String(store.uploads.get(user.getString("background_img").replaceAll(".*/", "")), "UTF-8"));
        // Locally, the background is kept as the picked file's own path.
        TestServer.await(() -> photo.getPath().equals(PreferencesUtil.getInstatnce(main).getUser().getString("user_bg")));
    }

    @Test
    public void j19AvatarAndSex() throws Exception {
        JSONObject user = TestServer.loginAs(RuntimeEnvironment.getApplication(), "13900900191");
        // Granting camera and storage permissions lets the avatar dialog go ahead without
        // permission prompts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PersonalInfoActivity info = personalInfo();
        // The mobile is shown with its middle four digits masked.
        assertEquals("139****0191", text(info, R.id.phone_tv));
        assertEquals("未绑定", text(info, R.id.alipay_account_tv));

        info.findViewById(R.id.head).performClick();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从相册选择");
        Intent crop = next(info);
        File head = photo("head.jpg");
        // The crop result returns the chosen path in the PHOTOS list.
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putStringArrayListExtra("PHOTOS", new ArrayList<>(Collections.singletonList(head.getPath()))));
        // Locally, the avatar is the file path, while the server stores an upload URL.
        TestServer.await(() -> head.getPath().equals(PreferencesUtil.getInstatnce(info).getUser().getString("avatar")));
        assertTrue(user.getString("avatar").contains("/uploads/"));

        info.findViewById(R.id.sex_layout).performClick();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "女");
        // The sex label changes at once; the server value follows asynchronously.
        assertEquals("女", text(info, R.id.sex_tv));
        TestServer.await(() -> {
            synchronized (store) {
                return user.getIntValue("sex") == 0;
            }
        });
    }

    @Test
    public void j20NicknameThenJ21Signature() throws Exception {
        JSONObject user = TestServer.loginAs(RuntimeEnvironment.getApplication(), "13900900201");
        PersonalInfoActivity info = personalInfo();
        info.findViewById(R.id.user_name_layout).performClick();
        NicknameEditActivity nick = Robolectric.buildActivity(NicknameEditActivity.class, next(info)).setup().get();
        assertEquals("用户0201", text(nick, R.id.nickname_edit));
        // A nickname of spaces only is refused with the toast asking for a nickname.
        type(nick, R.id.nickname_edit, "  ");
        nick.findViewById(R.id.save).performClick();
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
        type(nick, R.id.nickname_edit, "小万");
        nick.findViewById(R.id.save).performClick();
        TestServer.await(nick::isFinishing);
        // Both the server user and the locally saved user receive the new nickname.
        assertEquals("小万", user.getString("nickname"));
        assertEquals("小万", PreferencesUtil.getInstatnce(nick).getUser().getString("nickname"));

        info.findViewById(R.id.signature_layout).performClick();
        SignatureEditActivity sign = Robolectric.buildActivity(SignatureEditActivity.class, next(info)).setup().get();
        type(sign, R.id.signature_edit, "今天也要开心");
        sign.findViewById(R.id.save).performClick();
        TestServer.await(sign::isFinishing);
        assertEquals("今天也要开心", user.getString("signature"));
    }

    @Test
    public void j22RealNameBindingChecksTheIdNumber() throws Exception {
        JSONObject user = TestServer.loginAs(RuntimeEnvironment.getApplication(), "13900900221");
        PersonalInfoActivity info = personalInfo();
        info.findViewById(R.id.id_layout).performClick();
        IdBindingActivity bind = Robolectric.buildActivity(IdBindingActivity.class, next(info)).setup().get();
        // other_show is hidden on the binding screen of this newly created user.
        assertEquals(View.GONE, bind.findViewById(R.id.other_show).getVisibility());
        bind.findViewById(R.id.t_tv1).performClick();
        // The terms link opens the TASK_RULES URL.
        assertEquals(HttpUrls.TASK_RULES, next(bind).getStringExtra("url"));

        type(bind, R.id.name_edit, "张三");
        // This number is refused with the format toast; the one below, which ends in a lowercase
        // x, is accepted.
        type(bind, R.id.id_edit, "110105194912310021");
        bind.findViewById(R.id.checkbox).performClick();
        bind.findViewById(R.id.save).performClick();
        assertEquals("身份证号码格式不正确", ShadowToast.getTextOfLatestToast());
        type(bind, R.id.id_edit, "11010519491231002x");
        bind.findViewById(R.id.save).performClick();
        TestServer.await(bind::isFinishing);
        assertEquals(MainActivity.class.getName(), next(bind).getComponent().getClassName());
        assertEquals("张三", user.getString("username"));
        // The accepted number is stored with its final letter in upper case.
        assertEquals("11010519491231002X", user.getString("id_number"));
        // The real name is also kept locally.
        assertEquals("张三", PreferencesUtil.getInstatnce(bind).getUserName());
    }

    @Test
    public void j23AlipayAuthCancelledThenBoundAndUnbound() throws Exception {
        JSONObject user = TestServer.loginAs(RuntimeEnvironment.getApplication(), "13900900231");
        PersonalInfoActivity info = personalInfo();
        info.findViewById(R.id.alipay_layout).performClick();
        Intent open = next(info);
        // isBind 0 tells the binding screen that the account is not bound yet.
        assertEquals(0, open.getIntExtra("isBind", -1));
        AliPayBindingActivity ali = Robolectric.buildActivity(AliPayBindingActivity.class, open).setup().get();
        // No auth code is queued, so the authorisation fails and ali_user stays 0.
        ali.findViewById(R.id.alipay_account_opt).performClick();
        TestServer.await(() -> "授权失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, user.getIntValue("ali_user"));

        // Queues the code that the next AuthTask returns, so this authorisation succeeds.
        AuthTask.setNextAuthCode("auth-231");
        ali.findViewById(R.id.alipay_account_opt).performClick();
        TestServer.await(() -> "授权成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, user.getIntValue("ali_user"));
        // Once the account is bound, the same button reads unbind, and a further click unbinds it.
        assertEquals(ali.getString(R.string.unbind), text(ali, R.id.alipay_account_opt));
        ali.findViewById(R.id.alipay_account_opt).performClick();
        TestServer.await(() -> "已解绑".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, user.getIntValue("ali_user"));
    }

    @Test
    public void j24GiftsReceived() throws Exception {
        JSONObject user = TestServer.loginAs(RuntimeEnvironment.getApplication(), "13900900241");
        synchronized (store) {
            // Records a received gift of 3 for the user directly in the Store.
            WalletApi.giftReceived(store, user.getString("id"), "收到鲜花", 3);
        }
        GiftListActivity gifts = Robolectric.buildActivity(GiftListActivity.class).setup().get();
        // The row text is joined without separators: the gift title, then a date and time made of
        // digits, dashes, colons and spaces, then +3.
        TestServer.await(() -> text(gifts.findViewById(R.id.recyclerView)).matches("收到鲜花[-: 0-9]+\\+3"));
    }

    @Test
    public void j25WalletRechargeByAlipayConfirmedOnceThenWithdrawal() throws Exception {
        JSONObject user = TestServer.loginAs(RuntimeEnvironment.getApplication(), "13900900251");
        synchronized (store) {
            // Seeds a balance of 20 through the wallet's own change path, which also adds an
            // income record.
            WalletApi.change(store, user, new BigDecimal("20"), "打赏收入");
        }
        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
        TestServer.await(() -> "￥20.00".equals(text(wallet, R.id.tv_balance)));
        // The first list row shows the income record with +20.00.
        assertTrue(text(wallet.findViewById(R.id.recyclerView)).matches("打赏收入[-: 0-9]+\\+20\\.00"));

        type(wallet, R.id.et_amount, "5");
        wallet.findViewById(R.id.recharge).performClick();
        // Recharge shows a popup with payment choices; the Alipay one is clicked.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.pay_alipay).performClick();                   // the stand-in answers unpaid
        TestServer.await(() -> "支付未完成".equals(ShadowToast.getTextOfLatestToast()));
        // The latest recharge order must belong to the user, be for 5.00 and be unpaid, while the
        // balance stays at 20.00.
        JSONObject order = store.rechargeOrders.get(store.rechargeOrders.size() - 1);
        assertEquals(user.getString("id") + " 5.00 0", order.getString("user_id") + " " + order.getString("amount") + " " + order.getIntValue("paid"));
        assertEquals("20.00", user.getString("account_amt"));

        // alipayPaid builds a pay result for the first order's trade number.
        String paid = TestServer.alipayPaid(order.getString("out_trade_no"));
        PayTask.setNextAnswer("9000", paid);                                   // Alipay answers that the first order is paid
        wallet.findViewById(R.id.recharge).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pay_alipay).performClick();
        // Confirming the first order adds its 5.00: 20.00 + 5.00 = 25.00.
        TestServer.await(() -> "￥25.00".equals(text(wallet, R.id.tv_balance)));
        assertEquals(1, order.getIntValue("paid"));
        ShadowToast.reset();
        PayTask.setNextAnswer("9000", paid);                                   // reported again: already confirmed
        wallet.findViewById(R.id.recharge).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pay_alipay).performClick();
        // A third order is created, but the repeated result for the already paid first order
        // credits nothing, so the balance stays at 25.00.
        TestServer.await(() -> store.rechargeOrders.size() == 3 && "支付未完成".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("25.00", user.getString("account_amt"));

        synchronized (store) {
            // Marks the user as Alipay-bound, directly and under the lock, so the withdrawal can
            // go ahead.
            user.put("ali_user", 1);
        }
        wallet.findViewById(R.id.withdraw).performClick();
        // With 5 still typed in the amount field, the withdrawal takes the balance from 25.00 to
        // 20.00 and adds a withdrawal record at the top of the list.
        TestServer.await(() -> "￥20.00".equals(text(wallet, R.id.tv_balance)));
        assertTrue(text(wallet.findViewById(R.id.recyclerView)).startsWith("提现"));
    }

    @Test
    public void j17AddEditDefaultDeleteAndPickAddresses() throws Exception {
        TestServer.loginAs(RuntimeEnvironment.getApplication(), "13900900170");
        // The controller is kept so the list can be paused and resumed after each edit, after
        // which it is expected to show the change.
        ActivityController<AddressListActivity> controller = Robolectric.buildActivity(AddressListActivity.class).setup();
        AddressListActivity list = controller.get();
        list.findViewById(R.id.add_address).performClick();
        AddressEditActivity add = Robolectric.buildActivity(AddressEditActivity.class, next(list)).setup().get();
        // An empty form stops at the first missing field, the consignee.
        add.findViewById(R.id.save).performClick();
        assertEquals("请输入收货人", ShadowToast.getTextOfLatestToast());
        save(add, "李四", "北京市", "朝阳路1号");
        // The second address comes from a form opened with an empty intent, that is, a new
        // address.
        save(Robolectric.buildActivity(AddressEditActivity.class, new Intent()).setup().get(), "王五", "上海市", "南京路2号");
        controller.pause().resume();
        RecyclerView rv = list.findViewById(R.id.rv_address);
        TestServer.await(() -> rv.getAdapter().getItemCount() == 2);

        // Tapping the state icon in row 1 makes that address the default. Afterwards row 0 still
        // holds the first consignee, and defaultOf finds the default at index 1.
        row(rv, 1).findViewById(R.id.iv_state).performClick();
        TestServer.await(() -> text(row(rv, 0)).contains("李四") && defaultOf(rv) == 1);
        row(rv, 0).findViewById(R.id.iv_edit).performClick();
        // The edit form opens filled in with the chosen address.
        AddressEditActivity edit = Robolectric.buildActivity(AddressEditActivity.class, next(list)).setup().get();
        assertEquals("朝阳路1号", text(edit, R.id.et_address));
        save(edit, "李四四", "北京市", "朝阳路1号");
        controller.pause().resume();
        TestServer.await(() -> text(row(rv, 0)).contains("李四四"));

        // Deleting row 0 asks for confirmation, which the positive button gives.
        row(rv, 0).findViewById(R.id.iv_del).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestServer.await(() -> rv.getAdapter().getItemCount() == 1);

        AtomicReference<AddressSelectBusBean> picked = new AtomicReference<>();
        // Subscribes, through the list screen, to the bus event posted when an address is picked.
        list.addSubscribe(RxBus.getDefault().toDefaultFlowable(AddressSelectBusBean.class, picked::set));
        row(rv, 0).performClick();
        TestServer.await(() -> picked.get() != null);
        // The event carries the remaining address as city and street joined, followed by its
        // consignee and mobile; picking also finishes the list.
        assertEquals("上海市南京路2号 王五 13800000000", picked.get().address_name + " " + picked.get().consignee + " " + picked.get().mobile);
        assertTrue(list.isFinishing());
    }

    /**
     * Fills every field, using a fixed mobile, saves, and waits until the form finishes, which is
     * taken as a successful save.
     */
    private void save(AddressEditActivity form, String consignee, String city, String address) throws Exception {
        type(form, R.id.et_consignee, consignee);
        type(form, R.id.et_mobile, "13800000000");
        type(form, R.id.et_city, city);
        type(form, R.id.et_address, address);
        form.findViewById(R.id.save).performClick();
        TestServer.await(form::isFinishing);
    }

    /**
     * Returns the index of the first row whose state icon was created from the checked mipmap, or
     * -1 if no row has it.
     */
    private static int defaultOf(RecyclerView rv) {
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            if (shadowOf(((android.widget.ImageView) row(rv, i).findViewById(R.id.iv_state)).getDrawable()).getCreatedFromResId() == R.mipmap.ic_state_checked) {
                return i;
            }
        }
        return -1;
    }

    private static MainActivity main() {
        // The fragmentTabHost4Main extra selects tab 3 on start.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("fragmentTabHost4Main", 3);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static Fragment4 fragment4(MainActivity main) {
        // Returns the first Fragment4 the manager holds, or null if none has been added.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof Fragment4) {
                return (Fragment4) f;
            }
        }
        return null;
    }

    private static PersonalInfoActivity personalInfo() throws Exception {
        PersonalInfoActivity info = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
        // Waits until the masked mobile is filled in, which shows that the profile has loaded.
        TestServer.await(() -> !text(info, R.id.phone_tv).isEmpty());
        return info;
    }

    private static File photo(String name) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // Writes the fixed text jpeg-bytes, which j18 compares with the uploaded bytes.
        Files.write(f.toPath(), "jpeg-bytes".getBytes("UTF-8"));
        return f;
    }

    private static Intent next(Activity a) {
        // Returns and removes the next started intent without waiting, or null if there is none.
        return shadowOf(a).getNextStartedActivity();
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static View row(RecyclerView rv, int i) {
        // Forces a 480x1600 measure and layout so the RecyclerView binds its holders; a row that
        // does not fit gets no holder, and the call then fails.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 1600);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    /** The texts of the visible views of a tree (lists laid out first), joined. */
    private static String text(View v) {
        // Hidden and gone views contribute no text.
        if (v.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (v instanceof RecyclerView && ((RecyclerView) v).getAdapter() != null && ((RecyclerView) v).getAdapter().getItemCount() > 0) {
            // Laying out the list first makes its rows exist as child views.
            row((RecyclerView) v, 0);
        }
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString();
        }
        StringBuilder b = new StringBuilder();
        // Child texts are joined with no separator, so the patterns in the tests match across
        // adjacent texts.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            b.append(text(((ViewGroup) v).getChildAt(i)));
        }
        return b.toString();
    }

    /**
     * Clicks every TextView in the tree whose text equals the label, not only the first one.
     */
    private static void clickText(View root, String label) {
        if (root instanceof TextView && label.equals(((TextView) root).getText().toString())) {
            root.performClick();
            return;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            clickText(((ViewGroup) root).getChildAt(i), label);
        }
    }
}
