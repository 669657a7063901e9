/*
 * Shows the app's version name and lets the user open the phone dialer from the contact text. The
 * framework injects the layout and views, then calls initView to fill them and initEvent to attach
 * the click handler.
 */
package com.ralrarix.android.VientianeSpace.app.Setting.UI;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.milanix.android.asukaandroid.MilanixActivity;
import com.milanix.android.asukaandroid.view.annotation.ContentView;
import com.milanix.android.asukaandroid.view.annotation.ViewInject;
import com.ralrarix.android.VientianeSpace.R;
import com.ralrarix.android.VientianeSpace.utils.APKVersionCodeUtils;

@ContentView(R.layout.activity_about)
public class AboutActivity extends MilanixActivity {

    @ViewInject(R.id.version)
    private TextView version;
    @ViewInject(R.id.tv_contract)
    private TextView tv_contract;


    @Override
    protected void initView() {
        // The version name comes from APKVersionCodeUtils for this context and is appended to a
        // fixed label.
        version.setText("版本"+ APKVersionCodeUtils.getVerName(this));
    }

    @Override
    protected void initEvent() {
        tv_contract.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_DIAL only opens the dialer with the number filled in; the user still has
                // to place the call.
                Intent intent=new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "400-0000000"));
                intent.setFlags(intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void oberserMsg(String path, JSONObject jsonObject) {

    }
}
