/*
 * Binds a phone number to the account using an SMS code, then moves on to password setup.
 * onGetCode requires 11 characters, requests a code and, once the server replies, starts a
 * 60-second countdown on the button through handler messages that re-post themselves. onBind sends
 * the phone and code; on success it opens SetPasswordActivity, passing isRegister on, and
 * finishes. isRegister, taken from the extras, also decides whether Back opens the main screen
 * first.
 */
package com.ralrarix.android.VientianeSpace.app.UserCenter.UI;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.milanix.android.asukaandroid.MilanixActivity;
import com.milanix.android.asukaandroid.comm.utils.StringUtils;
import com.milanix.android.asukaandroid.http.EGRequestParams;
import com.milanix.android.asukaandroid.view.annotation.ContentView;
import com.milanix.android.asukaandroid.view.annotation.Event;
import com.milanix.android.asukaandroid.view.annotation.ViewInject;
import com.ralrarix.android.VientianeSpace.R;
import com.ralrarix.android.VientianeSpace.app.Main.UI.MainActivity;
import com.ralrarix.android.VientianeSpace.app.Setting.UI.SetPasswordActivity;
import com.ralrarix.android.VientianeSpace.http.HttpHelper;
import com.ralrarix.android.VientianeSpace.http.HttpUrls;

@ContentView(R.layout.activity_bind_phone)
public class BindPhoneActivity extends MilanixActivity {
    @ViewInject(R.id.tel)
    private EditText tel;
    @ViewInject(R.id.code)
    private EditText code;
    @ViewInject(R.id.get_code)
    private TextView get_code;
    /**
     * A boxed Boolean that initView sets to false before reading the extras, so the unboxing in
     * onKeyDown never meets null.
     */
    private Boolean isRegister;


    @Event(R.id.get_code)
    private void onGetCode(View view) {
        String val_phone = tel.getText().toString().trim();
        if (StringUtils.isEmpty(val_phone)) {
            showWarning("请输入手机号码");
            return;
        } else if (val_phone.length() != 11) {
            showWarning("手机号码必须是11位");
            return;
        }
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("mobile", val_phone);
        HttpHelper.post(this, HttpUrls.YZM, params, new HttpHelper.Ok() {
            @Override
            public void success(String val_str) {
                // The countdown starts only after the server confirms the code was sent.
                // A second reply drops the pending tick, so only one countdown runs.
                handler.removeMessages(START_TIME);
                handler.sendEmptyMessage(START_TIME);
            }

            @Override
            public void complete(String val_str) {

            }
        });
    }


    /**
     * The what-code of a countdown tick, and the only message the handler acts on.
     */
    private final int START_TIME = 1;
    /**
     * Seconds left on the countdown. It drops by one per tick and goes back to 60 when the
     * countdown ends, so the next request starts fresh.
     */
    private int totle_time = 60;


    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == START_TIME) {
                // Each tick shows the current value, decrements it and re-posts itself after 1000
                // ms. Example: starting at 60, the button shows 60s down to 2s over 59 ticks, and
                // the tick that finds 1 restores the button instead, so "1s" is never shown.
                if (totle_time > 1) {
                    get_code.setText(totle_time + "s");
                    totle_time--;
                    get_code.setTextColor(Color.parseColor("#999999"));
                    // Disabling the button blocks new code requests while the countdown runs.
                    get_code.setEnabled(false);
                    get_code.setBackgroundResource(R.drawable.gray_stroke_rect_bg);
                    handler.sendEmptyMessageDelayed(START_TIME, 1000);
                } else {
                    // The reset runs before re-enabling the button, so a click right after the
                    // countdown ends starts again from 60.
                    totle_time = 60;
                    get_code.setText("获取");
                    get_code.setTextColor(Color.parseColor("#f2992f"));
                    get_code.setBackgroundResource(R.drawable.red_stroke_rect_bg);
                    get_code.setEnabled(true);

                }
            }
        }
    };

    @Override
    protected void initEvent() {

    }

    @Override
    protected void initView() {
        isRegister = false;
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            // Defaults to false when the key is absent, which matches the value set just above.
            isRegister = bundle.getBoolean("isRegister", false);
        }
    }

    @Override
    protected void oberserMsg(String msgStr, JSONObject msgObject) {

    }

    @Event(R.id.bind)
    private void onBind(View view) {
        String val_phone = tel.getText().toString().trim();
        if (StringUtils.isEmpty(val_phone)) {
            showWarning("请输入手机号码");
            return;
        }
        String val_code = code.getText().toString().trim();
        if (StringUtils.isEmpty(val_code)) {
            showWarning("请输入验证码");
            return;
        }
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("mobile", val_phone);
        params.addBodyParameter("verify_code", val_code);
        HttpHelper.post(this, HttpUrls.BIND_PHONE, params, new HttpHelper.Ok() {
            @Override
            public void success(String val_str) {
                Bundle bundle = new Bundle();
                // Passes isRegister on so the password screen receives the same value this screen
                // was started with.
                bundle.putBoolean("isRegister", isRegister);
                BindPhoneActivity.this.startActivity(SetPasswordActivity.class, "设置密码", bundle);
                // Finishing means Back on the password screen does not return here.
                finish();
            }

            @Override
            public void complete(String val_str) {

            }
        });
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles Back on key-down: in the registration flow it opens the main screen first, then
        // always closes this screen and consumes the key, so super is not called for Back.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (isRegister) {
                startActivity(MainActivity.class, "首页");
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
