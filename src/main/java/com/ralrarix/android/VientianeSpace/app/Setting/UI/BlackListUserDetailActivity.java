/*
 * Shows the public profile of one user reached from the blacklist, with actions to view their
 * images, posts and tasks, report them, chat with them or remove them from the blacklist. The user
 * id arrives in the launch bundle; initView stores it and calls getData, which fills the header
 * fields and caches userInfo, background_img and avatarUrl from the reply. The click handlers read
 * those cached values, so they only carry real data once the reply has been handled, and onChat
 * returns early until then. Several handlers pass the same id on to the next screen under the key
 * user_id.
 */
package com.ralrarix.android.VientianeSpace.app.Setting.UI;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.leancloud.chatkit.LCChatKitUser;
import cn.leancloud.chatkit.utils.LCIMConstants;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.milanix.android.asukaandroid.MilanixActivity;
import com.milanix.android.asukaandroid.http.EGRequestParams;
import com.milanix.android.asukaandroid.view.annotation.ContentView;
import com.milanix.android.asukaandroid.view.annotation.Event;
import com.milanix.android.asukaandroid.view.annotation.ViewInject;
import com.ralrarix.android.VientianeSpace.CustomUserProvider;
import com.ralrarix.android.VientianeSpace.R;
import com.ralrarix.android.VientianeSpace.app.Friend.UI.ChatActivity;
import com.ralrarix.android.VientianeSpace.app.Friend.UI.ReportActivity;
import com.ralrarix.android.VientianeSpace.app.Photo.UI.ImageBrowserActivity;
import com.ralrarix.android.VientianeSpace.app.Task.UI.OtherUserTaskActivity;
import com.ralrarix.android.VientianeSpace.app.Topic.UI.TopicListActivity;
import com.ralrarix.android.VientianeSpace.http.HttpHelper;
import com.ralrarix.android.VientianeSpace.http.HttpUrls;
import com.ralrarix.android.VientianeSpace.utils.ImageUtil;

import java.util.List;

@ContentView(R.layout.activity_blacklist_user_detail)
public class BlackListUserDetailActivity extends MilanixActivity {

    @ViewInject(R.id.user_name_tv)
    private TextView user_name_tv;

    @ViewInject(R.id.friends_num_tv)
    private TextView friends_num_tv;

    @ViewInject(R.id.heat_tv)
    private TextView heat_tv;

    @ViewInject(R.id.zan_num_tv)
    private TextView zan_num_tv;

    @ViewInject(R.id.cai_num_tv)
    private TextView cai_num_tv;

    @ViewInject(R.id.released_complaints_num_tv)
    private TextView released_complaints_num_tv;

    @ViewInject(R.id.comment_complaints_num_tv)
    private TextView comment_complaints_num_tv;

    @ViewInject(R.id.gift_num_tv)
    private TextView gift_num_tv;

    @ViewInject(R.id.iv_head)
    private ImageView profile_image;

    @ViewInject(R.id.signature_tv)
    private TextView signature_tv;

    @ViewInject(R.id.image_bg)
    private ImageView image_bg;

    @ViewInject(R.id.report)
    private TextView report;

    /**
     * User id from the launch bundle; stays null when the activity starts without extras, in which
     * case no request is sent.
     */
    private String id;
    /**
     * Profile object from the last successful reply; null until then, which onChat checks.
     */
    private JSONObject userInfo;
    private String background_img;
    private String avatarUrl;

    @Override
    protected void initView() {
        // The layout has a back_iv view bound to onBack, so the shared toolbar is hidden.
        getToolBar().setVisibility(View.GONE);
        Bundle bundle = getIntent().getExtras();
        // Without extras the id stays null and getData is never called, so the screen keeps its
        // empty layout.
        if (bundle != null) {
            id = bundle.getString("id");
            getData();
        }
    }

