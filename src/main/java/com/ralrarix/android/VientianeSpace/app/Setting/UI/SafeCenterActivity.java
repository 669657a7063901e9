/*
 * Security-centre screen that opens the login-record and Q&A screens and offers account deletion.
 * Deletion needs a stored user with a bound mobile: with no user the login screen opens, and with
 * no mobile a warning is shown. Otherwise a confirm dialog shows the masked number, and confirming
 * posts the delete request. After the server reports success the chat client is closed, and only
 * in that close callback is the stored login cleared, every activity finished and the login screen
 * opened.
 */
package com.ralrarix.android.VientianeSpace.app.Setting.UI;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.leancloud.chatkit.LCChatKit;

import com.alibaba.fastjson.JSONObject;
import com.milanix.android.asukaandroid.MilanixActivity;
import com.milanix.android.asukaandroid.comm.AppManager;
import com.milanix.android.asukaandroid.http.EGRequestParams;
import com.milanix.android.asukaandroid.view.annotation.ContentView;
import com.milanix.android.asukaandroid.view.annotation.Event;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.ralrarix.android.VientianeSpace.R;
import com.ralrarix.android.VientianeSpace.app.UserCenter.UI.LoginActivity;
import com.ralrarix.android.VientianeSpace.http.HttpHelper;
import com.ralrarix.android.VientianeSpace.http.HttpUrls;
import com.ralrarix.android.VientianeSpace.utils.PreferencesUtil;

@ContentView(R.layout.activity_safe_center)
public class SafeCenterActivity extends MilanixActivity {

    @Override
    protected void initView() {

    }

    @Event(R.id.login_record)
    private void onLoginRecord(View view) {
        startActivity(LoginRecordActivity.class, "登录记录");
    }


    @Event(R.id.answer)
    private void onAnswer(View view) {
        startActivity(AnswerQuestionActivity.class, "答疑指南");
    }

    @Event(R.id.delete)
    private void onDelete(View view) {
        JSONObject userInfo = PreferencesUtil.getInstatnce(this).getUser();
        if (userInfo == null) {
            startActivity(LoginActivity.class, "登录");
            return;
        }

        // Deletion is refused for accounts without a bound mobile, since the dialog below needs
        // the number to mask.
        if (TextUtils.isEmpty(userInfo.getString("mobile"))) {
            showWarning("您未绑定过手机号,无法注销");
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
        // Taps outside the dialog don't close it, so the user has to answer with cancel or sure.
        dialog.setCanceledOnTouchOutside(false);

        TextView tvContent = dialog.findViewById(R.id.content);
        String mobile = userInfo.getString("mobile");
        // Keeps the first three and last four characters, e.g. "13812345678" becomes
        // "138****5678"; the mobile must have at least four characters.
        String content = mobile.substring(0, 3) + "****" + mobile.substring(mobile.length() - 4, mobile.length());
        tvContent.setText(content);
        TextView cancel = dialog.findViewById(R.id.cancel);
        TextView sure = dialog.findViewById(R.id.sure);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed before the request starts, so it cannot be confirmed twice
                // for the same request.
                dialog.dismiss();
                deleteUser();
            }
        });
    }

    private void deleteUser() {
        // No body parameters are added; the request is sent empty.
        EGRequestParams params = new EGRequestParams();
        HttpHelper.post(this, HttpUrls.DELETE_USER, params, new HttpHelper.Ok() {
            @Override
            public void success(String result) {
                // The local logout runs inside the close callback, whether or not e reports an
                // error, so it waits for the chat client to close.
                LCChatKit.getInstance().close(new AVIMClientCallback() {
                    @Override
                    public void done(AVIMClient avimClient, AVIMException e) {
                        PreferencesUtil.getInstatnce(SafeCenterActivity.this).clearLoginUser();
                        // Every activity is closed before login opens, so the deleted account
                        // cannot be reached with the back key.
                        AppManager.getAppManager().finishAllActivity();
                        startActivity(LoginActivity.class, "登录");
                        showSuccess("已注销");
                    }
                });

            }

            @Override
            public void complete(String result) {

            }
        });
    }

    @Override
    protected void oberserMsg(String message, JSONObject info) {

    }

    @Override
    protected void initEvent() {

    }


}
