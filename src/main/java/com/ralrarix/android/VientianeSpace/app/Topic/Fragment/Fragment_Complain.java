/*
 * Shows a paged list of topic posts with pull-to-refresh and load-more, and lets the user like or
 * dislike a post, open its author or its detail screen, and buy it a gift. requestData fetches the
 * page held in page into the adapter built by initSmartRefreshLayout, so that setup must run
 * before any request. Two RxBus subscriptions made in initEvent either reload page 1 or patch one
 * row from a detail-screen update. A gift purchase is a chain of steps. showPopwindow records the
 * target post and opens GiftDialogFragment, and each message the dialog sends back through
 * oberserMsg leads in turn to getOrder, which stores strOrder, then to pay, then to the WeChat or
 * Alipay SDK, and finally to a server confirmation call.
 */
package com.ralrarix.android.VientianeSpace.app.Topic.Fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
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
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.milanix.android.asukaandroid.MilanixActivity;
import com.milanix.android.asukaandroid.MilanixFragment;
import com.milanix.android.asukaandroid.comm.utils.LogUtil;
import com.milanix.android.asukaandroid.http.EGRequestParams;
import com.milanix.android.asukaandroid.rxbus.RxBus;
import com.milanix.android.asukaandroid.rxbus.RxBusBaseMessage;
import com.milanix.android.asukaandroid.view.annotation.ContentView;
import com.milanix.android.asukaandroid.view.annotation.ViewInject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ralrarix.android.VientianeSpace.Entity.RequestTopicDetailUpdateBean;
import com.ralrarix.android.VientianeSpace.Entity.TopicItemBean;
import com.ralrarix.android.VientianeSpace.R;
import com.ralrarix.android.VientianeSpace.alipay.PayResult;
import com.ralrarix.android.VientianeSpace.app.Friend.UI.FriendInfoActivity;
import com.ralrarix.android.VientianeSpace.app.Topic.UI.TopicDetailActivity;
import com.ralrarix.android.VientianeSpace.app.adapter.TopicAdapter;
import com.ralrarix.android.VientianeSpace.base.BaseResultModel;
import com.ralrarix.android.VientianeSpace.http.HttpHelper;
import com.ralrarix.android.VientianeSpace.http.HttpUrls;
import com.ralrarix.android.VientianeSpace.http.OkhttpHelper;
import com.ralrarix.android.VientianeSpace.http.RequestResult;
import com.ralrarix.android.VientianeSpace.utils.PreferencesUtil;
import com.ralrarix.android.VientianeSpace.utils.SystemUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zhy.http.okhttp.callback.StringCallback;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * A simple {@link Fragment} subclass.
 */
@ContentView(R.layout.fragement_topic)
public class Fragment_Complain extends MilanixFragment {

    /**
     * Request code passed to startActivityForResult whenever jumpTopicDetail opens the detail
     * screen.
     */
    private static final int REQUEST_CODE_DETAIL = 11;
    /**
     * Tags the Alipay result message that the payment thread posts to mHandler, so handleMessage
     * can pick it out.
     */
    private static final int SDK_PAY_FLAG = 1;
    /**
     * Holder for getInstance; it is created on the first call and then returned unchanged on every
     * later call.
     */
    private static Fragment_Complain instance;
    /**
     * WeChat API handle created and registered in payByWx, then used from that method's background
     * thread to send the payment request.
     */
    IWXAPI api;

    @ViewInject(R.id.smart_refresh_layout)
    private SmartRefreshLayout smartRefreshLayout;
    /**
     * Next page to request, starting at 1. Refresh and the RxBus reload reset it to 1, and
     * requestData advances it only after a page that has rows.
     */
    int page = 1;
    /**
     * Last parsed list response. getOrder reads its gift_new_list to turn the dialog's chosen
     * index into a gift id, so it must be non-null before a gift is ordered.
     */
    private TopicItemBean topicItemBean;
    private LinearLayoutManager linearLayoutManager;
    private TopicAdapter mTopicAdapter;
    /**
     * Handed to the adapter at creation, then reassigned to each successful response's rows. After
     * a load-more it holds only that page, not the adapter's whole list.
     */
    public List<TopicItemBean.TeaseListBean.DataBean> data = new ArrayList<>();

