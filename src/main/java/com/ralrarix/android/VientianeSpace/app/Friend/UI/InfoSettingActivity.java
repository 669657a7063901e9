/*
 * Settings page for the relation with one other user. A switch adds the user to or removes them
 * from the chat blacklist, a delete action removes the friendship, and a report action opens
 * ReportActivity. The user id and current blacklist state come from the launching intent. Each
 * switch change sends one request, and a failed request flips the switch back.
 */
package com.ralrarix.android.VientianeSpace.app.Friend.UI;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.milanix.android.asukaandroid.http.EGRequestParams;
import com.ralrarix.android.VientianeSpace.R;
import com.ralrarix.android.VientianeSpace.base.Activity_Base;
import com.ralrarix.android.VientianeSpace.http.HttpUrls;
import com.ralrarix.android.VientianeSpace.http.OkhttpHelper;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

public class InfoSettingActivity extends Activity_Base {
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title_toolbar)
    TextView tvTitleToolbar;
    @BindView(R.id.tv_delete)
    TextView tvDelete;
    @BindView(R.id.tv_report)
    TextView tvReport;
    @BindView(R.id.switch_black)
    Switch switchBlack;
    @BindView(R.id.tv_black)
    TextView tvBlack;
    /**
     * Target user, read from the user_id extra and sent with every request here.
     */
    private String user_id;
    private int is_black;

    @Override
    protected int getLayout() {
        return R.layout.activity_info_setting;
    }

    @Override
    protected void initEventAndData() {
        ivBack.setOnClickListener(this);
        tvTitleToolbar.setText("资料设置");

        Intent intent = getIntent();
        user_id = intent.getStringExtra("user_id");
        is_black = intent.getIntExtra("is_black",0);
        // The initial state is set before the listener is attached, so showing the passed-in state
        // does not send a request.
        switchBlack.setChecked(is_black == 1);
        switchBlack.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                // Keeps a reference to this listener so the error path can detach it and then
                // reattach it.
                final CompoundButton.OnCheckedChangeListener listener = this;
                EGRequestParams params = new EGRequestParams();
                params.addBodyParameter("user_id", user_id);
                String url;
                // Checked adds the user to the blacklist and unchecked removes them; both calls
                // send only user_id.
                if (isChecked) {
                    url = HttpUrls.ADD_CHAT_BLACK;
                }else {
                    url = HttpUrls.REMOVE_CHAT_LIST;
                }

                OkhttpHelper.post(InfoSettingActivity.this)
                        .url(url)
                        .addParams("user_id", user_id)
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                // 回退开关状态时不再触发请求
                                buttonView.setOnCheckedChangeListener(null);
                                buttonView.setChecked(!isChecked);
                                buttonView.setOnCheckedChangeListener(listener);
                            }

                            @Override
                            public void onResponse(String response, int id) {
                                // Success only shows a message, because the switch already shows
                                // the new state.
                                showSuccess("操作成功");
                            }
                        });
            }
        });
    }


    @OnClick({R.id.tv_delete, R.id.tv_report})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_delete:
                // On failure nothing is shown and the page stays open; on success the page closes
                // after the message.
                OkhttpHelper.post(InfoSettingActivity.this)
                        .url(HttpUrls.REMOVE_USER_FRIENDS)
                        .addParams("user_id", user_id)
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                            }

                            @Override
                            public void onResponse(String response, int id) {
                                showSuccess("操作成功");
                                finish();
                            }
                        });
                break;
            case R.id.tv_report:

                // The report screen receives the user id as a bundle extra.
                Intent intent = new Intent(this, ReportActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("user_id", user_id);
                startActivity(intent.putExtras(bundle));
                break;
        }
    }
}
