/*
 * Sets a new password for the stored user, named by its id rather than a mobile number. After both
 * entries are filled and match, and a stored user exists, user_id and the password pair are
 * posted; a "0000" reply replaces the stored login with the returned user_info plus common_header.
 * The isRegister extra then decides whether every screen is closed and the first-registration
 * screen opened, or only this screen closes.
 */
package com.ralrarix.android.VientianeSpace.app.Setting.UI;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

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
import com.ralrarix.android.VientianeSpace.app.UserCenter.UI.FirstRegisterActivity;
import com.ralrarix.android.VientianeSpace.app.UserCenter.UI.LoginActivity;
import com.ralrarix.android.VientianeSpace.http.HttpHelper;
import com.ralrarix.android.VientianeSpace.http.HttpUrls;
import com.ralrarix.android.VientianeSpace.utils.PreferencesUtil;

@ContentView(R.layout.activity_set_password)
public class SetPasswordActivity extends MilanixActivity {

    @ViewInject(R.id.password)
    private EditText password;
    @ViewInject(R.id.et_repassword)
    private EditText etRepassword;
    /**
     * Read from the "isRegister" extra in initView; false when the screen is opened without one.
     */
    private boolean isRegister;
    @Override
    protected void initView() {
        isRegister = false;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            isRegister = bundle.getBoolean("isRegister", false);
        }
    }

    @Event(R.id.save)
    private void onSave(View view) {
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
        // The stored user is checked only after the inputs pass, so a logged-out user goes to the
        // login screen with the entries discarded.
        JSONObject userInfo = PreferencesUtil.getInstatnce(this).getUser();
        if (userInfo == null) {
            startActivity(LoginActivity.class, "登录");
            return;
        }
        final String userId = userInfo.getString("id");

        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("user_id", userId);
        params.addBodyParameter("password", strPassword);
        params.addBodyParameter("password_confirmation", strRepassword);
        HttpHelper.postSpecial(this, HttpUrls.NO_MOBILE_PASSWORD, params, new HttpHelper.Ok() {
            @Override
            public void success(String result) {
                JSONObject json = JSON.parseObject(result);
                // Only the string "0000" counts as success; any other code shows the server's
                // error_message.
                if ("0000".equals(json.get("error_code"))) {
                    showSuccess("设置成功");
                    JSONObject header = json.getJSONObject("common_header");
                    JSONObject user = json.getJSONObject("response_param").getJSONObject("user_info");
                    user.put("common_header", header);
                    // The stored login is cleared before saving, so the reply's user fully
                    // replaces the old record.
                    PreferencesUtil.getInstatnce(SetPasswordActivity.this).clearLoginUser();
                    PreferencesUtil.getInstatnce(SetPasswordActivity.this).saveUser(user.toJSONString());
                    if (isRegister) {
                        // In the registration flow every screen is closed first, leaving the
                        // first-registration screen alone in the back stack.
                        AppManager.getAppManager().finishAllActivity();
                        startActivity(FirstRegisterActivity.class, "");
                    } else {
                        finish();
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

    @Override
    protected void initEvent() {

    }

    @Override
    protected void oberserMsg(String message, JSONObject info) {

    }
}
