/*
 * Inflates its layout and injects the tel edit field. Its view setup, event and message hooks are
 * all empty, so the screen only displays the layout and sends nothing.
 */
package com.ralrarix.android.VientianeSpace.app.UserCenter.UI;

import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.milanix.android.asukaandroid.MilanixActivity;
import com.milanix.android.asukaandroid.view.annotation.ContentView;
import com.milanix.android.asukaandroid.view.annotation.ViewInject;
import com.ralrarix.android.VientianeSpace.R;

@ContentView(R.layout.activity_forget_password)
public class ForgetPasswordActivity extends MilanixActivity {
    @ViewInject(R.id.tel)
    private EditText tel;

    @Override
    protected void initView() {
    }

    @Override
    protected void initEvent() {
    }

    @Override
    protected void oberserMsg(String msg, JSONObject json) {

    }
}
