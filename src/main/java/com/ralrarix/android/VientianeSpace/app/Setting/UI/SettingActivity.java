/*
 * Settings hub that shows the cache size and app version when opened and sends taps to other
 * screens. Reset password passes the stored mobile as "tel" to ResetPasswordActivity, which then
 * locks the number and only closes itself after success; with no stored user or no mobile, a
 * dialog asks the user to bind a phone first. Clearing the cache needs a confirm tap and then sets
 * the label to the no-cache text. Logout needs a confirm tap, then closes the chat client, clears
 * the stored login and the cached chat users, opens login, revokes any third-party authorization
 * and closes this screen.
 */
package com.ralrarix.android.VientianeSpace.app.Setting.UI;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.leancloud.chatkit.LCChatKit;

import com.alibaba.fastjson.JSONObject;
import com.milanix.android.asukaandroid.MilanixActivity;
import com.milanix.android.asukaandroid.view.annotation.ContentView;
import com.milanix.android.asukaandroid.view.annotation.Event;
import com.milanix.android.asukaandroid.view.annotation.ViewInject;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.ralrarix.android.VientianeSpace.CustomUserProvider;
import com.ralrarix.android.VientianeSpace.R;
import com.ralrarix.android.VientianeSpace.app.Friend.UI.BlackListActivity;
import com.ralrarix.android.VientianeSpace.app.UserCenter.UI.BindPhoneActivity;
import com.ralrarix.android.VientianeSpace.app.UserCenter.UI.CommRulesActivity;
import com.ralrarix.android.VientianeSpace.app.UserCenter.UI.LoginActivity;
import com.ralrarix.android.VientianeSpace.app.address.AddressListActivity;
import com.ralrarix.android.VientianeSpace.http.HttpUrls;
import com.ralrarix.android.VientianeSpace.utils.APKVersionCodeUtils;
import com.ralrarix.android.VientianeSpace.utils.CleanMessageUtil;
import com.ralrarix.android.VientianeSpace.utils.PreferencesUtil;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

@ContentView(R.layout.activity_setting)
public class SettingActivity extends MilanixActivity {

    @ViewInject(R.id.cache)
    private TextView cache;
    @ViewInject(R.id.version)
    private TextView version;

    @Override
    protected void initView() {
        // If measuring the cache size throws, the exception is only printed and the label keeps
        // its layout text.
        try {
            cache.setText(CleanMessageUtil.getTotalCacheSize(this));
        } catch (Exception e) {
            e.printStackTrace();
        }

        version.setText("版本" + APKVersionCodeUtils.getVerName(this));

    }

    @Event(R.id.safe_center)
    private void onSafeCenter(View view) {
        startActivity(SafeCenterActivity.class, "安全中心");
    }

    @Event(R.id.my_address)
    private void onMyAddress(View view) {
        startActivity(AddressListActivity.class, "我的收货地址");
    }

