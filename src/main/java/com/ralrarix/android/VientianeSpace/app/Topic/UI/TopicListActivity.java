/*
 * Shows a paged list of posts for the signed-in user, or for another user when the launching
 * intent carries a "user_id" extra, and lets the viewer like, diss, open details or profiles, and
 * buy gifts for a post. requestData fetches one page: page 1 replaces the adapter contents, later
 * pages are appended, and the page field always holds the next page to ask for. Adapter callbacks
 * arrive through onTopicListener; the gift purchase then continues through oberserMsg messages
 * (gift chosen → getOrder, pay way chosen → pay, WeChat done → wxPaySuccess). An RxBus
 * subscription patches a row's counters when a RequestTopicDetailUpdateBean is posted, and
 * onDestroy disposes it.
 */
package com.ralrarix.android.VientianeSpace.app.Topic.UI;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.milanix.android.asukaandroid.MilanixActivity;
import com.milanix.android.asukaandroid.comm.utils.LogUtil;
import com.milanix.android.asukaandroid.comm.utils.StringUtils;
import com.milanix.android.asukaandroid.http.EGRequestParams;
import com.milanix.android.asukaandroid.rxbus.RxBus;
import com.milanix.android.asukaandroid.view.annotation.ContentView;
import com.milanix.android.asukaandroid.view.annotation.ViewInject;
import com.ralrarix.android.VientianeSpace.Entity.RequestTopicDetailUpdateBean;
import com.ralrarix.android.VientianeSpace.Entity.TopicItemBean;
import com.ralrarix.android.VientianeSpace.Entity.TopicListItemBean;
import com.ralrarix.android.VientianeSpace.R;
import com.ralrarix.android.VientianeSpace.alipay.PayResult;
import com.ralrarix.android.VientianeSpace.app.Friend.UI.FriendInfoActivity;
import com.ralrarix.android.VientianeSpace.app.Topic.Fragment.GiftDialogFragment;
import com.ralrarix.android.VientianeSpace.app.adapter.TopicListAdapter;
import com.ralrarix.android.VientianeSpace.base.BaseResultModel;
import com.ralrarix.android.VientianeSpace.http.HttpHelper;
import com.ralrarix.android.VientianeSpace.http.HttpUrls;
import com.ralrarix.android.VientianeSpace.http.OkhttpHelper;
import com.ralrarix.android.VientianeSpace.http.RequestResult;
import com.ralrarix.android.VientianeSpace.utils.APKVersionCodeUtils;
import com.ralrarix.android.VientianeSpace.utils.PreferencesUtil;
import com.ralrarix.android.VientianeSpace.utils.SystemUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * 话题列表页面
 */
@ContentView(R.layout.activity_topic_refresh_recycleview)
public class TopicListActivity extends MilanixActivity {
    private LinearLayoutManager linearLayoutManager;

    @ViewInject(R.id.recycler_view)
    RecyclerView recyclerView2;

    @ViewInject(R.id.smart_refresh_layout)
    private SmartRefreshLayout smartRefreshLayout2;
    private TopicListAdapter mTopicListAdapter;
    /**
     * Next page number to request; reset to 1 on start, pull-down refresh and empty-view tap, and
     * advanced only inside a successful response, so a failed load-more retries the same page.
     */
    int page = 1;
    /**
     * Items of the most recently fetched page only, not the whole list; it starts empty and is the
     * list the adapter is built with.
     */
    private List<TopicListItemBean.PublishTeaseListBean.DataBean> data = new ArrayList<>();
    private View emptyView;
    /**
     * Created in payByWx and used from its worker thread to send the payment request.
     */
    IWXAPI api;
    /**
     * Message.what tag for Alipay results posted to mHandler; handleMessage reacts to no other
     * value.
     */
    private static final int SDK_PAY_FLAG = 1;
    /**
     * Server payment parameters from PAY_GIFT; kept after payByWx so wxPaySuccess can later read
     * out_trade_no, which means wxPaySuccess depends on payByWx having run first.
     */
    JSONObject wxPayObject;
    /**
     * Last successfully parsed list response; getOrder reads the gift catalogue (gift_new_list)
     * from it.
     */
    private TopicListItemBean topicItemBean;
    /**
     * Gift dialog created by showPopwindow; pay dismisses it, so pay needs showPopwindow to have
     * run.
     */
    GiftDialogFragment fragment;
    /**
     * Order id stored by getOrder's success callback and sent by pay.
     */
    private String strOrder;
    /**
     * Read from intent extras; when empty requestData loads the MY_TOPIC list, otherwise
     * OTHER_TOPIC for this user.
     */
    private String user_id;

