/*
 * Signs a user in either with a phone number and SMS verification code or through QQ, WeChat or
 * Weibo authorization via the Umeng share API. Each path posts to the server and, when error_code
 * is "0000", replaces the stored user with the returned user_info plus common_header, is_new_user
 * and other_login, then calls onGo. onGo opens the chat-kit client under the user id and picks the
 * next screen. The status field records which platform button started authorization, so the shared
 * authListener builds the matching request. A Handler with totle_time as shared state drives the
 * resend countdown on the get-code button.
 */
package com.ralrarix.android.VientianeSpace.app.UserCenter.UI;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.milanix.android.asukaandroid.comm.utils.ToastUtil;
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
import com.ralrarix.android.VientianeSpace.app.Setting.UI.SetPasswordActivity;
import com.ralrarix.android.VientianeSpace.http.HttpHelper;
import com.ralrarix.android.VientianeSpace.http.HttpUrls;
import com.ralrarix.android.VientianeSpace.utils.PreferencesUtil;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

@ContentView(R.layout.activity_login)
public class LoginActivity extends MilanixActivity {

    /**
     * Passed to onGo to tell a code login from a third-party one, which decides whether a new user
     * goes to set a password or to bind a phone.
     */
    private static final int LOGIN_TYLE_CODE = 0;
    private static final int LOGIN_TYLE_OTHER = 1;

    /**
     * Message what-code for the countdown Handler; it handles only messages carrying this value.
     */
    private final int START_TIME = 1;
    /**
     * Seconds left on the resend countdown; each tick decrements it, and it is reset to 60 when
     * the countdown ends so the next request starts fresh.
     */
    private int totle_time = 60;

    @ViewInject(R.id.tel)
    private EditText tel;

    @ViewInject(R.id.code)
    private EditText code;

    @ViewInject(R.id.get_code)
    private TextView get_code;

    @ViewInject(R.id.login)
    private Button login;

    @ViewInject(R.id.tv_user_know)
    private TextView tv_user_know;

