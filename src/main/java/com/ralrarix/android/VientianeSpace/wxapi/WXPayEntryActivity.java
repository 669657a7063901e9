/*
 * Receives WeChat payment results and passes success on to the rest of the app. onCreate registers
 * the activity as an observer of the shared RefreshSender. For pay responses, onResp sends a JSON
 * message typed "wx_pay_success" through RefreshSender and posts a PayResultBean marked "wechat"
 * on RxBus, then finishes.
 */
package com.ralrarix.android.VientianeSpace.wxapi;

import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.milanix.android.asukaandroid.comm.RefreshSender;
import com.milanix.android.asukaandroid.comm.utils.LogUtil;
import com.milanix.android.asukaandroid.rxbus.RxBus;
import com.ralrarix.android.VientianeSpace.Entity.PayResultBean;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.umeng.socialize.weixin.view.WXCallbackActivity;

import java.util.Observable;
import java.util.Observer;

public class WXPayEntryActivity extends WXCallbackActivity implements IWXAPIEventHandler, Observer
{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers after super.onCreate so that update can receive RefreshSender messages.
        RefreshSender.getInstances().addObserver(this);
    }

    @Override
    public void onResp(BaseResp baseResp) {
        LogUtil.i("WXPayEntryActivity==" + baseResp.transaction);
        final String WX_PAY_ACTION = "wx_pay_success";
        // Other response types are ignored and leave the activity open.
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // Only errCode 0 counts as success; any other code is logged without notifying anyone.
            if (baseResp.errCode == 0) {
                //发送全局广播
                JSONObject object = new JSONObject();
                object.put("type", WX_PAY_ACTION);
                RefreshSender.getInstances().sendMessage(object.toJSONString());

                PayResultBean payResultBean = new PayResultBean();
                payResultBean.payWay = "wechat";
                RxBus.getDefault().post(payResultBean);
                LogUtil.i("支付成功");

            } else {
                LogUtil.i("支付失败");
            }
            // Closes the callback screen whether payment succeeded or failed.
            finish();
        }

    }

    @Override
    public void update(Observable observable, Object o)
    {

    }
}