    @Override
    protected void initView() {
        initSmartRefreshLayout();
    }

    /**
     * Held so onDestroy can dispose the RxBus subscription.
     */
    private Disposable subscribe2;

    @Override
    protected void initEvent() {
        // Each event carries an adapter position plus fresh counters and flags for that post,
        // which are copied into the matching row and only that row is redrawn.
        subscribe2 = RxBus.getDefault()
                .toDefaultFlowable(RequestTopicDetailUpdateBean.class, new Consumer<RequestTopicDetailUpdateBean>() {
                    @Override
                    public void accept(RequestTopicDetailUpdateBean updateBean) throws Exception {
                        // An out-of-range position or an Integer.valueOf failure is caught here;
                        // fields assigned before the failure keep their new values and
                        // notifyItemChanged is skipped.
                        try {
                            TopicListItemBean.PublishTeaseListBean.DataBean dataBean = mTopicListAdapter.getData().get(updateBean.position);
                            dataBean.stool_num = updateBean.stool_num;
                            dataBean.flower_num = updateBean.flower_num1;
                            dataBean.comment_num = updateBean.comment_num;
                            dataBean.diss_num = Integer.valueOf(updateBean.diss_num1);
                            dataBean.like_num = Integer.valueOf(updateBean.like_num);
                            dataBean.is_diss = updateBean.is_diss;
                            dataBean.is_like = updateBean.is_like;
                            mTopicListAdapter.notifyItemChanged(updateBean.position);
                        } catch (Exception e) {
                            System.out.println("================");
                        }
                    }
                });
        // Without extras user_id stays null and the viewer's own posts are loaded.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            user_id = bundle.getString("user_id");
        }
    }

    /**
     * Request code passed to startActivityForResult when a post detail is opened.
     */
    private final static int REQUEST_CODE_DETAIL = 11;

    @Override
    protected void oberserMsg(String tag, JSONObject params) {
        try {
            if ("has_select2".equals(params.getString("type"))) {
                // Remembered index of the chosen gift in the last response's gift_new_list;
                // getOrder turns it into a gift id.
                giftIndex = params.getIntValue("position");
                getOrder(giftIndex);
            } else if ("has_select_pay_way2".equals(params.getString("type"))) {
                pay(params.getIntValue("pay_way"));
            } else if ("wx_pay_success".equals(params.getString("type"))) {
                wxPaySuccess();
            }
        } catch (Exception e) {
            System.out.println("=====================");
        }
    }

    private void requestData() {
        // Offline: both the refresh and load-more indicators are closed after a 600 ms delay and
        // page is left unchanged.
        if (!SystemUtil.isNetworkConnected()) {
            smartRefreshLayout2.finishRefresh(600);
            smartRefreshLayout2.finishLoadmore(600);
            showWarning("请检查网络环境");
            return;
        }
        Map<String, String> params = new HashMap<>();
        // Snapshot of page at send time; the response uses this value rather than the field, which
        // a refresh may reset to 1 while the call is in flight.
        final int requested = page;
        params.put("page", requested + "");
        String url;
        // A non-empty user_id selects another user's posts and is sent as a parameter; otherwise
        // the own-posts endpoint gets only the page.
        if(!StringUtils.isEmpty(user_id)){
            params.put("user_id", user_id);
            url = HttpUrls.OTHER_TOPIC ;
        }else{
            url = HttpUrls.MY_TOPIC ;
        }
        OkhttpHelper.post(getContext()).url(url).params(params).build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        System.out.println("=============");
                        // Errors close both indicators and leave page as it was, so the next
                        // load-more asks for the same page.
                        smartRefreshLayout2.finishRefresh();
                        smartRefreshLayout2.finishLoadmore();
                        showWarning("网络错误!");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // Indicators are closed before parsing so they stop even if the parse
                        // below throws.
                        smartRefreshLayout2.finishRefresh();
                        smartRefreshLayout2.finishLoadmore();
                        try {
                            JSONObject jsonObject = JSON.parseObject(response);
                            String errorCode = jsonObject.getString("error_code");
                            // The code treats error_code "0000" as success; any other code is
                            // handed to RequestResult.error with the server's error_message.
                            if (TextUtils.equals("0000", errorCode)) {
                                String data = jsonObject.getString("response_param");
                                topicItemBean = JSON.parseObject(data, TopicListItemBean.class);
                                // The field is overwritten with just this page's items, which are
                                // then either swapped in or appended below.
                                TopicListActivity.this.data = topicItemBean.publish_tease_list.data;
                                // The page this request asked for is checked here. For
                                // example, after a pull-down refresh the page is 1, so the adapter
                                // is replaced and the page becomes 2. The next load-more then
                                // fetches page 2 and appends it, leaving the page at 3.
                                if (requested == 1) {
                                    mTopicListAdapter.setNewData(TopicListActivity.this.data);
                                } else {
                                    mTopicListAdapter.addData(TopicListActivity.this.data);
                                }
                                page = requested + 1;
                            } else {
                                RequestResult.error(TopicListActivity.this, errorCode, jsonObject.getString("error_message"));
                            }
                        } catch (Exception e) {
                            // A malformed response is only printed; page is not advanced, so the
                            // same page is requested again next time.
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    protected void onStart() {
        super.onStart();
        page = 1;
        requestData();
    }

    /**
     * 关于下拉刷新的处理
     */
    private void initSmartRefreshLayout() {
        // Builds the adapter over the initially empty data list with onTopicListener as its
        // callback target, then wires the refresh and load-more gestures to requestData.
        linearLayoutManager = new LinearLayoutManager(this);
        recyclerView2.setLayoutManager(linearLayoutManager);
        mTopicListAdapter = new TopicListAdapter(data, onTopicListener);
        recyclerView2.setHasFixedSize(true);
        recyclerView2.setAdapter(mTopicListAdapter);
        mTopicListAdapter.setEnableLoadMore(true);
        ((SimpleItemAnimator) recyclerView2.getItemAnimator()).setSupportsChangeAnimations(false);//避免Recycleview动画导致局部刷新的不生效,并不是直接删除item
        smartRefreshLayout2.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Resetting to 1 makes the response replace the list instead of appending to it.
                page = 1;
                requestData();
            }
        });
        smartRefreshLayout2.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Page is not touched here, so this asks for the page after the last one that
                // loaded successfully.
                requestData();
            }
        });
        // Inflated with the RecyclerView's parent for layout parameters but not attached (false);
        // a tap reloads from page 1.
        emptyView = LayoutInflater.from(this).inflate(R.layout.view_empty, (ViewGroup) recyclerView2.getParent(), false);
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                page = 1;
                requestData();
            }
        });
    }

    /**
     * Toggles the viewer's like on a post: the request carries the post id plus a Bearer token
     * from the stored user's common_header, os_type and app version headers, and the local row is
     * changed only when the server answers "0000".
     */
    private void zan(final TopicListItemBean.PublishTeaseListBean.DataBean mDataBean, final int position) {
        JSONObject user = PreferencesUtil.getInstatnce(TopicListActivity.this).getUser();
        JSONObject common_header = user.getJSONObject("common_header");
        OkHttpUtils.post().url(HttpUrls.ZAN)
                .addParams("tease_id", mDataBean.id)
                .addHeader("Authorization", " Bearer " + common_header.getString("token"))
                .addHeader("os_type", "android")
                .addHeader("ver", APKVersionCodeUtils.getVerName(TopicListActivity.this))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        BaseResultModel baseResultModel = JSON.parseObject(response, BaseResultModel.class);
                        String error_code = baseResultModel.getError_code();
                        if ("0000".equals(error_code)) {
                            try {
                                int like_num = mDataBean.like_num;
                                boolean is_like = mDataBean.is_like;
                                boolean is_diss = mDataBean.is_diss;
                                // Liked with like_num 5 → 4 and unliked. Not liked but dissed with
                                // diss_num 2 → diss_num 1, like_num +1 and liked. Both counts are
                                // floored at 0 and is_diss always ends false, so like and diss
                                // stay mutually exclusive.
                                if (is_like) {
                                    like_num--;
                                    like_num = like_num < 0 ? 0 : like_num;
                                    is_like = false;
                                } else {
                                    if (is_diss) {
                                        int diss_num = mDataBean.diss_num;
                                        diss_num--;
                                        diss_num = diss_num < 0 ? 0 : diss_num;
                                        mDataBean.diss_num = diss_num;
                                    }
                                    like_num++;
                                    is_like = true;
                                }
                                mDataBean.like_num = like_num;
                                mDataBean.is_like = is_like;
                                mDataBean.is_diss = false;
                                showThumbs(position);
                            } catch (Exception e) {

                            }
                        } else {
                            // Non-"0000" answers leave the row unchanged and report the server
                            // message.
                            RequestResult.error(TopicListActivity.this, error_code, baseResultModel.getError_message());
                        }
                    }
                });
    }


    /**
     * Sets the adapter's isRefresh flag before redrawing just the one row so zan and diss updates
     * show without rebinding the whole list.
     */
    private void showThumbs(int position) {
        mTopicListAdapter.isRefresh = true;
        mTopicListAdapter.notifyItemChanged(position);
    }

    /**
     * Mirror of zan for the diss toggle: sends the post id and, on "0000", rewrites the row's
     * counters and flags locally.
     */
    private void diss(final TopicListItemBean.PublishTeaseListBean.DataBean mDataBean, final int position) {
        JSONObject user = PreferencesUtil.getInstatnce(TopicListActivity.this).getUser();
        JSONObject common_header = user.getJSONObject("common_header");
        OkhttpHelper.post(getContext()).url(HttpUrls.DISS)
                .addParams("tease_id", mDataBean.id)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    @Override
                    public void onResponse(String response,int id) {
                        BaseResultModel baseResultModel = JSON.parseObject(response, BaseResultModel.class);
                        String error_code = baseResultModel.getError_code();
                        if ("0000".equals(error_code)) {
                            try {
                                boolean is_like = mDataBean.is_like;
                                boolean is_diss = mDataBean.is_diss;

                                // Dissed with diss_num 3 → 2 and undissed. Otherwise a like is
                                // removed first (like_num floored at 0) and diss_num +1 with
                                // is_diss true; is_like always ends false.
                                if (is_diss) {
                                    int diss_num = mDataBean.diss_num;
                                    diss_num--;
                                    diss_num = diss_num < 0 ? 0 : diss_num;
                                    mDataBean.diss_num = diss_num;
                                    is_diss = false;
                                } else {
                                    if (is_like) {
                                        int like_num = mDataBean.like_num;
                                        like_num--;
                                        like_num = like_num < 0 ? 0 : like_num;
                                        mDataBean.like_num = like_num;
                                    }
                                    int diss_num = mDataBean.diss_num;
                                    diss_num++;
                                    mDataBean.diss_num = diss_num;
                                    is_diss = true;
                                }

                                mDataBean.is_like = false;
                                mDataBean.is_diss = is_diss;
                                showThumbs(position);
                            } catch (Exception e) {

                            }
                        } else {
                            // Failure leaves the row untouched and shows the server's error
                            // message.
                            RequestResult.error(TopicListActivity.this, error_code, baseResultModel.getError_message());
                        }
                    }
                });
    }

    /**
     * Compares the post's author id with the stored user's "id": the viewer's own post opens its
     * detail screen, anyone else's opens FriendInfoActivity with that author's user_id.
     */
    private void jumpPersonInfo(int position) {
        TopicListItemBean.PublishTeaseListBean.DataBean dataBean = mTopicListAdapter.getData().get(position);
        String userId = PreferencesUtil.getInstatnce(TopicListActivity.this).getUser().getString("id");
        if (TextUtils.equals(dataBean.user_id, userId)) {
            jumpTopicDetail(position, dataBean.id);
        } else {
            Intent intent = new Intent(this, FriendInfoActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("user_id", dataBean.user_id);
            intent.putExtras(bundle);
            startActivity(intent, bundle);
        }
    }

    /**
     * The adapter position travels with the post id; RxBus update events later use a position to
     * index the adapter data in initEvent.
     */
    private void jumpTopicDetail(int position, String id) {
        Intent intent = new Intent(this, TopicDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putString("id", id);
        bundle.putString("activityTitle", "吐槽详情");
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_CODE_DETAIL);
    }
    /**
     * Post id the gift is for; set by showPopwindow and sent by getOrder.
     */
    private String tease_id_gift;
    private int giftIndex;
    /**
     * List row the gift dialog was opened for; -1 until the first dialog.
     */
    int giftPosition = -1;

    /**
     * 打开礼物选择框
     */
    private void showPopwindow(String tease_id_gift, String toWho, int position) {
        this.tease_id_gift = tease_id_gift;
        this.giftPosition = position;
        Bundle bundle = new Bundle();
        bundle.putString("id", tease_id_gift);
        bundle.putString("toWho", toWho);
        bundle.putString("has_select", "has_select2");
        bundle.putString("has_select_pay_way", "has_select_pay_way2");
        fragment = new GiftDialogFragment();
        fragment.setArguments(bundle);
        fragment.show(getSupportFragmentManager(), "");
    }

    /**
     * Dismisses the gift dialog, then asks the server to pay order strOrder: pay_way 1 continues
     * with WeChat, 2 with Alipay, 3 shows success straight away, and any other value does nothing
     * after the call.
     */
    private void pay(final int pay_way) {
        fragment.dismiss();
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("order_id", strOrder);
        params.addBodyParameter("pay_way", pay_way + "");
        HttpHelper.post(TopicListActivity.this, HttpUrls.PAY_GIFT, params, new HttpHelper.Ok() {
            @Override
            public void success(String string) {
                if (pay_way == 1) {
                    payByWx(string);
                } else if (pay_way == 2) {
                    payByAliPay(string);
                } else if (pay_way == 3) {
                    showSuccess("支付成功");
                }
            }

            @Override
            public void complete(String string) {
                System.out.println(string);
            }
        });
    }

    /**
     * Reports the Alipay trade numbers back to the server and shows a success message once it
     * accepts them.
     */
    private void alipaySucess(String trade_no, String out_trade_no) {
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("trade_no", trade_no);
        params.addBodyParameter("out_trade_no", out_trade_no);
        HttpHelper.post(TopicListActivity.this, HttpUrls.ALIPAY_RESULT, params, new HttpHelper.Ok() {
            @Override
            public void success(String string) {
                showSuccess("支付成功");
            }

            @Override
            public void complete(String string) {

            }
        });
    }


    /**
     * payV2 blocks until the Alipay flow finishes, so it runs on a new thread; its result map is
     * posted to mHandler, which handles it on the main thread where the activity built the
     * handler.
     */
    private void payByAliPay(String string) {
        final JSONObject object = JSON.parseObject(string);
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(TopicListActivity.this);
                Map<String, String> result = alipay.payV2(object.getString("pay_str"), true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();

    }

    /**
     * Registers the app id from the server response and sends a PayReq built from the same
     * response on a worker thread; completion comes back later as a "wx_pay_success" message
     * routed through oberserMsg to wxPaySuccess.
     */
    private void payByWx(String string) {
        wxPayObject = JSONObject.parseObject(string);
        api = WXAPIFactory.createWXAPI(getContext(), null);
        api.registerApp(wxPayObject.getString("appid"));
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayReq req = new PayReq();
                req.appId = wxPayObject.getString("appid");
                req.partnerId = wxPayObject.getString("partnerid");
                req.prepayId = wxPayObject.getString("prepayid");
                req.packageValue = wxPayObject.getString("package");
                req.nonceStr = wxPayObject.getString("noncestr");
                req.timeStamp = wxPayObject.getString("timestamp");
                req.sign = wxPayObject.getString("sign");
                api.sendReq(req);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Confirms the WeChat payment with the server using out_trade_no saved by payByWx; on success
     * requestData runs with page as it currently stands.
     */
    private void wxPaySuccess() {
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("out_trade_no", wxPayObject.getString("out_trade_no"));
        HttpHelper.postNoProcess(TopicListActivity.this, HttpUrls.WEXIN_RESULT, params, new HttpHelper.Ok() {
            @Override
            public void success(String string) {
                requestData();
            }

            @Override
            public void complete(String string) {
            }
        });
    }

    /**
     * Turns the chosen gift index into a gift id from the last list response; when the catalogue
     * is missing or the index is past its end, gift_id is sent as an empty string.
     */
    private void getOrder(int index) {
        List<TopicItemBean.GiftNewListBean> gift_new_list = topicItemBean.gift_new_list;
        String id = "";
        if (gift_new_list != null && index < gift_new_list.size()) {
            TopicItemBean.GiftNewListBean giftNewListBean = gift_new_list.get(index);
            id = giftNewListBean.id;
        }
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("tease_id", tease_id_gift);
        params.addBodyParameter("gift_id", id);
        HttpHelper.post(this, HttpUrls.GET_GIFT_ORDER, params, new HttpHelper.Ok() {
            @Override
            public void success(String string) {
                // Keeps order_id for the later pay call and broadcasts "pay_order_success" with
                // the amount and gift name through sendObseverMsg.
                JSONObject jsonObject = JSON.parseObject(string);
                strOrder = jsonObject.getString("order_id");
                String pay_amount = jsonObject.getString("pay_amount");
                JSONObject object = new JSONObject();
                object.put("pay_amount", pay_amount);
                object.put("type", "pay_amount");
                object.put("gift_name", jsonObject.getString("gift_name"));
                sendObseverMsg("pay_order_success", object);
            }

            @Override
            public void complete(String string) {

            }
        });
    }

    /**
     * Forwards each adapter callback to the activity method of the same name.
     */
    TopicListAdapter.OnTopicListener onTopicListener = new TopicListAdapter.OnTopicListener() {
        @Override
        public void showPopwindow(String tease_id_gift, String toWho, int position) {
            TopicListActivity.this.showPopwindow(tease_id_gift, toWho, position);
        }

        @Override
        public void jumpPersonInfo(int position) {
            TopicListActivity.this.jumpPersonInfo(position);
        }

        @Override
        public void jumpTopicDetail(int position, String id) {
            TopicListActivity.this.jumpTopicDetail(position, id);
        }

        @Override
        public void zan(TopicListItemBean.PublishTeaseListBean.DataBean mDataBean, int position) {
            TopicListActivity.this.zan(mDataBean, position);
        }

        @Override
        public void diss(TopicListItemBean.PublishTeaseListBean.DataBean mDataBean, int position) {
            TopicListActivity.this.diss(mDataBean, position);
        }

    };

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        LogUtil.i("支付成功");
                        // On success the result text is parsed as JSON and trade_no and
                        // out_trade_no are taken from alipay_trade_app_pay_response for server
                        // confirmation; other statuses are only logged.
                        JSONObject alipay_trade_app_pay_response = JSON.parseObject(payResult.getResult()).getJSONObject("alipay_trade_app_pay_response");
                        String trade_no = alipay_trade_app_pay_response.getString("trade_no");
                        String out_trade_no = alipay_trade_app_pay_response.getString("out_trade_no");
                        alipaySucess(trade_no, out_trade_no);
                    } else {
                        LogUtil.i("支付失败");
                    }
                    break;
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing stops RxBus from delivering updates into this destroyed activity's adapter;
        // nulling the field makes a repeat call skip the block.
        if (subscribe2 != null && !subscribe2.isDisposed()) {
            subscribe2.dispose();
            subscribe2 = null;
        }
    }
}
