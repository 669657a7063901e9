/*
 * Lets the user change their nickname: the current value is prefilled from an intent extra, the
 * trimmed new value is posted to EDIT_INFO, and on success the locally stored user JSON gets the
 * new "nickname" and is saved again before the screen closes.
 */
package com.ralrarix.android.VientianeSpace.app.UserCenter.UI;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.milanix.android.asukaandroid.MilanixActivity;
import com.milanix.android.asukaandroid.http.EGRequestParams;
import com.milanix.android.asukaandroid.view.annotation.ContentView;
import com.milanix.android.asukaandroid.view.annotation.Event;
import com.milanix.android.asukaandroid.view.annotation.ViewInject;
import com.ralrarix.android.VientianeSpace.R;
import com.ralrarix.android.VientianeSpace.http.HttpHelper;
import com.ralrarix.android.VientianeSpace.http.HttpUrls;
import com.ralrarix.android.VientianeSpace.utils.PreferencesUtil;

@ContentView(R.layout.activity_nickname_edit)
public class NicknameEditActivity extends MilanixActivity {
    /**
     * The key's value is "signature" even though it carries the nickname, so callers must pass the
     * extra under this constant.
     */
    public static final String EXTRA_NICKNAME_TEXT = "signature";

    @ViewInject(R.id.nickname_edit)
    EditText nickname_edit;

    private String mNickname;

    @Override
    protected void initView() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mNickname = extras.getString(EXTRA_NICKNAME_TEXT);
            // A missing or empty extra leaves the field with whatever the layout provides.
            if (mNickname != null && !TextUtils.isEmpty(mNickname)) {
                nickname_edit.setText(mNickname);
            }
        }
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void oberserMsg(String loginFinish, JSONObject json) {

    }

    @Event(R.id.save)
    private void onSave(View v) {
        save();
    }

    private void save()
    {
        // Final so the success callback can write the same trimmed value into the stored user.
        final String strNickname = nickname_edit.getText().toString().trim();
        if (TextUtils.isEmpty(strNickname))
        {
            showWarning("请输入昵称");
            return;
        }

        EGRequestParams params = new EGRequestParams();
        // The server field name is "nikeName", while the local record uses "nickname".
        params.addBodyParameter("nikeName", strNickname);
        HttpHelper.post(this, HttpUrls.EDIT_INFO, params, new HttpHelper.Ok() {
            @Override
            public void success(String result) {
                JSONObject user = PreferencesUtil.getInstatnce(NicknameEditActivity.this).getUser();
                // Without a stored user nothing is updated and the screen stays open even after
                // the server accepted the change.
                if (user != null)
                {
                    user.put("nickname", strNickname);
                    // Clearing first makes saveUser replace the whole stored record with the
                    // updated copy.
                    PreferencesUtil.getInstatnce(NicknameEditActivity.this).clearLoginUser();
                    PreferencesUtil.getInstatnce(NicknameEditActivity.this).saveUser(user.toJSONString());
                    finish();
                }
            }

            @Override
            public void complete(String json) {

            }
        });
    }
}
