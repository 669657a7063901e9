/*
 * Binds or unbinds an Alipay account for the current user, with one button that switches between
 * the two actions. The launching extras give isBind, which sets mIsBinding and the first layout
 * through changeUi. Binding is a chain: fetch an auth string from the server, run AuthTask.authV2
 * on a worker thread, hand the result map to mHandler on the main thread, and if the status checks
 * pass send the auth code to BIND_ZFB. Unbinding is a single post to UNBIND_ZFB. Each success
 * flips mIsBinding and redraws the layout.
 */
package com.ralrarix.android.VientianeSpace.app.UserCenter.UI;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.AuthTask;
import com.milanix.android.asukaandroid.MilanixActivity;
import com.milanix.android.asukaandroid.comm.utils.LogUtil;
import com.milanix.android.asukaandroid.http.EGRequestParams;
import com.milanix.android.asukaandroid.view.annotation.ContentView;
import com.milanix.android.asukaandroid.view.annotation.Event;
import com.milanix.android.asukaandroid.view.annotation.ViewInject;
import com.ralrarix.android.VientianeSpace.R;
import com.ralrarix.android.VientianeSpace.alipay.AuthResult;
import com.ralrarix.android.VientianeSpace.http.HttpHelper;
import com.ralrarix.android.VientianeSpace.http.HttpUrls;

import java.util.Map;

@ContentView(R.layout.activity_ali_pay_binding)
public class AliPayBindingActivity extends MilanixActivity {
    @ViewInject(R.id.alipay_account_opt)
    Button mAlipayOptBtn;
    @ViewInject(R.id.alipay_account_layout)
    ConstraintLayout mAlipayLayout;
    @ViewInject(R.id.unbind_tv)
    TextView mUnbindTv;
    /**
     * Current bound state. It picks the action in onClick and the layout in changeUi. It changes
     * only in success callbacks, so a failed request leaves the button as it was.
     */
    private boolean mIsBinding = false;
    /**
     * Message.what tag that links the worker thread's result message to its branch in
     * handleMessage. Other values fall through to default and are ignored.
     */
    private static final int SDK_AUTH_FLAG = 2;

    @Override
    protected void initEvent() {

    }

    @Override
    protected void initView() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // isBind is an int extra, and any non-zero value counts as bound. Missing extras leave
            // the default of false.
            mIsBinding = extras.getInt("isBind") != 0;
        }

        changeUi(mIsBinding);
    }

    @Override
    protected void oberserMsg(String msgStr, JSONObject msgObject) {

    }

    /**
     * The Handler is created while the activity is constructed on the main thread, so
     * handleMessage runs there and can update views and start the follow-up request.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_AUTH_FLAG: {
                    // The cast holds because bindAlipay is the only sender of SDK_AUTH_FLAG, and
                    // it always puts the Map returned by authV2 in msg.obj.
                    @SuppressWarnings("unchecked")
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();
                    // 判断resultStatus 为“9000”且resultCode为“200”则代表授权成功
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        commitAlipayCode(authResult.getAuthCode());
                    } else {
                        // 其他状态值则为授权失败
                        showWarning("授权失败");

                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Event(R.id.alipay_account_opt)
    private void onClick(View view) {
        // One button serves both actions, and mIsBinding decides which one runs.
        if (mIsBinding) {
            unbindAlipay();
        } else {
            bindAlipay();
        }
    }

    private void bindAlipay() {
        // The request sends no parameters. Its reply must carry ali_auth_str, which is passed to
        // the SDK below.
        HttpHelper.post(this, HttpUrls.GET_ZFB_TOKEN, new EGRequestParams(), new HttpHelper.Ok() {
            @Override
            public void success(String val_str) {
                final JSONObject object = JSON.parseObject(val_str);
                // authV2 blocks, so it runs on a new thread, and its result goes back through
                // mHandler instead of touching views from this thread.
                Runnable authRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // 构造AuthTask 对象
                        AuthTask authTask = new AuthTask(AliPayBindingActivity.this);
                        // 调用授权接口，获取授权结果
                        Map<String, String> result = authTask.authV2(object.getString("ali_auth_str"), true);
                        // String.valueOf turns a missing resultStatus into the text "null" instead
                        // of throwing.
                        LogUtil.e(String.valueOf(result.get("resultStatus")));

                        Message msg = new Message();
                        msg.what = SDK_AUTH_FLAG;
                        msg.obj = result;

                        mHandler.sendMessage(msg);
                    }
                };
                Thread authThread = new Thread(authRunnable);
                authThread.start();
            }

            @Override
            public void complete(String val_str) {

            }
        });
    }

    /**
     * true shows the account layout, hides the unbound notice and labels the button as unbind.
     * false does the reverse.
     */
    private void changeUi(boolean isbind) {
        if (isbind) {
            mAlipayLayout.setVisibility(View.VISIBLE);
            mUnbindTv.setVisibility(View.GONE);
            mAlipayOptBtn.setText(R.string.unbind);
        } else {
            mAlipayLayout.setVisibility(View.GONE);
            mUnbindTv.setVisibility(View.VISIBLE);
            mAlipayOptBtn.setText(R.string.binding);
        }
    }

    private void commitAlipayCode(String code) {
        EGRequestParams params = new EGRequestParams();
        // ali_code carries the auth code taken from the SDK result in handleMessage.
        params.addBodyParameter("ali_code", code);
        HttpHelper.post(this, HttpUrls.BIND_ZFB, params, new HttpHelper.Ok() {
            @Override
            public void success(String val_str) {
                showSuccess("授权成功");
                // The flag is set only after the server accepts the code, and then the UI is
                // redrawn so the next click unbinds.
                mIsBinding = true;
                changeUi(mIsBinding);
            }

            @Override
            public void complete(String val_str) {

            }
        });
    }

    private void unbindAlipay() {
        EGRequestParams params = new EGRequestParams();
        HttpHelper.post(this, HttpUrls.UNBIND_ZFB, params, new HttpHelper.Ok() {
            @Override
            public void success(String val_str) {
                showSuccess("已解绑");
                // Cleared only after the server confirms, so the next click starts the bind chain
                // again.
                mIsBinding = false;
                changeUi(mIsBinding);
            }

            @Override
            public void complete(String val_str) {

            }
        });
    }
}
