/*
 * Lets a user reset a password by phone: a verification code is requested for an 11-digit number,
 * then the code and a password typed twice are posted to the reset endpoint. When the screen is
 * opened with a non-empty "tel" extra, the number is locked and a successful reset only closes the
 * screen. Otherwise the reply's user_info, with common_header attached, replaces the stored login
 * user and the app restarts at the main screen. The handler and totle_time together keep the code
 * button disabled for about a minute after a send succeeds.
 */
package com.ralrarix.android.VientianeSpace.app.Setting.UI;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.milanix.android.asukaandroid.MilanixActivity;
import com.milanix.android.asukaandroid.comm.AppManager;
import com.milanix.android.asukaandroid.comm.utils.StringUtils;
import com.milanix.android.asukaandroid.http.EGRequestParams;
import com.milanix.android.asukaandroid.view.annotation.ContentView;
import com.milanix.android.asukaandroid.view.annotation.Event;
import com.milanix.android.asukaandroid.view.annotation.ViewInject;
import com.ralrarix.android.VientianeSpace.R;
import com.ralrarix.android.VientianeSpace.app.Main.UI.MainActivity;
import com.ralrarix.android.VientianeSpace.http.HttpHelper;
import com.ralrarix.android.VientianeSpace.http.HttpUrls;
import com.ralrarix.android.VientianeSpace.utils.PreferencesUtil;

@ContentView(R.layout.activity_reset_password)
public class ResetPasswordActivity extends MilanixActivity {

    @ViewInject(R.id.tel)
    private EditText tel;
    @ViewInject(R.id.code)
    private EditText code;
    @ViewInject(R.id.password)
    private EditText password;
    @ViewInject(R.id.et_repassword)
    private EditText etRepassword;
    @ViewInject(R.id.get)
    private TextView get;

    /**
     * Message code for the countdown; onGet sends it once and the handler keeps re-sending it to
     * itself.
     */
    private final int START_TIME = 1;
    /**
     * Seconds still to show on the button, counted down by the handler and put back to 60 when the
     * countdown ends.
     */
    private int totle_time = 60;
    /**
     * True only when initView got a non-empty "tel" extra; onSave then just finishes instead of
     * replacing the stored user.
     */
    private Boolean isBack = false;

    @Override
    protected void initView() {
        // Extras are null when the screen is started without a bundle, so the field stays editable
        // and isBack stays false.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String tel = extras.getString("tel");
            if (!StringUtils.isEmpty(tel)) {
                isBack = true;
                this.tel.setText(tel);
                // The passed-in number cannot be changed, so both the code request and the reset
                // use it.
                this.tel.setEnabled(false);
            }
        }
    }

    // Counts down the "get code" button once per second until it can be pressed again
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == START_TIME) {
                // Trace from 60: the first tick shows "60s" and leaves 59; the tick that shows
                // "2s" leaves 1; the next tick, one second later, takes the else branch, so the
                // button comes back about 59 seconds after the send.
                if (totle_time > 1) {
                    get.setText(totle_time + "s");
                    totle_time--;
                    get.setTextColor(Color.parseColor("#999999"));
                    get.setEnabled(false);
                    get.setBackgroundResource(R.drawable.gray_stroke_rect_bg);
                    // Schedules the next tick; the countdown keeps itself running this way until
                    // totle_time reaches 1.
                    handler.sendEmptyMessageDelayed(START_TIME, 1000);
                } else {
                    // Reset before re-enabling so the next successful send starts again from 60.
                    totle_time = 60;
                    get.setText("获取");
                    get.setTextColor(Color.parseColor("#f2992f"));
                    get.setBackgroundResource(R.drawable.red_stroke_rect_bg);
                    get.setEnabled(true);
                }
            }
        }
    };

    @Event(R.id.get)
    private void onGet(View view) {
        String strTel = tel.getText().toString().trim();
        if (StringUtils.isEmpty(strTel)) {
            showWarning("请输入手机号码");
            return;
        }
        // Only the length is checked, so any 11 characters pass.
        if (strTel.length() != 11) {
            showWarning("手机号码必须是11位");
            return;
        }

        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("mobile", strTel);
        HttpHelper.post(this, HttpUrls.YZM, params, new HttpHelper.Ok() {
            @Override
            public void success(String result) {
                // The countdown starts only after the server accepts the request, so a failed send
                // leaves the button usable.
                // A second reply drops the pending tick, so only one countdown runs.
                handler.removeMessages(START_TIME);
                handler.sendEmptyMessage(START_TIME);
            }

            @Override
            public void complete(String result) {

            }
        });

    }


    @Event(R.id.save)
    private void onSave(View view) {
        String strTel = tel.getText().toString().trim();
        if (StringUtils.isEmpty(strTel)) {
            showWarning("请输入手机号码");
            return;
        }
        if (strTel.length() != 11) {
            showWarning("手机号码必须是11位");
            return;
        }

        String strCode = code.getText().toString().trim();
        if (StringUtils.isEmpty(strCode)) {
            showWarning("请输入验证码");
            return;
        }

        String strPassword = password.getText().toString().trim();
        if (StringUtils.isEmpty(strPassword)) {
            showWarning("请输入密码");
            return;
        }

        String strRepassword = etRepassword.getText().toString().trim();
        if (StringUtils.isEmpty(strRepassword)) {
            showWarning("请输入确认密码");
            return;
        }

        if (!TextUtils.equals(strPassword, strRepassword)) {
            showWarning("两次输入的密码不一致");
            return;
        }


        // The confirmation is sent too, although the two values were just compared equal.
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("mobile", strTel);
        params.addBodyParameter("verify_code", strCode);
        params.addBodyParameter("password", strPassword);
        params.addBodyParameter("password_confirmation", strRepassword);
        HttpHelper.postSpecial(this, HttpUrls.RESET_PASSWORD, params, new HttpHelper.Ok() {
            @Override
            public void success(String result) {
                JSONObject json = JSON.parseObject(result);
                // Only an error_code equal to the string "0000" counts as success; any other value
                // shows the server's error_message.
                if ("0000".equals(json.get("error_code"))) {
                    showSuccess("修改成功");
                    if (isBack) {
                        finish();
                    } else {
                        JSONObject header = json.getJSONObject("common_header");
                        // A success reply must carry response_param.user_info; that object, with
                        // common_header added, becomes the stored user.
                        JSONObject user = json.getJSONObject("response_param").getJSONObject("user_info");
                        user.put("common_header", header);
                        PreferencesUtil.getInstatnce(ResetPasswordActivity.this);
                        PreferencesUtil.getInstatnce(ResetPasswordActivity.this).clearLoginUser();
                        PreferencesUtil.getInstatnce(ResetPasswordActivity.this).saveUser(user.toJSONString());
                        // All activities are closed before the main screen starts, so it is the
                        // only screen left in the back stack.
                        AppManager.getAppManager().finishAllActivity();
                        startActivity(MainActivity.class, "首页");
                    }
                } else {
                    showWarning(json.getString("error_message"));
                }
            }

            @Override
            public void complete(String result) {

            }
        });
    }

    /**
     * Messages passed to this hook are ignored here.
     */
    @Override
    protected void oberserMsg(String message, JSONObject info) {

    }

    @Override
    protected void initEvent() {

    }


}
