/*
 * Shows the wallet balance and a paged list of change records, and runs recharge and withdrawal
 * against the server. getData fetches one page of CHANGE_DETAIL, sets the balance and appends the
 * rows to array, which is the same list the pull view shows, and page counts forward. Recharge
 * first posts RECHARGE to get an order and keeps its out_trade_no. An Alipay order is paid by
 * PayTask on a worker thread whose result comes back through mHandler, and a WeChat order is sent
 * with the WeChat SDK and confirmed when oberserMsg gets "wx_pay_success". Each confirmation posts
 * to the server and then calls refresh through reload.
 */
package com.ralrarix.android.VientianeSpace.app.Wallet.UI;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.milanix.android.asukaandroid.MilanixActivity;
import com.milanix.android.asukaandroid.http.EGRequestParams;
import com.milanix.android.asukaandroid.view.annotation.ContentView;
import com.milanix.android.asukaandroid.view.annotation.Event;
import com.milanix.android.asukaandroid.view.annotation.ViewInject;
import com.milanix.android.asukaandroid.widget.listViews.BaseRecyclerAdapter;
import com.milanix.android.asukaandroid.widget.listViews.CommonHolder;
import com.milanix.android.asukaandroid.widget.listViews.RefreshCallBack;
import com.milanix.android.asukaandroid.widget.listViews.tkrefreshlayout.MilanixPullRecyclerView;
import com.ralrarix.android.VientianeSpace.R;
import com.ralrarix.android.VientianeSpace.alipay.PayResult;
import com.ralrarix.android.VientianeSpace.app.UserCenter.UI.CommRulesActivity;
import com.ralrarix.android.VientianeSpace.app.Wallet.popwindow.PayInPopwindow;
import com.ralrarix.android.VientianeSpace.http.HttpHelper;
import com.ralrarix.android.VientianeSpace.http.HttpUrls;
import com.ralrarix.android.VientianeSpace.utils.FullyGridLayoutManager;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

/**
 * 我的零钱: balance and change details (CHANGE_DETAIL), recharge by WeChat (pay_way 1) or Alipay (2) chosen in
 * PayInPopwindow (RECHARGE), withdrawal of the typed amount to the bound Alipay account (ALIPAY_OUT).
 */
