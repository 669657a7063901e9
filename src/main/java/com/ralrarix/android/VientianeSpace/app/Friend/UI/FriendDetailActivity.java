/*
 * Shows a user's profile card from a JSON object passed in the user_info extra and offers a button
 * to send a friend request. The card is filled straight from that object; the server is then asked
 * for the same user's relation so the add button can be hidden for existing friends.
 */
package com.ralrarix.android.VientianeSpace.app.Friend.UI;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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

@ContentView(R.layout.activity_person_detail)
public class FriendDetailActivity extends MilanixActivity {

    @ViewInject(R.id.head)
    private ImageView head;
    @ViewInject(R.id.name)
    private TextView name;
    @ViewInject(R.id.sex)
    private ImageView sex;
    @ViewInject(R.id.address)
    private TextView address;
    @ViewInject(R.id.sign)
    private TextView sign;
    @ViewInject(R.id.add)
    private Button add;
    /**
     * Profile object passed by the caller. setView, check and onAdd all read their fields from it.
     */
    JSONObject user_info;

    @Override
    protected void initView() {

        Bundle bundle = getIntent().getExtras();
        // Nothing is filled in and no request is made unless the extra parses to an object, so the
        // views keep their layout defaults.
        if (bundle != null) {
            user_info = JSON.parseObject(bundle.getString("user_info"));
            if (user_info != null) {
                setView();
                check();
            }
        }
    }

    private void setView() {
        ImageUtil.ShowHeader(head, user_info.getString("avatar"));
        name.setText(user_info.getString("nickname"));
        int gender = user_info.getIntValue("sex"); //用户性别
        // Only sex equal to 1 shows the man icon. Any other value, including a missing key read as
        // 0, shows the women icon.
        sex.setImageResource(gender == 1 ? R.drawable.icon_man : R.drawable.icon_women);
        address.setText(user_info.getString("city"));
        sign.setText(user_info.getString("signature"));
    }

    @Override
    protected void initEvent() {

    }

    @Event(R.id.add)
    private void onAdd(View view) {
        Bundle bundle1 = new Bundle();
        // Passes the profile's id under the key id to the friend request screen, along with its
        // title.
        bundle1.putString("id", user_info.getString("id"));
        startActivity(AddFriendApplyActivity.class, "好友验证", bundle1);
    }

    private void check() {
        EGRequestParams params = new EGRequestParams();
        // Sends the id from the passed object to the other-user endpoint; only the is_friend field
        // of the reply is used here.
        params.addBodyParameter("user_id", user_info.getString("id"));
        HttpHelper.post(this, HttpUrls.OTHER_USER_INFO, params, new HttpHelper.Ok() {
            @Override
            public void success(String response) {
                JSONObject jsonObject = JSON.parseObject(response);
                JSONObject userinfo = jsonObject.getJSONObject("userInfo");
                //是否是好友
                boolean is_friend = userinfo.getBooleanValue("is_friend");
                // The button is only ever hidden, never shown again, and it stays visible if the
                // request fails.
                if (is_friend) {
                    add.setVisibility(View.GONE);
                }
            }

            @Override
            public void complete(String response) {

            }
        });
    }

    @Override
    protected void oberserMsg(String msgName, JSONObject msg) {

    }
}