    @Event(R.id.reset_password)
    private void onResetPassword(View view) {
        // Final so the dialog's click listener below can fill and pass it.
        final Bundle bundle = new Bundle();
        JSONObject jsonObject = PreferencesUtil.getInstatnce(this).getUser();
        // A missing stored user and a user without a mobile both lead to the bind-phone prompt.
        if (jsonObject == null || TextUtils.isEmpty(jsonObject.getString("mobile"))) {

            final Dialog dialog = new Dialog(getContext(), R.style.MyDialog);
            dialog.setContentView(R.layout.dialog_success);
            Window dialogWindow = dialog.getWindow();
            dialogWindow.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialogWindow.setAttributes(lp);
            dialog.show();
            dialog.setCanceledOnTouchOutside(false);
            // The dialog has only a confirm button; it opens the bind-phone screen with isRegister
            // false and then closes.
            TextView sure = dialog.findViewById(R.id.sure);
            TextView content = dialog.findViewById(R.id.content);
            ImageView stateIcon = dialog.findViewById(R.id.icon_state);
            stateIcon.setImageResource(R.mipmap.ic_warning);
            content.setText("请先绑定手机号");
            sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bundle.putBoolean("isRegister", false);
                    startActivity(BindPhoneActivity.class, "绑定手机号", bundle);
                    dialog.dismiss();
                }
            });
        } else {
            // With "tel" set, ResetPasswordActivity locks the number and simply finishes after a
            // successful reset.
            bundle.putString("tel", jsonObject.getString("mobile"));
            startActivity(ResetPasswordActivity.class, "重设密码", bundle);
        }
    }

    @Event(R.id.clear)
    private void onClearCache(View view) {
        // Whether there is a cache is decided from the label text, which matches the no-cache text
        // either from measuring or from a clear done earlier on this screen.
        String strCache = cache.getText().toString();
        if ("暂无缓存".equals(strCache)) {
            showWarning("暂无缓存，无需清除");
            return;
        }

        final Dialog dialog = new Dialog(getContext(), R.style.MyDialog);
        dialog.setContentView(R.layout.dialog_two_title);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        TextView cancel = dialog.findViewById(R.id.cancel);
        TextView sure = dialog.findViewById(R.id.sure);
        TextView title = dialog.findViewById(R.id.title);
        TextView content = dialog.findViewById(R.id.content);
        title.setText("是否清除缓存");
        // The confirm dialog repeats the size shown on the label.
        content.setText(strCache);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                CleanMessageUtil.clearAllCache(SettingActivity.this);
                // Set directly after clearing rather than measured again, so the label reads the
                // no-cache text that the check above compares with.
                cache.setText("暂无缓存");
            }
        });
    }

    @Event(R.id.blacklist)
    private void onBlacklist(View view) {
        startActivity(BlackListActivity.class, "黑名单");
    }

    @Event(R.id.register_rules)
    private void onRegisterRules(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("url", HttpUrls.REGISTER_RULES);
        startActivity(CommRulesActivity.class, "用户服务协议及隐私保护政策", bundle);
    }

    @Event(R.id.about)
    private void onAbout(View view) {
        startActivity(AboutActivity.class, "关于万象空间");
    }

    @Event(R.id.exit_btn)
    private void onExitBtnClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // The logout prompt can't be dismissed with the back key or an outside tap, so only its
        // two buttons close it.
        builder.setCancelable(false);
        builder.setTitle(R.string.tip).setMessage("是否退出登录")
                .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        exitLogin();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    private void exitLogin() {
        // The close callback is empty, so the steps below run at once without waiting for the chat
        // client, unlike account deletion.
        LCChatKit.getInstance().close(new AVIMClientCallback() {
            @Override
            public void done(AVIMClient avimClient, AVIMException e) {

            }
        });

        PreferencesUtil.getInstatnce(this).clearLoginUser();
        // Cached chat users are dropped so the next account does not see this account's entries.
        CustomUserProvider.getInstance().partUsers.clear();
        startActivity(LoginActivity.class, "登录");
        // Runs after login has been started but before finish, since the revoke call uses this
        // activity.
        deleteOauth();
        finish();
    }


    private void deleteOauth() {
        String platform = PreferencesUtil.getInstatnce(getContext()).getPlatform();
        // An empty platform means no third-party login is recorded, so there is nothing to revoke.
        if (!TextUtils.isEmpty(platform)) {
            // The stored platform name is turned back into a SHARE_MEDIA value whose
            // authorization is revoked; the results are ignored.
            UMShareAPI.get(getContext()).deleteOauth(
                    this
                    , SHARE_MEDIA.convertToEmun(platform),
                    new UMAuthListener() {
                        @Override
                        public void onStart(SHARE_MEDIA share_media) {
                        }

                        @Override
                        public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                        }

                        @Override
                        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                        }

                        @Override
                        public void onCancel(SHARE_MEDIA share_media, int i) {
                        }
                    });
        }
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