    /**
     * The gift dialog opened by showPopwindow; pay dismisses it, so pay needs showPopwindow to
     * have run first.
     */
    GiftDialogFragment fragment;
    /**
     * Order id returned by getOrder and sent by pay, so a payment needs a successful getOrder
     * before it.
     */
    private String strOrder;
    /**
     * Id of the post receiving the gift, set in showPopwindow and sent as tease_id by getOrder.
     */
    private String tease_id_gift;
    private Disposable subscribe;
    /**
     * Adapter position of the post receiving a gift; -1 means no post has been chosen, and
     * updateGiftNum then does nothing.
     */
    int giftPosition = -1;

    @ViewInject(R.id.recycler_view)
    RecyclerView recyclerView;
    private View emptyView;//空布局

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj is the map returned by PayTask.payV2 in payByAliPay.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        LogUtil.i("支付成功");
                        // On success the result string is JSON whose nested response object
                        // carries the trade numbers, which alipaySucess forwards for server-side
                        // confirmation.
                        JSONObject jsonObject = JSON.parseObject(payResult.getResult()).getJSONObject("alipay_trade_app_pay_response");
                        alipaySucess(jsonObject.getString("trade_no"), jsonObject.getString("out_trade_no"));
                    } else {
                        LogUtil.i("支付失败");
                    }
                    break;
                }
                default:
                    break;
            }
        }

        ;
    };

    /**
     * True until a page with rows has loaded; initEvent shows the loader and makes the first
     * request only while it is true.
     */
    private boolean isFirst = true;

    /**
     * Bumps a counter on the row at giftPosition after it is bounds-checked against data. A
     * giftIndex of 0 increments flower_num; any other index increments comment_num. For example,
     * giftPosition 2 with giftIndex 0 and flower_num 5 sets the count to 6 and redraws only row 2.
     */
    private void updateGiftNum() {
        if (giftPosition != -1 && data != null && giftPosition < data.size()) {
            TopicItemBean.TeaseListBean.DataBean dataBean = data.get(giftPosition);
            if (giftIndex == 0) {
                dataBean.flower_num++;
            } else {
                dataBean.comment_num++;
            }
            // Sets the adapter's isRefresh flag before the single-row notification, the same order
            // showThumbs uses.
            mTopicAdapter.isRefresh = true;
            mTopicAdapter.notifyItemChanged(giftPosition);
        }
    }

    @Override
    protected void initView(View view) {
        initSmartRefreshLayout();
    }

    @Override
    protected void initEvent() {
        // An RxBusBaseMessage with code 1 resets paging to page 1, starts the refresh animation
        // after 300 ms and requests the first page.
        subscribe = RxBus.getDefault().toDefaultFlowable(RxBusBaseMessage.class, 1).subscribe(new Consumer<RxBusBaseMessage>() {
            @Override
            public void accept(RxBusBaseMessage rxBusBaseMessage) throws Exception {
                page = 1;
                smartRefreshLayout.startNestedScroll(View.SCROLL_AXIS_NONE);
                smartRefreshLayout.autoRefresh(300);
                requestData();
            }
        });
        // A detail-screen update copies its counts, like and dislike flags and the first two
        // comment previews into the adapter item at the update's position, then redraws that row.
        // Any exception, such as an out-of-range position or a non-numeric count, is caught, and
        // the fields already copied stay changed.
        subscribe2 = RxBus.getDefault().toDefaultFlowable(RequestTopicDetailUpdateBean.class, new Consumer<RequestTopicDetailUpdateBean>() {
            @Override
            public void accept(RequestTopicDetailUpdateBean requestTopicDetailUpdateBean) throws Exception {
                try {
                    TopicItemBean.TeaseListBean.DataBean data = mTopicAdapter.getData().get(requestTopicDetailUpdateBean.position);
                    data.stool_num = requestTopicDetailUpdateBean.stool_num;
                    data.flower_num = requestTopicDetailUpdateBean.flower_num1;
                    data.gift_num = requestTopicDetailUpdateBean.gift_num1;
                    data.comment_num = requestTopicDetailUpdateBean.comment_num;
                    // Integer.valueOf parses the count strings, so a non-numeric value throws here
                    // after the earlier fields have been assigned.
                    data.diss_num = Integer.valueOf(requestTopicDetailUpdateBean.diss_num1);
                    data.like_num = Integer.valueOf(requestTopicDetailUpdateBean.like_num);
                    data.is_diss = requestTopicDetailUpdateBean.is_diss;
                    data.is_like = requestTopicDetailUpdateBean.is_like;
                    List<TopicItemBean.TeaseListBean.DataBean.CommentBean> commentBeans = data.comment;
                    // The comment previews are rebuilt from scratch. The second is added only when
                    // the first nickname is present, so the list ends with 0, 1 or 2 entries. For
                    // example, nickname1 "a" with an empty nickname2 leaves one entry.
                    commentBeans.clear();
                    if (!TextUtils.isEmpty(requestTopicDetailUpdateBean.nickname1)) {
                        TopicItemBean.TeaseListBean.DataBean.CommentBean commentBean1 = new TopicItemBean.TeaseListBean.DataBean.CommentBean();
                        commentBean1.nickname = requestTopicDetailUpdateBean.nickname1;
                        commentBean1.content = requestTopicDetailUpdateBean.content1;
                        commentBeans.add(0, commentBean1);
                        if (!TextUtils.isEmpty(requestTopicDetailUpdateBean.nickname2)) {
                            TopicItemBean.TeaseListBean.DataBean.CommentBean commentBean2 = new TopicItemBean.TeaseListBean.DataBean.CommentBean();
                            commentBean2.nickname = requestTopicDetailUpdateBean.nickname2;
                            commentBean2.content = requestTopicDetailUpdateBean.content2;
                            commentBeans.add(1, commentBean2);
                        }
                    }
                    mTopicAdapter.notifyItemChanged(requestTopicDetailUpdateBean.position);
                } catch (Exception e) {
                    System.out.println("================");
                }

            }
        });
        // Only the first setup triggers a load. page is still 1 here, so the first page is fetched
        // behind the loading indicator.
        if (isFirst) {
            showLoging();
            requestData();
        }
    }

    @Override
    protected void oberserMsg(String msg, JSONObject jsonObject) {
        try {
            if ("has_select0".equals(jsonObject.getString("type"))) {
                giftIndex = jsonObject.getIntValue("position");
                getOrder(giftIndex);
            } else if ("has_select_pay_way0".equals(jsonObject.getString("type"))) {
                pay(jsonObject.getIntValue("pay_way"));
            } else if ("wx_pay_success".equals(jsonObject.getString("type"))) {
                wxPaySuccess();
            }
        } catch (Exception e) {
            System.out.println("=====================");
        }
    }

    /**
     * Lazily creates the shared fragment and returns the same object on every later call.
     */
    public static Fragment_Complain getInstance() {
        if (instance == null) {
            instance = new Fragment_Complain();
        }
        return instance;
    }

    /**
     * Loads the page held in page. When offline it stops both indicators after 600 ms, shows a
     * warning and the empty view, and returns without a network call.
     */
    private void requestData() {

        if (!SystemUtil.isNetworkConnected()) {
            smartRefreshLayout.finishRefresh(600);
            smartRefreshLayout.finishLoadmore(600);
            showWarning("请检查网络环境");
            mTopicAdapter.setEmptyView(emptyView);
            return;
        }
        EGRequestParams params = new EGRequestParams();
        // The callback uses this captured value rather than the page field, so a refresh that
        // resets page while the request is in flight does not change how this response is applied.
        final int requested = page;
        params.addBodyParameter("page", requested + "");
        // The request goes through the parent fragment's activity cast to the base activity type,
        // so this fragment must be nested in a parent fragment.
        HttpHelper.post((MilanixActivity) getParentFragment().getActivity(), HttpUrls.TIPIC_LIST, params, new HttpHelper.Ok() {
            @Override
            public void success(String response) {
                smartRefreshLayout.finishRefresh();
                smartRefreshLayout.finishLoadmore();
                try {
                    // A parse failure or a null tease_list throws into the catch below, which
                    // shows the empty view.
                    topicItemBean = JSON.parseObject(response, TopicItemBean.class);
                    data = topicItemBean.tease_list.data;
                    // An empty page only shows the empty view; page and isFirst stay as they were.
                    if (data == null || data.size() < 1) {
                        mTopicAdapter.setEmptyView(emptyView);
                    } else {
                        // Page 1 (the page this request asked for) replaces the list and scrolls
                        // to the top; any later page is appended. The page counter only advances
                        // when a page actually has rows, so an empty page is requested again on
                        // the next load-more.
                        if (requested == 1) {
                            mTopicAdapter.setNewData(data);
                            linearLayoutManager.scrollToPosition(0);
                        } else {
                            mTopicAdapter.addData(data);
                        }

                        page = requested + 1;
                        isFirst = false;
                    }
                } catch (Exception e) {
                    mTopicAdapter.setEmptyView(emptyView);
                    e.printStackTrace();
                }
            }

            @Override
            public void complete(String response) {
                // Both indicators are finished on completion whichever one started the request.
                smartRefreshLayout.finishRefresh();
                smartRefreshLayout.finishLoadmore();
            }
        });

    }

    /**
     * Builds the list: the layout manager, an adapter over the current data list, refresh and
     * load-more listeners, click handlers and the empty view that requestData relies on.
     */
    private void initSmartRefreshLayout() {
        linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        mTopicAdapter = new TopicAdapter(data);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(mTopicAdapter);
        mTopicAdapter.setEnableLoadMore(true);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Pull-to-refresh resets to page 1 so the response replaces the list. Load-more
                // keeps page as the last non-empty page left it.
                page = 1;
                requestData();
            }
        });

        smartRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                requestData();
            }
        });
        // Routes taps on row children by view id: the avatar opens the author, the thumbs toggle
        // dislike or like, reply opens the detail screen with the keyboard, and the gift button
        // opens the gift dialog.
        mTopicAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, final int position) {
                switch (view.getId()) {
                    case R.id.head:
                        jumpPersonInfo(position);
                        break;
                    case R.id.icon_cai:
                        TopicItemBean.TeaseListBean.DataBean mDataBean = (TopicItemBean.TeaseListBean.DataBean) adapter.getItem(position);
                        // The GIF view is looked up now for the tapped row and captured for the
                        // response callback. When that row has no bound view the lookup gives
                        // null, and the later animation step fails inside the callback's catch.
                        diss(mDataBean, position, (ImageView) adapter.getViewByPosition(recyclerView, position, R.id.iv_gif));

                        break;
                    case R.id.icon_zan:
                        TopicItemBean.TeaseListBean.DataBean mDataBean1 = (TopicItemBean.TeaseListBean.DataBean) adapter.getItem(position);
                        zan(mDataBean1, position, (ImageView) adapter.getViewByPosition(recyclerView, position, R.id.iv_gif));
                        break;
                    case R.id.icon_reply:
                        jumpTopicDetail(position, ((TopicItemBean.TeaseListBean.DataBean) adapter.getItem(position)).id, true);
                        break;
                    case R.id.tv_gift_send:
                        TopicItemBean.TeaseListBean.DataBean mDataBean2 = (TopicItemBean.TeaseListBean.DataBean) adapter.getItem(position);
                        showPopwindow(mDataBean2.id, mDataBean2.nickname, position);

                        break;
                }
            }
        });
        // Tapping the row body opens the detail screen without popping the keyboard.
        mTopicAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                jumpTopicDetail(position, ((TopicItemBean.TeaseListBean.DataBean) adapter.getItem(position)).id, false);
            }
        });
        // The empty view is inflated with the RecyclerView's parent for its layout, then given to the
        // adapter whenever there is nothing to show. Tapping it retries the request.
        emptyView = LayoutInflater.from(getContext()).inflate(R.layout.view_empty_core, (ViewGroup) recyclerView.getParent(), false);
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestData();
            }
        });
    }

    /**
     * Disposable for the detail-update subscription, disposed in onDestroy along with subscribe.
     */
    private Disposable subscribe2;

    /**
     * Toggles a like on the server and updates local state only when the reply code is "0000". A
     * liked post is unliked, with its count decremented but not below 0. An unliked post gains one
     * like and, if it was disliked, loses one dislike. The dislike flag is cleared in both cases.
     * For example, like 3, dislike 2 and disliked becomes like 4, dislike 1, liked and not
     * disliked.
     */
    private void zan(final TopicItemBean.TeaseListBean.DataBean mDataBean, final int position, final ImageView iv_gif) {

        OkhttpHelper.post(getContext())
                .url(HttpUrls.ZAN)
                .addParams("tease_id", mDataBean.id)
                .build()
                .execute(new StringCallback() {
                    // On a network error the row is left unchanged.
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // Any other error code goes to RequestResult.error along with the server's
                        // message.
                        BaseResultModel model = JSON.parseObject(response, BaseResultModel.class);
                        String error_code = model.getError_code();
                        if ("0000".equals(error_code)) {
                            try {
                                boolean is_like = mDataBean.is_like;
                                boolean is_diss = mDataBean.is_diss;

                                //点赞与踩不能同时
                                if (is_like) {
                                    int num = mDataBean.like_num - 1;
                                    mDataBean.like_num = num < 0 ? 0 : num;
                                    mDataBean.is_like = false;
                                } else {
                                    if (is_diss) {
                                        int num = mDataBean.diss_num - 1;
                                        mDataBean.diss_num = num < 0 ? 0 : num;
                                    }
                                    mDataBean.like_num = mDataBean.like_num + 1;
                                    mDataBean.is_like = true;
                                }
                                mDataBean.is_diss = false;

                                // The row is redrawn first, then the like animation plays on the
                                // captured GIF view only when the post ended up liked.
                                showThumbs(position);
                                if (mDataBean.is_like) {
                                    iv_gif.setImageResource(R.drawable.anim_zan);
                                    AnimationDrawable drawable = (AnimationDrawable) iv_gif.getDrawable();
                                    drawable.start();
                                }
                            } catch (Exception e) {
                                //点赞服务器已经返回成功，所以这里的报错，服务器无法知道
                            }
                        } else {
                            RequestResult.error(getActivity(), error_code, model.getError_message());
                        }
                    }
                });
    }

    /**
     * Shared by zan and diss: sets the adapter flag, then redraws only the changed row.
     */
    private void showThumbs(int position) {
        mTopicAdapter.isRefresh = true;
        mTopicAdapter.notifyItemChanged(position);
    }

    /**
     * Mirror of zan for dislike. For example, dislike 0, like 5 and liked becomes dislike 1, like
     * 4, disliked and not liked, and the dislike animation plays.
     */
    private void diss(final TopicItemBean.TeaseListBean.DataBean mDataBean, final int position, final ImageView iv_gif) {
        OkhttpHelper.post(getContext())
                .url(HttpUrls.DISS)
                .addParams("tease_id", mDataBean.id)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        BaseResultModel model = JSON.parseObject(response, BaseResultModel.class);
                        String error_code = model.getError_code();
                        if ("0000".equals(error_code)) {
                            try {
                                boolean is_like = mDataBean.is_like;
                                boolean is_diss = mDataBean.is_diss;

                                //点赞与踩不能同时
                                if (is_diss) {
                                    int num = mDataBean.diss_num - 1;
                                    mDataBean.diss_num = num < 0 ? 0 : num;
                                    mDataBean.is_diss = false;
                                } else {
                                    if (is_like) {
                                        int num = mDataBean.like_num - 1;
                                        mDataBean.like_num = num < 0 ? 0 : num;
                                    }
                                    mDataBean.diss_num = mDataBean.diss_num + 1;
                                    mDataBean.is_diss = true;
                                }
                                mDataBean.is_like = false;

                                showThumbs(position);

                                if (mDataBean.is_diss) {
                                    iv_gif.setImageResource(R.drawable.anim_cai);
                                    AnimationDrawable drawable = (AnimationDrawable) iv_gif.getDrawable();
                                    drawable.start();
                                }
                            } catch (Exception e) {
                                //点赞服务器已经返回成功，所以这里的报错，服务器无法知道
                            }

                        } else {
                            RequestResult.error(getActivity(), error_code, model.getError_message());
                        }
                    }
                });
    }

    /**
     * When the stored user's id matches the post's user_id, the post's detail screen opens instead
     * of a profile. A missing stored user falls through to FriendInfoActivity with that user_id.
     * Any exception, such as a bad position, is swallowed.
     */
    private void jumpPersonInfo(int position) {
        try {
            TopicItemBean.TeaseListBean.DataBean dataBean = mTopicAdapter.getData().get(position);
            JSONObject user = PreferencesUtil.getInstatnce(getParentFragment().getActivity()).getUser();
            if (user != null && TextUtils.equals(dataBean.user_id, user.getString("id"))) {
                jumpTopicDetail(position, dataBean.id, false);
            } else {
                Intent intent = new Intent(getContext(), FriendInfoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("user_id", dataBean.user_id);
                intent.putExtras(bundle);

                // user_id travels in the intent extras; the same bundle is also passed as the
                // options argument.
                startActivity(intent, bundle);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Opens the detail screen for a result. The position passed is the adapter index, the same
     * kind of index the initEvent subscription patches from an update's position field.
     */
    private void jumpTopicDetail(int position, String id, boolean isPopKeyboard) {
        Intent intent = new Intent(getContext(), TopicDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putString("id", id);
        bundle.putString("activityTitle", "吐槽详情");
        bundle.putBoolean("isPopKeyboard", isPopKeyboard);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_CODE_DETAIL);
    }

    /**
     * Remembers the post id and position for getOrder and updateGiftNum. It also gives the dialog
     * the type strings to send back, which oberserMsg matches.
     */
    private void showPopwindow(String tease_id, String toWho, int position) {
        tease_id_gift = tease_id;
        giftPosition = position;

        Bundle bundle = new Bundle();
        bundle.putString("id", tease_id);
        bundle.putString("toWho", toWho);
        bundle.putString("has_select", "has_select0");//选好礼品触发的消息
        bundle.putString("has_select_pay_way", "has_select_pay_way0");//选好支付方式触发的消息
        fragment = new GiftDialogFragment();
        fragment.setArguments(bundle);
        fragment.show(getActivity().getSupportFragmentManager(), "");
    }

    /**
     * @param pay_way 1微信支付，2支付宝支付,3钱包支付
     */
    private void pay(final int pay_way) {
        // The dialog is closed before the pay request is sent. fragment is set only by
        // showPopwindow, and strOrder only by getOrder.
        fragment.dismiss();
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("order_id", strOrder);
        params.addBodyParameter("pay_way", pay_way + "");
        HttpHelper.post((MilanixActivity) getActivity(), HttpUrls.PAY_GIFT, params, new HttpHelper.Ok() {
            @Override
            public void success(String response) {
                // The response body carries the parameters the chosen SDK needs. A pay_way of 3
                // needs no further step, so success is shown at once, and any other value does
                // nothing.
                if (pay_way == 1) {
                    payByWx(response);
                } else if (pay_way == 2) {
                    payByAliPay(response);
                } else if (pay_way == 3) {
                    showSuccess("支付成功");
                }
            }

            @Override
            public void complete(String response) {
                System.out.println(response);
            }
        });
    }

    /**
     * Sends both Alipay trade numbers to the server and shows success when it accepts them. Unlike
     * wxPaySuccess, it does not reload the list.
     */
    private void alipaySucess(String trade_no, String out_trade_no) {
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("trade_no", trade_no);
        params.addBodyParameter("out_trade_no", out_trade_no);
        HttpHelper.post((MilanixActivity) getActivity(), HttpUrls.ALIPAY_RESULT, params, new HttpHelper.Ok() {
            @Override
            public void success(String response) {
                showSuccess("支付成功");
            }

            @Override
            public void complete(String response) {

            }
        });
    }

    /**
     * Reads pay_str from the order response and calls PayTask.payV2 on a new thread, with true
     * asking the SDK to show its loading view. The result map is posted to mHandler as
     * SDK_PAY_FLAG, so it is parsed on the handler's thread.
     */
    private void payByAliPay(String response) {
        final JSONObject object = JSON.parseObject(response);
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(getActivity());
                Map<String, String> result = alipay.payV2(object.getString("pay_str"), true);

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }


    /**
     * Gift index chosen in the dialog, set in oberserMsg. It selects the gift in getOrder and the
     * counter in updateGiftNum.
     */
    private int giftIndex;
    /**
     * Kept in a field so wxPaySuccess can read out_trade_no after the WeChat round trip.
     */
    JSONObject wxPayObject;

    /**
     * Registers the app id from the response, then builds a PayReq from the response's fields and
     * sends it on a background thread. The outcome comes back later as a "wx_pay_success" message
     * routed through oberserMsg to wxPaySuccess.
     */
    private void payByWx(String response) {
        wxPayObject = JSONObject.parseObject(response);
        api = WXAPIFactory.createWXAPI(getContext(), null);
        api.registerApp(wxPayObject.getString("appid"));

        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {

                PayReq request = new PayReq();
                request.appId = wxPayObject.getString("appid");
                request.partnerId = wxPayObject.getString("partnerid");
                request.prepayId = wxPayObject.getString("prepayid");
                request.packageValue = wxPayObject.getString("package");
                request.nonceStr = wxPayObject.getString("noncestr");
                request.timeStamp = wxPayObject.getString("timestamp");
                request.sign = wxPayObject.getString("sign");
                api.sendReq(request);
            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Depends on payByWx having stored wxPayObject. It reports out_trade_no through postNoProcess
     * and, on success, calls requestData with whatever the page counter currently holds.
     */
    private void wxPaySuccess() {
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("out_trade_no", wxPayObject.getString("out_trade_no"));
        HttpHelper.postNoProcess((MilanixActivity) getActivity(), HttpUrls.WEXIN_RESULT, params, new HttpHelper.Ok() {
            @Override
            public void success(String response) {
                requestData();
            }

            @Override
            public void complete(String response) {

            }
        });
    }

    /**
     * Maps the dialog's index to a gift id from the last list response and requests an order for
     * the remembered post. An index out of range, or no gift list, still sends the request with
     * gift_id left empty.
     */
    private void getOrder(int position) {

        String gift_id = "";
        List<TopicItemBean.GiftNewListBean> gift_new_list = topicItemBean.gift_new_list;
        if (gift_new_list != null && position < gift_new_list.size()) {
            gift_id = gift_new_list.get(position).id;
        }
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("tease_id", tease_id_gift);//--吐槽id
        params.addBodyParameter("gift_id", gift_id);//--礼物id
        HttpHelper.post((MilanixActivity) getActivity(), HttpUrls.GET_GIFT_ORDER, params, new HttpHelper.Ok() {
            @Override
            public void success(String response) {
                // Stores order_id for pay, then broadcasts the amount and gift name as
                // "pay_order_success" with type "pay_amount" for whoever observes that message.
                JSONObject object = JSON.parseObject(response);
                strOrder = object.getString("order_id");
                String pay_amount = object.getString("pay_amount");
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("pay_amount", pay_amount);
                jsonObject.put("type", "pay_amount");
                jsonObject.put("gift_name", object.getString("gift_name"));
                sendObseverMsg("pay_order_success", jsonObject);
            }

            @Override
            public void complete(String response) {

            }
        });
    }


    /**
     * Redraws every row each time the fragment starts, so item changes made while it was stopped
     * become visible.
     */
    @Override
    public void onStart() {
        super.onStart();

        mTopicAdapter.notifyDataSetChanged();
    }

    /**
     * Disposes both RxBus subscriptions so later events no longer reach this fragment's adapter
     * and views, and nulls them so the checks above skip them next time.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != subscribe && !subscribe.isDisposed()) {
            subscribe.dispose();
            subscribe = null;
        }
        if (null != subscribe2 && !subscribe2.isDisposed()) {
            subscribe2.dispose();
            subscribe2 = null;
        }
    }
}