    @Override
    protected void initEvent() {
        image_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("image_type", "image_photo");
                // background_img is set in getData, so the browser receives it only after the
                // profile has loaded.
                bundle.putString("path", background_img);
                startActivity(ImageBrowserActivity.class, "图片浏览", bundle);
            }
        });

        profile_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("image_type", "image_photo");
                // avatarUrl is cached from the reply in the same way.
                bundle.putString("path", avatarUrl);
                startActivity(ImageBrowserActivity.class, "图片浏览", bundle);
            }
        });
    }

    @Override
    protected void oberserMsg(String path, JSONObject jsonObject) {

    }

    @Event(R.id.back_iv)
    private void onBack(View view) {
        this.finish();
    }

    /**
     * ReportActivity receives the viewed user's id under user_id.
     */
    @Event(R.id.report)
    private void onReport(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("user_id", id);
        startActivity(ReportActivity.class, "举报", bundle);
    }

    /**
     * 获取个人信息
     */
    private void getData() {
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("user_id", id);
        HttpHelper.post(this, HttpUrls.OTHER_USER_INFO, params, new HttpHelper.Ok() {
            @Override
            public void success(String result) {
                JSONObject jsonObject = JSON.parseObject(result);
                // userInfo is kept on the activity so onChat can reuse the nickname, avatar and id
                // later.
                userInfo = jsonObject.getJSONObject("userInfo");


                background_img = userInfo.getString("background_img");
                // The background and avatar URLs are cached before display so the image taps can
                // open them in the browser.
                ImageUtil.ShowIamge(image_bg, background_img);

                avatarUrl = userInfo.getString("avatar");
                ImageUtil.ShowHeader(profile_image, avatarUrl);


                user_name_tv.setText(userInfo.getString("nickname")); // 用户昵称

                userInfo.getIntValue("sex");

                double hot = userInfo.getDoubleValue("hot");
                // Values above 999 show as 999+; smaller ones are printed as a double, so 12 shows
                // as 12.0.
                if (hot > 999) {
                    heat_tv.setText("999+");
                } else {
                    heat_tv.setText(hot + "");
                }

                signature_tv.setText(userInfo.getString("signature"));

                friends_num_tv.setText(userInfo.getString("friends_num"));//朋友数量

                // like_num and diss_num are shown as the raw strings from the reply.
                zan_num_tv.setText(userInfo.getString("like_num"));//赞

                cai_num_tv.setText(userInfo.getString("diss_num"));

                int flower_num =userInfo.getIntValue("flower_num");//鲜花
                int stool_num = userInfo.getIntValue("stool_num");//大便
                // Gift count is the sum of both kinds, for example 3 flowers and 2 stools show as
                // 5; missing fields read as 0 through getIntValue.
                gift_num_tv.setText(String.valueOf((flower_num + stool_num)));

                int pub_task_num = userInfo.getIntValue("pub_task_num");
                // Same 999+ cap as the heat value, but these counts are integers, so 42 shows as
                // 42.
                if (pub_task_num > 999) {
                    released_complaints_num_tv.setText("999+");
                } else {
                    released_complaints_num_tv.setText(pub_task_num + "");
                }

                int pub_tease_num = userInfo.getIntValue("pub_tease_num");
                if (pub_tease_num > 999) {
                    comment_complaints_num_tv.setText("999+");
                } else {
                    comment_complaints_num_tv.setText(pub_tease_num + "");
                }
                // The report button only becomes visible when the reply marks this user as a
                // friend.
                if (userInfo.getBooleanValue("is_friend")) {//是好友
                    report.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void complete(String result) {

            }
        });
    }


    @Event(R.id.topic_layout)
    private void onTopic(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("user_id", id);

        // The screen title uses at most the first two characters of the nickname shown, so a
        // nickname Alexander gives Al followed by the suffix.
        String title = user_name_tv.getText().toString();
        if (title.length() > 2) {
            title = title.substring(0, 2);
        }
        startActivity(TopicListActivity.class, title + "发布的吐槽", bundle);
    }

    @Event(R.id.task_layout)
    private void onTask(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("user_id", id);
        // Same two-character title rule as onTopic.
        String title = user_name_tv.getText().toString();
        if (title.length() > 2) {
            title = title.substring(0, 2);
        }
        startActivity(OtherUserTaskActivity.class, title + "发布的任务", bundle);
    }

    @Event(R.id.delete_btn)
    private void onRemoveFromBlack(View view) {
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("user_id", id);
        // This screen only closes after the server reports that the user was removed from the
        // blacklist.
        HttpHelper.post(this, HttpUrls.REMOVE_USER_FOR_BLACKLIST, params, new HttpHelper.Ok() {
            @Override
            public void success(String result) {
                showSuccess("已成功移除黑名单");
                finish();
            }
            @Override
            public void complete(String result) {
            }
        });
    }

    @Event(R.id.chat_btn)
    private void onChat(View view) {
        // Reuses an existing chat user entry and refreshes its name and avatar; otherwise a new
        // entry is added so the chat screen can show this peer.
        // userInfo is null until getData succeeds, so a tap before the profile has loaded does
        // nothing.
        if (userInfo == null) {
            return;
        }
        Boolean found = false;
        List<LCChatKitUser> users = CustomUserProvider.getInstance().getAllUsers();
        for (int i = 0; i < users.size(); i++) {
            LCChatKitUser user = users.get(i);
            if (id.equals(user.getUserId())) {
                user.setAvatarUrl(userInfo.getString("avatar"));
                user.setName(userInfo.getString("nickname"));
                found = true;
                break;
            }
        }
        if (!found) {
            CustomUserProvider.getInstance();
            // The added entry takes its id, nickname and avatar from the loaded profile.
            CustomUserProvider.partUsers.add(new LCChatKitUser(userInfo.getString("id"), userInfo.getString("nickname"), userInfo.getString("avatar")));
        }


        Bundle bundle = new Bundle();
        // The chat screen finds its peer by PEER_ID and uses the nickname as its title.
        bundle.putString(LCIMConstants.PEER_ID, userInfo.getString("id"));
        startActivity(ChatActivity.class, userInfo.getString("nickname"), bundle);
    }

}
