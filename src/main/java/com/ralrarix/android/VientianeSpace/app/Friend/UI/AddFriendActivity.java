/*
 * Looks up a person by phone number. The trimmed text of tel is posted as mobile to SEARCH_PERSON.
 * On success, the user_info object from the reply is handed to FriendDetailActivity under the same
 * key. The lifecycle hooks are empty, so all the work happens in the search click handler.
 */
package com.ralrarix.android.VientianeSpace.app.Friend.UI;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.milanix.android.asukaandroid.MilanixActivity;
import com.milanix.android.asukaandroid.comm.utils.StringUtils;
import com.milanix.android.asukaandroid.http.EGRequestParams;
import com.milanix.android.asukaandroid.view.annotation.ContentView;
import com.milanix.android.asukaandroid.view.annotation.Event;
import com.milanix.android.asukaandroid.view.annotation.ViewInject;
import com.ralrarix.android.VientianeSpace.R;
import com.ralrarix.android.VientianeSpace.http.HttpHelper;
import com.ralrarix.android.VientianeSpace.http.HttpUrls;

/**
 * 添加好友
 */

@ContentView(R.layout.activity_add_friend)
public class AddFriendActivity extends MilanixActivity {

    @ViewInject(R.id.tel)
    private TextView tel;

    @Event(R.id.search)
    private void onSearch(View view) {
        String str = tel.getText().toString().trim();
        // Trimming happens before this check, so input made only of spaces counts as empty and
        // shows a warning instead of sending a request.
        if (StringUtils.isEmpty(str)) {
            showWarning("请输入手机号");
            return;
        }

        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("mobile", str);

        HttpHelper.post(this, HttpUrls.SEARCH_PERSON, params, new HttpHelper.Ok() {
            @Override
            public void success(String completed) {
                JSONObject object = JSON.parseObject(completed);
                JSONObject userObj = object.getJSONObject("user_info");
                // The found user travels to the detail screen as a JSON string under user_info,
                // which that screen has to parse back.
                Bundle bundle = new Bundle();
                bundle.putString("user_info", userObj.toJSONString());
                startActivity(FriendDetailActivity.class, "详细资料", bundle);
            }

            @Override
            public void complete(String completed) {

            }
        });
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void oberserMsg(String type, JSONObject object) {

    }
}
