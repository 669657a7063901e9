/*
 * Edits the personal signature. The current text arrives in the launching Bundle, and saving posts
 * the trimmed text to the profile edit endpoint, closing the screen on success.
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

/**
 * 个性签名
 */
@ContentView(R.layout.activity_signature_edit)
public class SignatureEditActivity extends MilanixActivity {

    /**
     * Bundle key under which the calling screen passes the current signature.
     */
    public static final String EXTRA_SIG_TEXT = "signature";

    @ViewInject(R.id.signature_edit)
    EditText mSigEdit;

    private String mSignature;

    @Override
    protected void initView() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mSignature = bundle.getString(EXTRA_SIG_TEXT);
            // A missing or empty value leaves the field blank, showing its layout default.
            if (mSignature != null && !TextUtils.isEmpty(mSignature))
                mSigEdit.setText(mSignature);
        }
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void oberserMsg(String msg, JSONObject json) {

    }

    @Event(R.id.save)
    private void onSave(View view){
        save();
    }

    /**
     * Empty or whitespace-only input is refused with a warning, so the signature cannot be cleared
     * here. The screen closes only on success, and the profile screen reloads its values when it
     * resumes.
     */
    private void save() {
        String signature = mSigEdit.getText().toString().trim();
        if (TextUtils.isEmpty(signature)) {
            showWarning("请输入个性签名");
            return;
        }
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("signature", signature);
        HttpHelper.post(this, HttpUrls.EDIT_INFO, params, new HttpHelper.Ok() {
            @Override
            public void success(String msg) {
                finish();
            }

            @Override
            public void complete(String msg) {

            }
        });
    }

}
