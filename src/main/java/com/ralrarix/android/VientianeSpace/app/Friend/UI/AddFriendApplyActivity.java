/*
 * Sends a friend request to the user whose id arrives in the launch extras. initView reads that id
 * and prefills the message with 我是 plus the stored user's nickname. onCommit posts user_id and the
 * trimmed message to ADD_FRIEND. On success it closes this screen together with
 * FriendDetailActivity and AddFriendActivity through AppManager.
 */
package com.ralrarix.android.VientianeSpace.app.Friend.UI;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.milanix.android.asukaandroid.MilanixActivity;
import com.milanix.android.asukaandroid.comm.AppManager;
import com.milanix.android.asukaandroid.http.EGRequestParams;
import com.milanix.android.asukaandroid.view.annotation.ContentView;
import com.milanix.android.asukaandroid.view.annotation.Event;
import com.milanix.android.asukaandroid.view.annotation.ViewInject;
import com.ralrarix.android.VientianeSpace.R;
import com.ralrarix.android.VientianeSpace.http.HttpHelper;
import com.ralrarix.android.VientianeSpace.http.HttpUrls;
import com.ralrarix.android.VientianeSpace.http.RequestResult;
import com.ralrarix.android.VientianeSpace.utils.PreferencesUtil;

/**
 * 添加好友请求
 */

@ContentView(R.layout.activity_add_friend_apply)
public class AddFriendApplyActivity extends MilanixActivity {

    @ViewInject(R.id.send_msg)
    private EditText send_msg;

    private String id;

    @Override
    protected void initView() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // If the screen is started without extras, id stays null.
            id = bundle.getString("id");
        }

        JSONObject user = PreferencesUtil.getInstatnce(this).getUser();
        // Without a stored user, the error is reported through RequestResult and the message box
        // is left empty, so the prefill below is skipped.
        if (user == null) {
            RequestResult.error(this, "0401", "未登录");
            return;
        }
        send_msg.setText("我是" + user.getString("nickname"));
        //移动光标到最后
        send_msg.setSelection(send_msg.getText().length());
    }

    /**
     * 申请加好友
     */
    @Event(R.id.commit)
    private void onCommit(View view) {
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("user_id", id);
        // The user can edit the prefilled text; whatever is left after trimming is sent as
        // apply_description.
        params.addBodyParameter("apply_description", send_msg.getText().toString().trim());

        // Only the success callback acts, so a failed request leaves every screen open and the
        // text unchanged for another try.
        HttpHelper.post(this, HttpUrls.ADD_FRIEND, params, new HttpHelper.Ok() {
            @Override
            public void success(String completed) {
                showSuccess("已发送");
                //关闭当前和之前的窗口
                AppManager.getAppManager().finishActivity(AddFriendApplyActivity.class);
                AppManager.getAppManager().finishActivity(FriendDetailActivity.class);
                AppManager.getAppManager().finishActivity(AddFriendActivity.class);
            }
            @Override
            public void complete(String completed) {

            }
        });
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void oberserMsg(String type, JSONObject object) {

    }
}
