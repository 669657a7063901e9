/*
 * Logs in with a phone number and an SMS code. onGetCode checks the number, requests a code and
 * runs the same 60-second button countdown through handler messages. onLogin posts the phone, the
 * code and the push installation id, then reads the response envelope itself. On error_code "0000"
 * it merges the header into user_info, replaces the stored user and calls onGo. onGo opens the
 * chat client under the user id, and only when that succeeds does it finish all activities and
 * open either the first-register screen or the main screen.
 */
package com.ralrarix.android.VientianeSpace.app.UserCenter.UI;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.leancloud.chatkit.LCChatKit;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.milanix.android.asukaandroid.MilanixActivity;
import com.milanix.android.asukaandroid.comm.AppManager;
import com.milanix.android.asukaandroid.comm.utils.StringUtils;
import com.milanix.android.asukaandroid.http.EGRequestParams;
import com.milanix.android.asukaandroid.view.annotation.ContentView;
import com.milanix.android.asukaandroid.view.annotation.Event;
import com.milanix.android.asukaandroid.view.annotation.ViewInject;
import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.ralrarix.android.VientianeSpace.R;
import com.ralrarix.android.VientianeSpace.app.Main.UI.MainActivity;
import com.ralrarix.android.VientianeSpace.http.HttpHelper;
import com.ralrarix.android.VientianeSpace.http.HttpUrls;
import com.ralrarix.android.VientianeSpace.utils.PreferencesUtil;

@ContentView(R.layout.activity_code_login)
public class CodeLoginActivity extends MilanixActivity {
    @ViewInject(R.id.tel)
    private EditText tel;
    @ViewInject(R.id.code)
    private EditText code;
    @ViewInject(R.id.get_code)
    private TextView get_code;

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
                // A second reply drops the pending tick, so only one countdown runs.
                handler.removeMessages(START_TIME);
                handler.sendEmptyMessage(START_TIME);
            }

            @Override
            public void complete(String val_str) {

            }
        });
    }

    @Event(R.id.login)
    private void onLogin(View view) {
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
        // Sends the current AVInstallation id together with the login credentials.
        params.addBodyParameter("installation_id", AVInstallation.getCurrentInstallation().getInstallationId());

        // With postSpecial, the success callback gets the whole response body and checks
        // error_code itself, as the code below does.
        HttpHelper.postSpecial(this, HttpUrls.LOGIN_BY_CODE, params, new HttpHelper.Ok() {
            @Override
            public void success(String response) {
                JSONObject val = JSON.parseObject(response);
                Object errorCode = val.get("error_code");
                // Calling equals on the literal compares against the raw object, so only the
                // string "0000" matches. A numeric 0 or a missing key goes to the else branch and
                // shows error_message.
                if ("0000".equals(errorCode)) {
                    JSONObject object_header = val.getJSONObject("common_header");
                    JSONObject object_result = val.getJSONObject("response_param");
                    JSONObject object_info = object_result.getJSONObject("user_info");
                    // The header and other_login are stored inside the user object, so the single
                    // saved JSON carries both.
                    object_info.put("common_header", object_header);
                    object_info.put("other_login", false);
                    // The previous login is cleared before the new user is saved.
                    PreferencesUtil
                            .getInstatnce(CodeLoginActivity.this)
                            .clearLoginUser();
                    PreferencesUtil
                            .getInstatnce(CodeLoginActivity.this)
                            .saveUser(object_info.toJSONString());

                    // getIntValue reads a missing key as 0, which sends the user down the
                    // existing-user path.
                    int is_new_user = object_result.getIntValue("is_new_user");
                    // This is added after saveUser, so the stored JSON does not include
                    // is_new_user. It exists only in this in-memory object.
                    object_info.put("is_new_user", is_new_user);
                    onGo(object_info.getString("id"), is_new_user);
                } else {
                    showWarning(val.getString("error_message"));
                }
            }

            @Override
            public void complete(String val_str) {

            }
        });
    }

    /**
     * account is the user id from user_info. Navigation waits for the chat client to open; if it
     * fails, the error is shown and the user stays here, although the login has already been
     * saved.
     */
    private void onGo(String account, int is_new_user) {
        LCChatKit.getInstance().open(account, new AVIMClientCallback() {
            @Override
            public void done(AVIMClient client, AVIMException e) {
                if (e == null) {
                    // Finishes every tracked activity, including the login screens, before the
                    // next screen starts, so Back does not lead back to login.
                    AppManager.getAppManager().finishAllActivity();

                    // 1 opens FirstRegisterActivity with go_home set to true. Any other value
                    // opens the main screen.
                    if (is_new_user == 1) {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("go_home", true);
                        CodeLoginActivity.this.startActivity(FirstRegisterActivity.class, bundle);
                    } else {
                        CodeLoginActivity.this.startActivity(MainActivity.class, "首页");
                    }
                } else {
                    showWarning(e.toString());
                }
            }
        });
    }

    /**
     * The what-code of a countdown tick, and the only message the handler acts on.
     */
    private final int START_TIME = 1;
    /**
     * Seconds left on the countdown. It goes back to 60 when the countdown finishes.
     */
    private int totle_time = 60;


    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == START_TIME) {
                // Same countdown as binding: the button shows 60s down to 2s, one tick per second,
                // and the tick that finds 1 re-enables it and resets the count.
                if (totle_time > 1) {
                    get_code.setText(totle_time + "s");
                    totle_time--;
                    get_code.setTextColor(Color.parseColor("#999999"));
                    get_code.setEnabled(false);
                    get_code.setBackgroundResource(R.drawable.gray_stroke_rect_bg);
                    handler.sendEmptyMessageDelayed(START_TIME, 1000);
                } else {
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

    }

    @Override
    protected void oberserMsg(String msgStr, JSONObject msgObject) {

    }
}