    @Override
    protected void initView() {
        getToolBar().setTitle("");
        // Html.fromHtml renders the markup in the user_know string resource, so its tags are not
        // shown as literal text.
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
                // Only the button's look follows the length: it appears pressed while the field
                // holds exactly 11 characters, matching the check in onGetCode, but onLogin itself
                // checks only for emptiness.
                login.setPressed(s.length() == 11);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Event(R.id.get_code)
    private void onGetCode(View view) {
        // Trimmed first, so surrounding spaces neither count toward the 11 characters nor reach
        // the server.
        String my_tel = tel.getText().toString().trim();
        if (StringUtils.isEmpty(my_tel)) {
            showWarning("请输入手机号码");
            return;
        }

        // Only the length is checked; e.g. a 10-character entry is rejected here, while any 11
        // characters are sent as typed.
        if (my_tel.length() != 11) {
            showWarning("手机号码必须是11位");
            return;
        }

        EGRequestParams egRequestParams = new EGRequestParams();
        egRequestParams.addBodyParameter("mobile", my_tel);
        HttpHelper.post(this, HttpUrls.YZM, egRequestParams, new HttpHelper.Ok() {
            @Override
            public void success(String result) {
                // The countdown starts only after the server accepts the request, so a failed send
                // leaves the button enabled for a retry.
                // A second reply drops the pending tick, so only one countdown runs.
                handler.removeMessages(START_TIME);
                handler.sendEmptyMessage(START_TIME);
            }

            // No loading dialog is shown for this request, so there is nothing to dismiss here.
            @Override
            public void complete(String json) {

            }
        });
    }

    /**
     * Which platform started authorization: 1 for QQ, 2 for WeChat, 3 for Weibo, and 0 before any
     * button is pressed. It is set before getPlatformInfo so authListener.onComplete reads the
     * matching value.
     */
    private int status;

    @Event(R.id.login)
    private void onLogin(View view) {
        String my_tel = tel.getText().toString().trim();
        if (StringUtils.isEmpty(my_tel)) {
            showWarning("请输入手机号码");
            return;
        }

        String my_code = code.getText().toString().trim();
        if (StringUtils.isEmpty(my_code)) {
            showWarning("请输入验证码");
            return;
        }
        // The loading dialog shown here is dismissed by the complete callback below.
        showLoging();
        EGRequestParams egRequestParams = new EGRequestParams();
        egRequestParams.addBodyParameter("mobile", my_tel);
        egRequestParams.addBodyParameter("verify_code", my_code);
        // Sends this device's AVInstallation id along with the mobile number and code.
        egRequestParams.addBodyParameter("installation_id", AVInstallation.getCurrentInstallation().getInstallationId());

        HttpHelper.postSpecial(this, HttpUrls.LOGIN_BY_CODE, egRequestParams, new HttpHelper.Ok() {
            @Override
            public void success(String result) {
                JSONObject jsonObject = JSON.parseObject(result);
                // error_code is compared as a string, so a numeric value or a missing field takes
                // the else branch and shows error_message.
                if ("0000".equals(jsonObject.get("error_code"))) {
                    JSONObject header = jsonObject.getJSONObject("common_header");
                    JSONObject body = jsonObject.getJSONObject("response_param");
                    JSONObject user_info = body.getJSONObject("user_info");
                    // Nesting common_header inside user_info lets the single saved JSON carry
                    // both.
                    user_info.put("common_header", header);

                    //是否第三方登陆
                    user_info.put("other_login", false);

                    // Clearing before saving replaces the stored user as a whole rather than
                    // merging with a previous login.
                    PreferencesUtil.getInstatnce(LoginActivity.this).clearLoginUser();
                    PreferencesUtil.getInstatnce(LoginActivity.this).saveUser(user_info.toJSONString());
                    // is_new_user comes from response_param, and getIntValue yields 0 when it is
                    // absent, which onGo treats as an existing user. In this path it is put into
                    // user_info after saveUser, so the stored JSON lacks it; the third-party paths
                    // put it in before saving.
                    int is_new_user = body.getIntValue("is_new_user");
                    user_info.put("is_new_user", is_new_user);
                    onGo(user_info.getString("id"), is_new_user, LOGIN_TYLE_CODE);

                } else {
                    showWarning(jsonObject.getString("error_message"));
                }
            }

            @Override
            public void complete(String json) {
                dissmisLoging();
            }
        });
    }

    /**
     * Finishing after starting the password login screen takes this screen off the back stack.
     */
    @Event(R.id.code_login)
    private void onCodeLogin(View view) {
        startActivity(PswLoginActivity.class, "账号密码登录");
        finish();
    }

    @Event(R.id.tv_forget_password)
    private void onForgetPassword(View view) {
        startActivity(ResetPasswordActivity.class, "忘记密码");
    }

    /**
     * QQ login requires the QQ app, detected by package name, before status is set.
     */
    @Event(R.id.qq_login)
    private void onQQLogin(View view) {
        if (!isInstallPackage("com.tencent.mobileqq")) {
            ToastUtil.showToast(this, "您未安装QQ，请选择其他登录方式");
            return;
        }
        status = 1;
        needAuth();
        UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.QQ, authListener);
    }

    /**
     * Applied before every getPlatformInfo call, so fetching the profile also goes through the
     * platform's authorization step.
     */
    private void needAuth() {
        UMShareConfig config = new UMShareConfig();
        config.isNeedAuthOnGetUserInfo(true);
        UMShareAPI.get(this).setShareConfig(config);
    }

