/*
 * Shows a bottom popup for choosing one of three payment methods and paying an order. pay_way, the
 * chosen row plus one, decides how the response from payUrl is handled. Method 3 finishes at once.
 * Method 1 hands the response to the WeChat SDK, and method 2 runs the Alipay PayTask on a thread
 * and reports back through mHandler. Alipay success is confirmed with ALIPAY_RESULT, and WeChat
 * success with WEXIN_RESULT when update receives "wx_pay_success". Then the popup dismisses and
 * callBack fires. update relies on wxPayObject, which a method-1 payment stored earlier.
 */
package com.ralrarix.android.VientianeSpace.app.Task.popwindow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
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
import com.milanix.android.asukaandroid.widget.recycleView.BaseViewHolder;
import com.milanix.android.asukaandroid.widget.recycleView.RecyclerView;
import com.milanix.android.asukaandroid.widget.recycleView.UITableViewDelegate;
import com.ralrarix.android.VientianeSpace.R;
import com.ralrarix.android.VientianeSpace.alipay.PayResult;
import com.ralrarix.android.VientianeSpace.app.Topic.Interface.OnCallBack;
import com.ralrarix.android.VientianeSpace.http.HttpHelper;
import com.ralrarix.android.VientianeSpace.http.HttpUrls;
import com.ralrarix.android.VientianeSpace.utils.FullyGridLayoutManager;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * Full-screen popup that acts as its own list delegate and as an Observer for payment results.
 */
public class AcceptSalePayPopwindow extends PopupWindow implements UITableViewDelegate,Observer {
    RecyclerView recyclerView;
    private Context context;
    private String order_id;
    private String payUrl;
    private OnCallBack callBack;
    /**
     * One row object per method, with name, icon and isSelect; exactly one row is selected at a
     * time.
     */
    private JSONArray array;
    /**
     * Parallel to icon. Their order defines pay_way: row 0 is 1, row 1 is 2, row 2 is 3.
     */
    private String[] name;
    private int[] icon;
    /**
     * Defaults to 1, which matches row 0 being preselected in initArray.
     */
    private int pay_way = 1;
    private IWXAPI api;
    private static final int SDK_PAY_FLAG = 1;
    /**
     * Kept from the method-1 response so wxPaySuccess can send its out_trade_no.
     */
    private JSONObject wxPayObject;
    private View contentView;