@ContentView(R.layout.activity_wallet)
public class WalletActivity extends MilanixActivity {
    @ViewInject(R.id.tv_balance)
    private TextView tv_balance;
    @ViewInject(R.id.et_amount)
    private EditText et_amount;
    @ViewInject(R.id.recyclerView)
    private MilanixPullRecyclerView recyclerView;
    /**
     * Rows from every page loaded so far. It is the list object handed to the pull view, so
     * refresh empties it in place rather than replacing it.
     */
    private JSONArray array;
    /**
     * The next page to request. It starts at 1 and moves on only after a page that returned rows.
     */
    private int page = 1;
    /**
     * Order number from the latest RECHARGE response. It stays null until one succeeds, so a
     * WeChat success message that comes earlier is ignored.
     */
    private String out_trade_no;
    /**
     * Popup from the latest onRecharge. A successful recharge request dismisses it before payment
     * starts.
     */
    private PayInPopwindow payIn;

    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler() {
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            // msg.obj is the Map that payV2 returned, posted by recharge with what 1.
            PayResult payResult = new PayResult((Map<String, String>) msg.obj);
            // Only resultStatus "9000" goes on to the server. Any other status just shows a
            // warning and makes no request.
            if (!TextUtils.equals(payResult.getResultStatus(), "9000")) {
                showWarning("支付未完成");
                return;
            }
            // The result string is parsed as JSON, and its trade_no and out_trade_no are sent to
            // ALIPAY_RESULT so the server can confirm the order before the list reloads.
            JSONObject payResponse = JSON.parseObject(payResult.getResult()).getJSONObject("alipay_trade_app_pay_response");
            EGRequestParams params = new EGRequestParams();
            params.addBodyParameter("trade_no", payResponse.getString("trade_no"));
            params.addBodyParameter("out_trade_no", payResponse.getString("out_trade_no"));
            HttpHelper.post(WalletActivity.this, HttpUrls.ALIPAY_RESULT, params, reload);
        }
    };

    /**
     * Shared success callback for the two payment confirmations. It reloads the balance and the
     * list from page 1.
     */
    private final HttpHelper.Ok reload = new HttpHelper.Ok() {
        @Override
        public void success(String response) {
            refresh();
        }

        @Override
        public void complete(String response) {
        }
    };

    @Override
    protected void initView() {
        array = new JSONArray();
        // One column, so each change record takes a full row.
        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 1));
        recyclerView.setAdapter(adapter);
        // The icon and text are shown while array is empty.
        recyclerView.setList(array, R.mipmap.ic_empty, "暂无明细");
        getData();
    }

    @Override
    protected void initEvent() {
        recyclerView.setCallBack(new RefreshCallBack() {
            @Override
            public void onRefresh() {
                // Pull-down starts over from page 1, and load-more asks for the current value of
                // page.
                refresh();
            }

            @Override
            public void onLoadMore() {
                getData();
            }
        });
    }

    @Override
    protected void oberserMsg(String type, JSONObject json) {
        // Acts only on the WeChat success type and only when a recharge has produced an order
        // number.
        if ("wx_pay_success".equals(type) && out_trade_no != null) {
            EGRequestParams params = new EGRequestParams();
            params.addBodyParameter("out_trade_no", out_trade_no);
            HttpHelper.postNoProcess(this, HttpUrls.WEXIN_RESULT, params, reload);
        }
    }

    /**
     * Binds each change record's description, created_at and amount as the server sent them.
     */
    private final BaseRecyclerAdapter adapter = new BaseRecyclerAdapter() {
        public CommonHolder setViewHolder(ViewGroup parent) {
            return new CommonHolder<JSONObject>(parent.getContext(), parent, R.layout.item_gift) {
                @Override
                public void bindData(JSONObject object) {
                    ((TextView) itemView.findViewById(R.id.title)).setText(object.getString("description"));
                    ((TextView) itemView.findViewById(R.id.date)).setText(object.getString("created_at"));
                    ((TextView) itemView.findViewById(R.id.num)).setText(object.getString("amount"));
                }
            };
        }
    };

    /**
     * array must be cleared before getData, because getData appends. Without the clear, every
     * refresh would add the rows a second time.
     */
    private void refresh() {
        array.clear();
        page = 1;
        getData();
    }

    /**
     * Example: page 1 returns 10 rows, so array holds 10 and page becomes 2. An empty page 2
     * leaves page at 2, so the next load-more asks for page 2 again.
     */
    private void getData() {
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("page", page + "");
        HttpHelper.post(this, HttpUrls.CHANGE_DETAIL, params, new HttpHelper.Ok() {
            @Override
            public void success(String body) {
                JSONObject json = JSON.parseObject(body);
                // The balance text is shown exactly as the server sent it, after a "￥".
                tv_balance.setText("￥" + json.getString("account_amt"));
                JSONArray data = json.getJSONObject("change_list").getJSONArray("data");
                if (data.size() > 0) {
                    array.addAll(data);
                    page++;
                }
                // Called even when no rows arrived, so the empty view and the list stay current.
                recyclerView.setList(array);
            }

            @Override
            public void complete(String result) {
                // Ends the refresh or load-more indicator.
                recyclerView.endRefresh();
            }
        });
    }

    @Event(R.id.recharge)
    private void onRecharge(View v) {
        // The popup is rebuilt on every tap, and payIn is replaced by the new one.
        View content = getLayoutInflater().inflate(R.layout.popwindow_pay_in, null);
        payIn = new PayInPopwindow();
        payIn.setContentView(content);
        payIn.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        payIn.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        payIn.setFocusable(true);
        // A translucent black background behind the popup.
        payIn.setBackgroundDrawable(new ColorDrawable(0x77000000));
        // WeChat sends pay_way 1, and Alipay sends 2.
        content.findViewById(R.id.pay_wechat).setOnClickListener(view -> recharge(1));
        content.findViewById(R.id.pay_alipay).setOnClickListener(view -> recharge(2));
        content.findViewById(R.id.tv_agreement).setOnClickListener(view -> {
            Bundle bundle = new Bundle();
            bundle.putString("url", HttpUrls.RECHARGE_AGREEMENT);
            startActivity(CommRulesActivity.class, "充值协议", bundle);
        });
        payIn.showAtLocation(v, Gravity.BOTTOM, 0, 0);
    }

    private void recharge(final int payWay) {
        EGRequestParams params = new EGRequestParams();
        // The amount is sent trimmed and is not checked here. The server decides whether it is
        // valid.
        params.addBodyParameter("amount", et_amount.getText().toString().trim());
        params.addBodyParameter("pay_way", payWay + "");
        HttpHelper.post(this, HttpUrls.RECHARGE, params, new HttpHelper.Ok() {
            @Override
            public void success(String response) {
                payIn.dismiss();
                final JSONObject order = JSON.parseObject(response);
                // Saved before paying, so the WeChat confirmation in oberserMsg can send it back.
                out_trade_no = order.getString("out_trade_no");
                if (payWay == 2) {
                    // payV2 blocks until the Alipay flow ends, so it runs on a new thread. Its
                    // result map is posted to mHandler.
                    new Thread(() -> mHandler.sendMessage(mHandler.obtainMessage(1,
                            new PayTask(WalletActivity.this).payV2(order.getString("pay_str"), true)))).start();
                } else if (!wechat(WalletActivity.this, order)) {
                    showWarning("支付未完成");
                }
            }

            @Override
            public void complete(String response) {
            }
        });
    }

    /**
     * Registers the order's appid, then copies the prepay fields of the order into a PayReq. The
     * return value only tells whether sendReq accepted the request. The payment outcome is handled
     * in oberserMsg.
     */
    private static boolean wechat(Context context, JSONObject order) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, null);
        api.registerApp(order.getString("appid"));
        PayReq request = new PayReq();
        request.appId = order.getString("appid");
        request.partnerId = order.getString("partnerid");
        request.prepayId = order.getString("prepayid");
        request.packageValue = order.getString("package");
        request.nonceStr = order.getString("noncestr");
        request.timeStamp = order.getString("timestamp");
        request.sign = order.getString("sign");
        return api.sendReq(request);
    }

    @Event(R.id.withdraw)
    private void onWithdraw(View v) {
        EGRequestParams params = new EGRequestParams();
        // Uses the same amount field as recharge. On success the field is cleared and the balance
        // and list reload from page 1.
        params.addBodyParameter("amount", et_amount.getText().toString().trim());
        HttpHelper.post(this, HttpUrls.ALIPAY_OUT, params, new HttpHelper.Ok() {
            @Override
            public void success(String response) {
                showSuccess("提现成功");
                et_amount.setText("");
                refresh();
            }

            @Override
            public void complete(String response) {
            }
        });
    }
}
