/*
 * Shows a full-screen payment sheet that lists three payment options and pays for one order by the
 * selected option. Tapping a row sets the 1-based pay_way, and the pay button posts order_id and
 * pay_way to payUrl. How the response is handled depends on pay_way. For 3 the callback runs at
 * once. For 1 a WeChat pay request is sent and an RxBus subscription waits to report the result to
 * WEXIN_RESULT. For 2 Alipay runs on a worker thread and mHandler reports its result to
 * ALIPAY_RESULT. The context must be a MilanixActivity, because every HTTP call and PayTask cast
 * it to one.
 */
package com.ralrarix.android.VientianeSpace.app.Task.popwindow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.milanix.android.asukaandroid.MilanixActivity;
import com.milanix.android.asukaandroid.comm.utils.LogUtil;
import com.milanix.android.asukaandroid.http.EGRequestParams;
import com.milanix.android.asukaandroid.rxbus.RxBus;
import com.milanix.android.asukaandroid.widget.recycleView.BaseViewHolder;
import com.milanix.android.asukaandroid.widget.recycleView.RecyclerView;
import com.milanix.android.asukaandroid.widget.recycleView.UITableViewDelegate;
import com.ralrarix.android.VientianeSpace.Entity.PayResultBean;
import com.ralrarix.android.VientianeSpace.R;
import com.ralrarix.android.VientianeSpace.alipay.PayResult;
import com.ralrarix.android.VientianeSpace.app.Topic.Interface.OnCallBack;
import com.ralrarix.android.VientianeSpace.http.HttpHelper;
import com.ralrarix.android.VientianeSpace.http.HttpUrls;
import com.ralrarix.android.VientianeSpace.utils.FullyGridLayoutManager;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.Map;