    /**
     * context must be a MilanixActivity, because pay, alipay and alipaySucess cast it to one.
     */
    public AcceptSalePayPopwindow(final Context context, final String order_id, String price, String addressId, String payUrl,
                                  final OnCallBack callBack){
        name = new String[]{"微信支付","支付宝支付","我的零钱支付"};
        icon = new int[]{R.drawable.icon_wechat,R.drawable.icon_alipay,R.drawable.icon_money};
        this.callBack = callBack;
        this.context = context;
        this.order_id = order_id;
        this.payUrl = payUrl;
        LayoutInflater mLayoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = mLayoutInflater.inflate(R.layout.pay_popwindow,null,false);
        setContentView(contentView);
        // Stored before anything can call pay, which sends it as address_id.
        this.addressId = addressId;
        // The rows must exist before they are set as the list's data source below.
        initArray();
        recyclerView = contentView.findViewById(R.id.recyclerView);
        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(context, 1));
        recyclerView.setDelegate(this);
        recyclerView.setDataSource(array);
        Button btn_pay = contentView.findViewById(R.id.pay);
        // price is shown exactly as the caller passed it.
        btn_pay.setText("确认支付￥"+price+"元");
        btn_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay();
            }
        });
        ImageView close = contentView.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AcceptSalePayPopwindow.this.dismiss();
            }
        });
        setContentView(contentView);
        //设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        //设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        //设置弹出窗体可点击
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        /* 设置弹出窗口特征 */
        update();

        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0x77000000);
        this.setBackgroundDrawable(dw);
        // Lets a tap above the panel close the popup.
        isOutSide();
        //设置弹出窗体动画效果
        this.setAnimationStyle(R.style.ActionSheetDialogAnimation);
        this.setFocusable(true);

    }

    private String addressId;

    /**
     * Posts the order, the method and the address. Example: with the second row selected, pay_way
     * is 2, so the response's pay_str is handed to alipay.
     */
    private void pay() {
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("order_id",order_id);
        params.addBodyParameter("pay_way",pay_way+"");
        params.addBodyParameter("address_id",addressId);
        HttpHelper.post((MilanixActivity)context, payUrl, params, new HttpHelper.Ok() {
            @Override
            public void success(String response) {
                // Method 3 is settled by this request alone, so the popup closes and the caller is
                // told right away.
                if (pay_way==3){
                    dismiss();
                    callBack.callBack();
                }else if (pay_way == 1){
                    // Stored in the field because wxPaySuccess needs it after the SDK reports
                    // back.
                    wxPayObject = JSON.parseObject(response);
                    wechat(wxPayObject);
                }else if (pay_way == 2){
                    JSONObject object = JSON.parseObject(response);
                    String alipay = object.getString("pay_str");
                    alipay(alipay);
                }
            }

            @Override
            public void complete(String response) {

            }
        });
    }

    /**
     * payV2 blocks until the payment UI ends, so it runs on a new thread and hands its result map
     * to mHandler.
     */
    private void alipay(final String str){
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask((MilanixActivity)context);
                Map<String, String> result = alipay.payV2(str,true);
                Log.i("msp", result.toString());
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        LogUtil.i("支付成功");
                        // The result string is JSON; trade_no and out_trade_no are read from its
                        // nested response object.
                        JSONObject resultData = JSON.parseObject(payResult.getResult());
                        JSONObject data = resultData.getJSONObject("alipay_trade_app_pay_response");
                        alipaySucess(data.getString("trade_no"),data.getString("out_trade_no"));
                    } else {
                        LogUtil.i("支付失败");
                    }
                    break;
                }
                default:
                    break;
            }
        };
    };

    /**
     * Confirms the Alipay payment with the server; the popup closes and callBack fires only after
     * that succeeds.
     */
    private void alipaySucess(String trade_no,String out_trade_no){
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("trade_no",trade_no);
        params.addBodyParameter("out_trade_no",out_trade_no);
        HttpHelper.post((MilanixActivity)context, HttpUrls.ALIPAY_RESULT,params, new HttpHelper.Ok() {
            @Override
            public void success(String response) {
                LogUtil.i("支付宝支付成功");
                dismiss();
                callBack.callBack();
            }

            @Override
            public void complete(String response) {

            }
        });
    }


    /**
     * Registers the app id from the response, then sends the PayReq from a new thread. The outcome
     * arrives later through update.
     */
    private void wechat(final JSONObject object){
        api = WXAPIFactory.createWXAPI(context, null);
        api.registerApp(object.getString("appid"));
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayReq req = new PayReq();//  PayReq封装支付数据
                req.appId =object.getString("appid");
                req.partnerId = object.getString("partnerid");
                req.prepayId = object.getString("prepayid");
                req.packageValue = object.getString("package");
                req.nonceStr = object.getString("noncestr");
                req.timeStamp = object.getString("timestamp");
                req.sign = object.getString("sign");
                api.sendReq(req);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Builds one row per name and icon, with only row 0 selected.
     */
    private void initArray(){
        array = new JSONArray();
        for (int i =0;i<name.length;i++){
            JSONObject object = new JSONObject();
            object.put("name",name[i]);
            object.put("icon",icon[i]);
            if (i==0){
                object.put("isSelect",true);
            }else {
                object.put("isSelect",false);
            }
            array.add(object);
        }
    }

    public void show(View parent) {
        // Dismissing first lets show be called on a popup that is already showing.
        dismiss();
        showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent; the list attaches the view.
        View view = LayoutInflater.from(context).inflate(R.layout.item_pay,null,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindData(BaseViewHolder viewHolder, final int position) {
        ViewHolder holder = (ViewHolder) viewHolder;
        final JSONObject object = (JSONObject) array.get(position);
        holder.name.setText(object.getString("name"));
        holder.icon.setImageResource(object.getIntValue("icon"));
        if (object.getBooleanValue("isSelect"))
            holder.select.setVisibility(View.VISIBLE);
        else
            holder.select.setVisibility(View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the selected row does nothing. Otherwise the tapped row is selected,
                // the others are cleared and pay_way becomes the position plus one; for example,
                // tapping position 2 gives 3.
                if (!object.getBooleanValue("isSelect")){
                    JSONObject data;
                    for (int i=0;i<array.size();i++){
                        data = (JSONObject) array.get(i);
                        if (i == position){
                            data.put("isSelect",true);
                            pay_way = position+1;
                        }
                        else {
                            data.put("isSelect",false);
                        }
                    }
                    // Resetting the data source redraws the selection marks.
                    recyclerView.setDataSource(array);
                }
            }
        });

    }

    @Override
    public void update(Observable o, Object arg) {
        JSONObject jsonObject = (JSONObject) arg;
        String type = jsonObject.getString("type");
        if ("wx_pay_success".equals(type)) {
            wxPaySuccess();
        }
    }
    /**
     * Reads wxPayObject, so it works only after a method-1 pay stored that response.
     */
    private void wxPaySuccess(){
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("out_trade_no",wxPayObject.getString("out_trade_no"));
        HttpHelper.postNoProcess((MilanixActivity)context, HttpUrls.WEXIN_RESULT,params, new HttpHelper.Ok() {
            @Override
            public void success(String response) {
                LogUtil.i("微信支付成功");
                dismiss();
                callBack.callBack();
            }

            @Override
            public void complete(String response) {

            }
        });
    }

    /**
     * Holds a row's name, icon and selection mark; row taps go to the listener set in onBindData.
     */
    private class ViewHolder extends BaseViewHolder{
        private TextView name;
        private ImageView icon;
        private ImageView select;

        public ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            name = itemView.findViewById(R.id.name);
            select = itemView.findViewById(R.id.select);
        }

        @Override
        public void onClick(View v) {

        }

        @Override
        public boolean onLongClick(View v) {
            return false;
        }
    }

    /**
     * The content view fills the screen. An ACTION_UP above linMain's top dismisses the popup; for
     * example, with linMain's top at 800, a tap released at y 300 closes it. The listener returns
     * true, so it consumes every touch on the content view.
     */
    private void isOutSide(){
        contentView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                int top = contentView.findViewById(R.id.linMain).getTop();
                int y = (int) event.getY();

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < top) {
                        dismiss();
                    }
                }
                return true;
            }

        });

    }
}