    @Event(R.id.weixin_login)
    private void onWeixinLogin(View view) {
        if (!isInstallPackage("com.tencent.mm")) {
            ToastUtil.showToast(this, "您未安装微信，请选择其他登录方式");
            return;
        }
        status = 2;
        needAuth();
        UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.WEIXIN, authListener);
    }

    /**
     * Unlike QQ and WeChat, Weibo has no install check; authorization is started straight away.
     */
    @Event(R.id.wb_login)
    private void onWeiBoLogin(View view) {
        status = 3;
        needAuth();
        UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.SINA, authListener);
    }

    @Event(R.id.tv_user_rule)
    private void onRules(View v) {
        Bundle bundle = new Bundle();
        bundle.putString("url", HttpUrls.REGISTER_RULES);
        startActivity(CommRulesActivity.class, "用户协议", bundle);
    }


    /**
     * Each START_TIME message either shows the remaining seconds, greys and disables the button
     * and schedules the next tick 1000 ms later, or restores the button and resets the count.
     * Starting from 60 the label runs 60s, 59s and so on down to 2s, 59 ticks in all, and the tick
     * that finds totle_time at 1 re-enables the button.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == START_TIME) {
                // Strictly greater than 1, so "2s" is the last number shown before the label
                // returns.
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

    /**
     * Hook required by the base activity; this screen reacts to no such message.
     */
    @Override
    protected void oberserMsg(String loginFinish, JSONObject json) {

    }

    /**
     * 判断目标应用是否安装在手机上
     *
     * @param packageName 应用包名
     */
    public boolean isInstallPackage(String packageName) {
        // Asked of the package manager: other apps' data directories are hidden from this app.
        try {
            // getPackageInfo throws NameNotFoundException for an absent package, so reaching the
            // next line means it is installed.
            getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * One listener serves all three platforms: onStart shows the loading dialog, and onComplete,
     * onError and onCancel each dismiss it.
     */
    private UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            showLoging();
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            dissmisLoging();
            // The profile keys differ per platform; e.g. the avatar comes from "profile_image_url"
            // for QQ, "iconurl" for WeChat and "avatar_large" for Weibo. A key absent from the map
            // arrives as null.
            switch (status) {
                case 1:
                    //qq登录
                    QQLogin(data.get("uid"), data.get("openid"), data.get("access_token"), data.get("gender"),
                            data.get("profile_image_url"), data.get("province"), data.get("city"), data.get("screen_name"));
                    break;

                case 2:
                    //微信登录
                    wxLogin(data.get("openid"), data.get("unionid"), data.get("access_token"), data.get("refresh_token"),
                            data.get("gender"), data.get("iconurl"), data.get("province"), data.get("city"), data.get("name"));

                    break;

                case 3:
                    //微博登录
                    wbLogin(data.get("uid"), data.get("accessToken"), data.get("refreshToken"),
                            data.get("gender"), data.get("avatar_large"), data.get("province"), data.get("city"));
                    break;
                // Reached when status is still 0, in which case no login request is sent.
                default:
                    break;
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            ToastUtil.showToast(LoginActivity.this, "授权失败");
            dissmisLoging();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            ToastUtil.showToast(LoginActivity.this, "已取消授权");
            dissmisLoging();
        }
    };

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The outgoing state bundle is also handed to the Umeng API after the base class has
        // written its own state.
        UMShareAPI.get(this).onSaveInstanceState(outState);
    }

    /**
     * Builds the server request from the QQ profile fields collected in authListener.
     */
    private void QQLogin(String uid, String openid, String access_token, String gender, String profile_image_url, String province, String city, String screen_name) {
        EGRequestParams requestParams = new EGRequestParams();
        requestParams.addBodyParameter("QQ_uid", uid);
        requestParams.addBodyParameter("openId", openid);
        requestParams.addBodyParameter("access_token", access_token);
        requestParams.addBodyParameter("installation_id", AVInstallation.getCurrentInstallation().getInstallationId());
        // Gender maps "男" to "1" and every other value, null included, to "0"; the WeChat and
        // Weibo requests use the same rule.
        if ("男".equals(gender)) {
            requestParams.addBodyParameter("sex", "1");
        } else {
            requestParams.addBodyParameter("sex", "0");
        }

        requestParams.addBodyParameter("avatar", profile_image_url);
        requestParams.addBodyParameter("province", province);
        requestParams.addBodyParameter("city", city);
        //去掉空格
        requestParams.addBodyParameter("name", screen_name.replace(" ", ""));

        HttpHelper.postSpecial(this, HttpUrls.QQ_LOGIN, requestParams, new HttpHelper.Ok() {
            @Override
            public void success(String result) {
                JSONObject jsonObject = JSON.parseObject(result);
                // Same handling as the code login except that other_login is true and is_new_user
                // is stored in the saved JSON.
                if ("0000".equals(jsonObject.get("error_code"))) {
                    JSONObject header = jsonObject.getJSONObject("common_header");
                    JSONObject body = jsonObject.getJSONObject("response_param");
                    JSONObject user_info = body.getJSONObject("user_info");

                    int is_new_user = body.getIntValue("is_new_user");
                    user_info.put("is_new_user", is_new_user);
                    user_info.put("common_header", header);
                    user_info.put("other_login", true);

                    PreferencesUtil.getInstatnce(LoginActivity.this).clearLoginUser();
                    PreferencesUtil.getInstatnce(LoginActivity.this).saveUser(user_info.toJSONString());
                    //绑定手机号
                    Boolean isBindPhone = !StringUtils.isEmpty(user_info.getString("mobile")) ? true : false;

                    onGo(user_info.getString("id"), is_new_user, LOGIN_TYLE_OTHER);
                    // The platform name from SHARE_MEDIA.toString is stored alongside the user
                    // record.
                    savePlatform(SHARE_MEDIA.QQ.toString());
                } else {
                    showWarning(jsonObject.getString("error_message"));
                }
            }

            // Nothing to dismiss here: authListener.onComplete already closed the loading dialog
            // before this request began.
            @Override
            public void complete(String json) {

            }
        });
    }

    /**
     * Persists which third-party platform was used for this sign-in.
     */
    private void savePlatform(String platform) {
        PreferencesUtil.getInstatnce(this).savePlatform(platform);
    }

    /**
     * WeChat sends both openId and unionId plus the access and refresh tokens; the display name
     * goes under "nickname" here, where QQ uses "name".
     */
    private void wxLogin(String openid, String unionid, String access_token, String refresh_token, String gender,
                         String profile_image_url, String province, String city, String screen_name) {

        EGRequestParams requestParams = new EGRequestParams();
        requestParams.addBodyParameter("openId", openid);
        requestParams.addBodyParameter("unionId", unionid);
        requestParams.addBodyParameter("access_token", access_token);
        requestParams.addBodyParameter("refresh_token", refresh_token);
        requestParams.addBodyParameter("installation_id", AVInstallation.getCurrentInstallation().getInstallationId());
        if ("男".equals(gender)) {
            requestParams.addBodyParameter("sex", "1");
        } else {
            requestParams.addBodyParameter("sex", "0");
        }

        requestParams.addBodyParameter("avatar", profile_image_url);
        requestParams.addBodyParameter("province", province);
        requestParams.addBodyParameter("city", city);
        //去掉空格
        requestParams.addBodyParameter("nickname", screen_name.replace(" ", ""));

        HttpHelper.postSpecial(this, HttpUrls.WX_LOGIN, requestParams, new HttpHelper.Ok() {
            @Override
            public void success(String result) {
                JSONObject jsonObject = JSON.parseObject(result);
                if ("0000".equals(jsonObject.get("error_code"))) {
                    JSONObject header = jsonObject.getJSONObject("common_header");
                    JSONObject body = jsonObject.getJSONObject("response_param");
                    JSONObject user_info = body.getJSONObject("user_info");

                    int is_new_user = body.getIntValue("is_new_user");
                    user_info.put("is_new_user", is_new_user);
                    user_info.put("common_header", header);
                    user_info.put("other_login", true);

                    PreferencesUtil.getInstatnce(LoginActivity.this).clearLoginUser();
                    PreferencesUtil.getInstatnce(LoginActivity.this).saveUser(user_info.toJSONString());
                    //绑定手机号
                    Boolean isBindPhone = !StringUtils.isEmpty(user_info.getString("mobile")) ? true : false;

                    onGo(user_info.getString("id"), is_new_user, LOGIN_TYLE_OTHER);
                    savePlatform(SHARE_MEDIA.WEIXIN.toString());
                } else {
                    showWarning(jsonObject.getString("error_message"));
                }
            }

            @Override
            public void complete(String json) {

            }
        });
    }

    /**
     * Weibo fields use a weibo_ prefix, and no display name is sent.
     */
    private void wbLogin(String uid, String access_token, String refresh_token,
                         String gender, String avatar_large, String province, String city) {
        EGRequestParams requestParams = new EGRequestParams();
        requestParams.addBodyParameter("weibo_uid", uid);
        requestParams.addBodyParameter("weibo_access_token", access_token);
        requestParams.addBodyParameter("weibo_refresh_token", refresh_token);

        requestParams.addBodyParameter("installation_id", AVInstallation.getCurrentInstallation().getInstallationId());
        if ("男".equals(gender)) {
            requestParams.addBodyParameter("sex", "1");
        } else {
            requestParams.addBodyParameter("sex", "0");
        }
        requestParams.addBodyParameter("avatar", avatar_large);
        requestParams.addBodyParameter("province", province);
        requestParams.addBodyParameter("city", city);


        HttpHelper.postSpecial(this, HttpUrls.WEIBO_LOGIN, requestParams, new HttpHelper.Ok() {
            @Override
            public void success(String result) {
                JSONObject jsonObject = JSON.parseObject(result);
                if ("0000".equals(jsonObject.get("error_code"))) {
                    JSONObject header = jsonObject.getJSONObject("common_header");
                    JSONObject body = jsonObject.getJSONObject("response_param");
                    JSONObject user_info = body.getJSONObject("user_info");

                    int is_new_user = body.getIntValue("is_new_user");
                    user_info.put("is_new_user", is_new_user);
                    user_info.put("common_header", header);
                    user_info.put("other_login", true);

                    PreferencesUtil.getInstatnce(LoginActivity.this).clearLoginUser();
                    PreferencesUtil.getInstatnce(LoginActivity.this).saveUser(user_info.toJSONString());
                    //绑定手机号
                    Boolean isBindPhone = !StringUtils.isEmpty(user_info.getString("mobile")) ? true : false;
                    onGo(user_info.getString("id"), is_new_user, LOGIN_TYLE_OTHER);
                    savePlatform(SHARE_MEDIA.SINA.toString());
                } else {
                    showWarning(jsonObject.getString("error_message"));
                }
            }

            @Override
            public void complete(String json) {

            }
        });
    }

    /**
     * Navigation waits for the chat-kit client to open under userId. A new user (is_new_user 1)
     * from a code login goes to SetPasswordActivity, and one from a third-party login goes to
     * BindPhoneActivity, both with isRegister true; neither branch finishes this screen. An
     * existing user finishes it. E.g. a code login returning is_new_user 1 ends up on the
     * set-password screen.
     */
    private void onGo(String userId, int is_new_user, int loginTyle) {
        LCChatKit.getInstance().open(userId, new AVIMClientCallback() {
            @Override
            public void done(AVIMClient avimClient, AVIMException e) {
                if (e == null) {
                    if (is_new_user == 1) {

                        if (loginTyle == LOGIN_TYLE_CODE) {
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("isRegister", true);
                            startActivity(SetPasswordActivity.class, "设置密码", bundle);
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("isRegister", true);
                            startActivity(BindPhoneActivity.class, "绑定手机号", bundle);
                        }
                    } else {
                        finish();
                    }
                } else {
                    // Even if opening the chat client fails, the screen closes; the user record
                    // was already saved before onGo was called.
                    finish();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding the result to the Umeng API lets it hand the authorization outcome to
        // authListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
