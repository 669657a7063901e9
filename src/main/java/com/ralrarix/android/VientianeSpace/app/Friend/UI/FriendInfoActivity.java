/*
 * Shows another user's full profile page, chosen by the user_id extra, with counters, avatar and
 * background. It also offers actions for chatting, adding a friend, browsing the user's topics or
 * tasks and opening relation settings. initView only hides the toolbar and reads the id; the data
 * is fetched in onStart, so the page reloads each time it comes back to the foreground. The fetch
 * fills the views and stores avatarUrl, background_img and is_black, which the click handlers
 * later pass to the image browser and the settings screen.
 */
package com.ralrarix.android.VientianeSpace.app.Friend.UI;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.leancloud.chatkit.utils.LCIMConstants;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.milanix.android.asukaandroid.MilanixActivity;
import com.milanix.android.asukaandroid.http.EGRequestParams;
import com.milanix.android.asukaandroid.view.annotation.ContentView;
import com.milanix.android.asukaandroid.view.annotation.Event;
import com.milanix.android.asukaandroid.view.annotation.ViewInject;
import com.ralrarix.android.VientianeSpace.R;
import com.ralrarix.android.VientianeSpace.app.Photo.UI.ImageBrowserActivity;
import com.ralrarix.android.VientianeSpace.app.Task.UI.OtherUserTaskActivity;
import com.ralrarix.android.VientianeSpace.app.Topic.UI.TopicListActivity;
import com.ralrarix.android.VientianeSpace.http.HttpHelper;
import com.ralrarix.android.VientianeSpace.http.HttpUrls;
import com.ralrarix.android.VientianeSpace.utils.ImageUtil;
import com.ralrarix.android.VientianeSpace.utils.PreferencesUtil;

@ContentView(R.layout.activity_friend_info)
public class FriendInfoActivity extends MilanixActivity {
    @ViewInject(R.id.back)
    private ImageView back;
    @ViewInject(R.id.iv_head)
    private ImageView head;
    @ViewInject(R.id.image_bg)
    private ImageView image_bg;
    @ViewInject(R.id.user_name_tv)
    private TextView user_name_tv;//用户昵称
    @ViewInject(R.id.heat_tv)
    private TextView heat_tv; //人气值
    @ViewInject(R.id.signature_tv)
    private TextView signature_tv;//个性签名
    @ViewInject(R.id.friends_num_tv)
    private TextView friends_num_tv;//好友数量
    @ViewInject(R.id.zan_num_tv)
    private TextView zan_num_tv;//赞数（赞）
    @ViewInject(R.id.cai_num_tv)
    private TextView cai_num_tv;//踩数（踩）
    @ViewInject(R.id.gift_num_tv)
    private TextView gift_num_tv;//礼物数
    @ViewInject(R.id.released_task_num_tv)
    private TextView released_task_num_tv;//发布的任务
    @ViewInject(R.id.released_complaints_num_tv)
    private TextView released_complaints_num_tv;//发布的吐槽
    @ViewInject(R.id.ll_friended)
    private LinearLayout ll_friended;
    @ViewInject(R.id.tv_add_friend)
    private TextView tv_add_friend;
    @ViewInject(R.id.iv_menu)
    private ImageView iv_menu;
    @ViewInject(R.id.pull_black)
    private TextView pull_black;//拉黑
    /**
     * Last server reply, replaced on each fetch.
     */
    private JSONObject userInfo;
    private String user_id;
    /**
     * Set only by a successful fetch; a tap on the avatar before that passes null as the path.
     */
    private String avatarUrl;
    /**
     * Set only by a successful fetch; a tap on the background before that passes null as the path.
     */
    private String background_img;
    /**
     * Blacklist state from the last fetch, where 1 means blacklisted. It is forwarded to
     * InfoSettingActivity so that screen's switch starts in the same state.
     */
    private int is_black;


