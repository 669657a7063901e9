/*
 * Shows one incoming friend request and lets the user accept or reject it. The extras carry two
 * ids. id names the request message and is sent as message_id to AGREE or DISAGREE. user_id names
 * the requester, whose profile getData fetches from OTHER_USER_INFO to fill the avatar, sex icon,
 * nickname, city and signature. The request text from the content extra is shown as is, and either
 * decision shows a toast and closes the screen on success.
 */
package com.ralrarix.android.VientianeSpace.app.Friend.UI;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.milanix.android.asukaandroid.MilanixActivity;
import com.milanix.android.asukaandroid.http.EGRequestParams;
import com.milanix.android.asukaandroid.view.annotation.ContentView;
import com.milanix.android.asukaandroid.view.annotation.Event;
import com.milanix.android.asukaandroid.view.annotation.ViewInject;
import com.ralrarix.android.VientianeSpace.R;
import com.ralrarix.android.VientianeSpace.http.HttpHelper;
import com.ralrarix.android.VientianeSpace.http.HttpUrls;
import com.ralrarix.android.VientianeSpace.utils.ImageUtil;

/**
 * 好友请求详情
 */

@ContentView(R.layout.activity_add_friend_check)
public class AddFriendCheckActivity extends MilanixActivity {

    @ViewInject(R.id.head)
    private ImageView head;
    @ViewInject(R.id.sex)
    private ImageView sex;
    @ViewInject(R.id.nickname)
    private TextView nickname;
    @ViewInject(R.id.city)
    private TextView city;
    @ViewInject(R.id.sign)
    private TextView sign;
    @ViewInject(R.id.content)
    private TextView tvContent;

    /**
     * id and user_id are different values: id goes with the accept and reject calls, user_id only
     * with the profile lookup.
     */
    private String id, user_id;

    @Override
    protected void initView() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            id = bundle.getString("id");
            user_id = bundle.getString("user_id");
            String content = bundle.getString("content");
            tvContent.setText(content);
        }

        // The profile request runs after the extras are read because it needs user_id; without
        // extras it runs with user_id still null.
        getData();
    }

    private void getData() {

        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("user_id", user_id);

        HttpHelper.post(this, HttpUrls.OTHER_USER_INFO, params, new HttpHelper.Ok() {
            @Override
            public void success(String completed) {
                JSONObject object = JSON.parseObject(completed);
                // This reply nests the profile under userInfo, in camel case, unlike the user_info
                // key that the search reply uses.
                JSONObject userObj = object.getJSONObject("userInfo");

                // Only a sex value of 1 selects the male icon. Any other value, including a
                // missing key that getIntValue reads as 0, shows the female icon.
                sex.setImageResource(userObj.getIntValue("sex") == 1 ? R.mipmap.ic_sex_man : R.mipmap.ic_sex_woman);

                ImageUtil.ShowHeader(head, userObj.getString("avatar"));

                nickname.setText(userObj.getString("nickname"));
                city.setText(userObj.getString("city"));
                sign.setText(userObj.getString("signature"));
            }

            @Override
            public void complete(String completed) {

            }
        });
    }

    @Event(R.id.agree)
    private void onAgree(View view) {

        EGRequestParams params = new EGRequestParams();
        // Accepting and rejecting send only the message id, not the requester's user id.
        params.addBodyParameter("message_id", id);

        HttpHelper.post(this, HttpUrls.AGREE, params, new HttpHelper.Ok() {
            @Override
            public void success(String completed) {
                showSuccess("已同意");
                finish();
            }

            @Override
            public void complete(String completed) {

            }
        });
    }

    @Event(R.id.disagree)
    private void onDisagree(View view) {

        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("message_id", id);

        // Rejection posts the same message_id to DISAGREE; on success the toast reads 已拉黑, and the
        // screen closes just as it does after accepting.
        HttpHelper.post(this, HttpUrls.DISAGREE, params, new HttpHelper.Ok() {
            @Override
            public void success(String completed) {
                showSuccess("已拉黑");
                finish();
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