public class PayPopwindow extends PopupWindow implements UITableViewDelegate {
    private View contentView;
    private Context context;
    private OnCallBack callBack;
    /**
     * name and icon are parallel arrays read together by index in initArray, so the row at index i
     * pays with pay_way i + 1.
     */
    private String[] name = {"微信支付", "支付宝支付", "我的零钱支付"};
    private int[] icon = {R.drawable.icon_wechat
            , R.drawable.icon_alipay, R.drawable.icon_money};
    private JSONArray array;
    private String payment_amount;
    private String order_id;
    private String payUrl;
    private IWXAPI api;
    /**
     * Created at most once by initEvent while it is null, and disposed only after wxPaySuccess's
     * server call succeeds.
     */
    public Disposable disposable;
    /**
     * Taken from the WeChat order response in pay() and read later by wxPaySuccess when the bus
     * event arrives.
     */
    private String out_trade_no;
    private JSONObject wxPayObject;
    /**
     * Starts at 1 to match row 0, which initArray marks as selected. onBindData sets it to the
     * tapped position + 1, and pay() branches on 1, 2 or 3.
     */
    private int pay_way = 1;
    private static final int SDK_PAY_FLAG = 1;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // Only status "9000" goes on to the server report; any other status is just
                    // logged, and the callback is not called.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        LogUtil.i("支付成功");
                        // The result string is parsed as JSON, and both trade numbers are read
                        // from its nested alipay_trade_app_pay_response object.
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
    };
    /**
     * A library wrapper whose inner RecyclerView is reached through getRecyclerView(); this class
     * serves as its delegate for rows.
     */
    RecyclerView recyclerView;

    @SuppressLint("InflateParams")
    public PayPopwindow(Context context,String order_id,String payment_amount,
                        String payUrl,OnCallBack callBack) {
        this.callBack = callBack;
        this.context = context;
        this.payment_amount = payment_amount;
        this.order_id = order_id;
        this.payUrl = payUrl;
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = layoutInflater.inflate(R.layout.pay_popwindow, null, false);
        setContentView(contentView);
        initArray();
        recyclerView = contentView.findViewById(R.id.recyclerView);
        // A grid of one column, so the options stack vertically.
        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(context,1));
        recyclerView.setDelegate(this);
        recyclerView.setDataSource(array);

        Button pay = contentView.findViewById(R.id.pay);
        pay.setText("确认支付￥"+ payment_amount + "元");
        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pay();
            }
        });

        ImageView close = contentView.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        setContentView(contentView);

        // The window fills the screen with a translucent backdrop, and the visible sheet is the
        // linMain view inside contentView.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        update();

        ColorDrawable dw = new ColorDrawable(0x77000000);
        setBackgroundDrawable(dw);
        setAnimationStyle(R.style.ActionSheetDialogAnimation);
        setFocusable(true);
        // On ACTION_UP, a touch above linMain's top edge dismisses the sheet. For example, with
        // linMain's top at 1200 px, lifting at y = 800 dismisses it. Returning true consumes every
        // touch that reaches contentView.
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int height = contentView.findViewById(R.id.linMain).getTop();
                int y = (int) motionEvent.getY();
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                return true;
            }
        });
    }

    private void initEvent() {
        // The null check keeps repeated WeChat payments from stacking extra subscriptions on the
        // bus.
        if (disposable == null) {
            disposable = RxBus.getDefault().toDefaultFlowable(PayResultBean.class, new Consumer<PayResultBean>() {
                @Override
                public void accept(PayResultBean orderPayResult) throws Exception {
                    // Only events whose payWay is "wechat" trigger the server report; any other
                    // event is ignored.
                    if (TextUtils.equals("wechat", orderPayResult.payWay)) {
                        wxPaySuccess();
                    }

                }
            });
        }
    }

    /**
     * The request sends the current pay_way. success branches on pay_way as it is when the
     * response arrives.
     */
    private void pay() {
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("order_id",order_id);
        params.addBodyParameter("pay_way",pay_way + "");
        HttpHelper.post((MilanixActivity) context, payUrl, params, new HttpHelper.Ok() {
            @Override
            public void success(String response) {
                // Small-change payment (option 3) needs no SDK, so a successful server response
                // completes it.
                if(pay_way == 3){
                    callBack.callBack();
                }else if(pay_way == 1){
                    // The response is kept, so out_trade_no is available when the bus event later
                    // calls wxPaySuccess. initEvent subscribes after the request is sent.
                    wxPayObject = JSON.parseObject(response);
                    out_trade_no = wxPayObject.getString("out_trade_no");
                    wechat(wxPayObject);
                    initEvent();
                }else if(pay_way == 2){
                    JSONObject jsonObject = JSON.parseObject(response);
                    alipay(jsonObject.getString("pay_str"));
                }
            }

            @Override
            public void complete(String response) {

            }
        });
    }

    /**
     * payV2 blocks until Alipay finishes, so it runs on a new thread. The result map goes back
     * through mHandler.
     */
    private void alipay(final String payStr)  {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                //构造PayTask 对象
                PayTask alipay = new PayTask((MilanixActivity)context);
                //调用支付接口，获取支付结果
                Map<String, String> result = alipay.payV2(payStr, true);
                Message msg = new Message();
                // 1 equals SDK_PAY_FLAG, the only case handleMessage acts on.
                msg.what = 1;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Reports the Alipay trade numbers to ALIPAY_RESULT. The popup's callback runs only when that
     * post succeeds.
     */
    private void alipaySucess(String trade_no,String out_trade_no){
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("trade_no", trade_no);
        params.addBodyParameter("out_trade_no", out_trade_no);
        HttpHelper.post((MilanixActivity) context, HttpUrls.ALIPAY_RESULT, params, new HttpHelper.Ok() {
            @Override
            public void success(String response) {
                callBack.callBack();
            }

            @Override
            public void complete(String response) {

            }
        });
    }

    /**
     * The API is created and registered with the response's appid before the request is sent on a
     * worker thread. Each PayReq field is copied from the lowercase key of the same name in the
     * order response.
     */
    private void wechat(final JSONObject object) {
        api = WXAPIFactory.createWXAPI(context, null);
        api.registerApp(object.getString("appid"));

        Runnable wxRunnable = new Runnable() {
            @Override
            public void run() {
                PayReq request = new PayReq();
                request.appId = object.getString("appid");
                request.partnerId = object.getString("partnerid");
                request.prepayId= object.getString("prepayid");
                request.packageValue = object.getString("package");
                request.nonceStr= object.getString("noncestr");
                request.timeStamp= object.getString("timestamp");
                request.sign= object.getString("sign");
                api.sendReq(request);
            }
        };
        Thread wxThread = new Thread(wxRunnable);
        wxThread.start();

    }


    /**
     * Builds one row object per option with name, icon resource and isSelect. Only index 0 starts
     * selected, which matches the initial pay_way of 1.
     */
    private void initArray() {
        array = new JSONArray();
        for(int i = 0;i < name.length;i++){
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("name",name[i]);
            jsonObject.put("icon",icon[i]);
            if(i == 0){
                jsonObject.put("isSelect",true);
            }else {
                jsonObject.put("isSelect",false);
            }

            array.add(jsonObject);
        }
    }

    /**
     * dismiss() first, so calling show on a window already showing re-opens it anchored to the
     * bottom of view's window.
     */
    public void show(View view) {
        dismiss();
        showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_pay,null,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindData(BaseViewHolder baseViewHolder, final int position) {
        ViewHolder holder = (ViewHolder) baseViewHolder;
        // Rows are read by position from the shared array, whose isSelect flags decide whether the
        // check mark shows.
        final JSONObject object = (JSONObject) array.get(position);
        holder.name.setText(object.getString("name"));
        holder.icon.setImageResource(object.getIntValue("icon"));
        if(object.getBooleanValue("isSelect")){
            holder.select.setVisibility(View.VISIBLE);
        }else {
            holder.select.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the selected row changes nothing. Otherwise only the tapped row is
                // marked selected and pay_way is updated; for example, tapping position 2 sets
                // pay_way to 3. The data source is then set again so every row redraws.
                if(!object.getBooleanValue("isSelect")){
                    for (int i = 0;i<array.size();i++){
                        JSONObject jsonObject = (JSONObject) array.get(i);
                        if(i == position){
                            jsonObject.put("isSelect",true);
                            pay_way = position + 1;
                        }else {
                            jsonObject.put("isSelect",false);
                        }
                    }
                    recyclerView.setDataSource(array);
                }
            }
        });
    }


    /**
     * Its onClick and onLongClick do nothing, because row taps are handled by the listener set in
     * onBindData.
     */
    private class ViewHolder extends BaseViewHolder {
        private ImageView icon;
        private TextView name;
        private ImageView select;

        public ViewHolder(View itemView) {
            super(itemView);

            icon = itemView.findViewById(R.id.icon);
            name = itemView.findViewById(R.id.name);
            select = itemView.findViewById(R.id.select);
        }

        @Override
        public void onClick(View view) {

        }

        @Override
        public boolean onLongClick(View view) {
            return false;
        }
    }

    /**
     * Reports the WeChat out_trade_no to WEXIN_RESULT. On success it disposes the subscription so
     * later events are ignored, then runs the callback. If the post fails, the subscription stays
     * active.
     */
    private void wxPaySuccess(){
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("out_trade_no",out_trade_no);
        HttpHelper.postNoProcess((MilanixActivity) context, HttpUrls.WEXIN_RESULT, params, new HttpHelper.Ok() {
            @Override
            public void success(String response) {
                LogUtil.i("微信支付成功");
                if(disposable != null && !disposable.isDisposed()){
                    disposable.dispose();
                }
                callBack.callBack();
            }

            @Override
            public void complete(String response) {

            }
        });
    }
}