    @Override
    protected void initView() {
        // The page's own back button takes over from the hidden toolbar.
        getToolBar().setVisibility(View.GONE);
        back.setVisibility(View.VISIBLE);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Without extras, user_id stays null and the fetch is still sent with it.
            user_id = bundle.getString("user_id");
        }
    }

    private void getData() {
        //获取用户信息
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("user_id", user_id);
        HttpHelper.post(this, HttpUrls.OTHER_USER_INFO, params, new HttpHelper.Ok() {
            @Override
            public void success(String response) {
                JSONObject jsonObject = JSON.parseObject(response);
                userInfo = jsonObject.getJSONObject("userInfo");
                avatarUrl = userInfo.getString("avatar");
                ImageUtil.ShowHeader(head, avatarUrl, R.drawable.default_head);//用户头像
                background_img = userInfo.getString("background_img");
                ImageUtil.ShowIamge(image_bg, background_img);//用户背景图
                user_name_tv.setText(userInfo.getString("nickname"));
                heat_tv.setText(userInfo.getString("hot"));
                signature_tv.setText(userInfo.getString("signature"));
                friends_num_tv.setText(userInfo.getString("friends_num"));
                zan_num_tv.setText(userInfo.getString("like_num"));
                cai_num_tv.setText(userInfo.getString("diss_num"));
                // The gift counter is the sum of both gift counts: flower_num 3 and stool_num 2
                // show 5. Missing keys count as 0.
                int flower_num = userInfo.getIntValue("flower_num");
                int stool_num = userInfo.getIntValue("stool_num");
                int num = flower_num + stool_num;
                gift_num_tv.setText(String.valueOf(num));
                released_task_num_tv.setText(userInfo.getString("pub_task_num"));
                released_complaints_num_tv.setText(userInfo.getString("pub_tease_num"));
                //是否是好友
                int is_friend = userInfo.getIntValue("is_friend");
                //是否已黑名单
                is_black = userInfo.getIntValue("is_black");
                // The friend-only controls, ll_friended and the settings menu, show only when
                // is_friend equals 1.
                ll_friended.setVisibility(is_friend == 1 ? View.VISIBLE : View.GONE);
                iv_menu.setVisibility(is_friend == 1 ? View.VISIBLE : View.GONE);
                // On the user's own profile the add button is hidden. For anyone else it shows
                // only to non-friends, so exactly one of the add button and the friend controls is
                // visible.
                if (TextUtils.equals(user_id,PreferencesUtil.getInstatnce(FriendInfoActivity.this).getUser().getString("id"))) {
                    tv_add_friend.setVisibility(View.GONE);
                }else {
                    tv_add_friend.setVisibility(is_friend == 1 ? View.GONE : View.VISIBLE);
                }
            }

            @Override
            public void complete(String response) {

            }
        });
    }

    @Override
    protected void initEvent() {
        image_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("image_type", "image_photo");
                bundle.putString("path", background_img);
                startActivity(ImageBrowserActivity.class, "图片浏览", bundle);
            }
        });
        head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("image_type", "image_photo");
                bundle.putString("path", avatarUrl);
                startActivity(ImageBrowserActivity.class, "图片浏览", bundle);
            }
        });
        iv_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FriendInfoActivity.this, InfoSettingActivity.class);
                intent.putExtra("user_id", user_id);
                // is_black goes as an int extra, and InfoSettingActivity reads it back with
                // getIntExtra, defaulting to 0.
                intent.putExtra("is_black", is_black);
                startActivity(intent);
            }
        });
    }

    @Event(R.id.back)
    private void onBack(View view) {
        finish();
    }

    @Event(R.id.tv_add_friend)
    private void addFriend(View v) {
        Bundle bundle1 = new Bundle();
        bundle1.putString("id",user_id);
        startActivity(AddFriendApplyActivity.class, "好友验证", bundle1);
    }

    @Event(R.id.send_message_layout)//在线聊天
    private void onSendMsg(View v) {
        Bundle bundle = new Bundle();
        bundle.putString(LCIMConstants.PEER_ID,user_id);
        // Passing the id as PEER_ID makes ChatActivity take its peer path. The title is the
        // nickname currently displayed, which is the layout's text before the first load.
        startActivity(ChatActivity.class,user_name_tv.getText()+"",bundle);
    }

    @Event(R.id.books_layout)
    private void onTopic(View v) {
        Bundle bundle = new Bundle();
        bundle.putString("user_id", user_id);
        String name = user_name_tv.getText().toString() + "";
        // The title joins the displayed nickname with a fixed suffix; only user_id is passed as
        // data.
        startActivity(TopicListActivity.class, name + "发布的吐槽", bundle);
    }

    @Event(R.id.released_tasks_layout)
    private void released_tasks_layout(View v) {
        Bundle bundle = new Bundle();
        bundle.putString("user_id", user_id);
        // Uses the displayed text, as onTopic does, so a tap before the load or after a failed one
        // still opens the list.
        String nickname = user_name_tv.getText().toString();
        startActivity(OtherUserTaskActivity.class, nickname + "发布的任务", bundle);
    }

    @Override
    protected void onStart() {
        super.onStart();
        getData();
    }

    @Override
    protected void oberserMsg(String msgName, JSONObject msg) {

    }
}
