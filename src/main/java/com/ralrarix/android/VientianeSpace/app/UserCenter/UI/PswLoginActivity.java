/*
 * Signs the user in with phone number and password. A reply with error_code 0000 has its user_info
 * merged with the common header and the new-user flag, then saved as the login user. The chat
 * client is then opened for that user id, and the screen closes once it connects. Other links open
 * the user agreement or the password reset screen, or close the screen.
 */
package com.ralrarix.android.VientianeSpace.app.UserCenter.UI;

import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.leancloud.chatkit.LCChatKit;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.milanix.android.asukaandroid.MilanixActivity;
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
import com.ralrarix.android.VientianeSpace.app.Setting.UI.ResetPasswordActivity;
import com.ralrarix.android.VientianeSpace.http.HttpHelper;
import com.ralrarix.android.VientianeSpace.http.HttpUrls;
import com.ralrarix.android.VientianeSpace.utils.PreferencesUtil;

/**
 * 用户密码登录
 */
@ContentView(R.layout.activity_login_psw)
public class PswLoginActivity extends MilanixActivity {
    @ViewInject(R.id.tel)
    private EditText tel;
    @ViewInject(R.id.password)
    private EditText password;
    @ViewInject(R.id.tv_user_know)
    private TextView tv_user_know;
    @ViewInject(R.id.login)
    private Button login;

    @Override
    protected void initView() {
        // The toolbar title is blanked, and the agreement text is rendered from HTML held in the
        // string resource.
        getToolBar().setTitle("");
        tv_user_know.setText(Html.fromHtml(getString(R.string.user_know)));
    }

    @Override
    protected void initEvent() {
        tel.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An 11-character number only gives the login button its pressed look. onLogin
                // does not check the length, so shorter numbers are still submitted.
                if (s.length() == 11) {
                    login.setPressed(true);
                } else {
                    login.setPressed(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    protected void oberserMsg(String msg, JSONObject json) {

    }

    @Event(R.id.login)
    private void onLogin(View v) {
        // The phone number is trimmed, but the password is sent exactly as typed, spaces included.
        String mTel = tel.getText().toString().trim();
        if (StringUtils.isEmpty(mTel)) {
            showWarning("请输入手机号码");
            return;
        }
        String psw = password.getText().toString();
        if (StringUtils.isEmpty(psw)) {
            showWarning("请输入密码");
            return;
        }
        showLoging();
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("mobile", mTel);
        params.addBodyParameter("password", psw);
        // The device's installation id is sent alongside the credentials.
        params.addBodyParameter("installation_id", AVInstallation.getCurrentInstallation().getInstallationId());
        HttpHelper.postSpecial(this, HttpUrls.LOGIN_BY_PASSWORD, params, new HttpHelper.Ok() {
            @Override
            public void success(String msg) {
                JSONObject json = JSON.parseObject(msg);
                // Success requires error_code to equal the string 0000. Any other value shows
                // error_message and leaves the saved login untouched.
                if ("0000".equals(json.get("error_code"))) {
                    JSONObject common_header = json.getJSONObject("common_header");
                    JSONObject response_param = json.getJSONObject("response_param");
                    JSONObject user_info = response_param.getJSONObject("user_info");
                    // The saved user_info gains common_header, other_login false and is_new_user,
                    // and it replaces any previously saved login user.
                    user_info.put("common_header", common_header);
                    user_info.put("other_login", false);
                    user_info.put("is_new_user", response_param.getIntValue("is_new_user"));
                    PreferencesUtil.getInstatnce(PswLoginActivity.this).clearLoginUser();
                    PreferencesUtil.getInstatnce(PswLoginActivity.this).saveUser(user_info.toJSONString());
                    onGo(user_info.getString("id"));
                } else {
                    showWarning(json.getString("error_message"));
                }
            }

            @Override
            public void complete(String msg) {
                // Dismisses the loading indicator started before the request.
                dissmisLoging();
            }
        });
    }

    @Event(R.id.tv_user_know)
    private void onRules(View v) {
        Bundle bundle = new Bundle();
        bundle.putString("url", HttpUrls.REGISTER_RULES);
        startActivity(CommRulesActivity.class, "用户协议", bundle);
    }

    @Event(R.id.forget_password)
    private void onForgetPassword(View view) {
        startActivity(ResetPasswordActivity.class, "忘记密码");
    }

    @Event(R.id.back)
    private void onBack(View view) {
        finish();
    }

    /**
     * The screen closes only after the chat client connects. If the connection fails, the user
     * stays here and sees the error, but the login has already been saved.
     */
    private void onGo(String userId) {
        LCChatKit.getInstance().open(userId, new AVIMClientCallback() {
            @Override
            public void done(AVIMClient avimClient, AVIMException e) {
                if (e == null) {//连接成功
                    finish();
                } else {
                    showWarning(e.toString());
                }
            }
        });
    }

}
