/*
 * Shows the signed-in user's profile page. On every resume it posts to MY_INFO and fills the
 * avatar, counters, balance and background from the returned user_info object. The row click
 * handlers open other screens. A new background image arrives either through takeSuccess or
 * through an observed "user_bg" message. Both go through upFile, which shows the image at once,
 * uploads it as a multipart form, rewrites the cached user in preferences and then fetches the
 * profile again.
 */
package com.ralrarix.android.VientianeSpace.app.Main.Fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.milanix.android.asukaandroid.MilanixActivity;
import com.milanix.android.asukaandroid.MilanixTakePhotoFragment;
import com.milanix.android.asukaandroid.http.EGRequestParams;
import com.milanix.android.asukaandroid.view.annotation.ContentView;
import com.milanix.android.asukaandroid.view.annotation.Event;
import com.milanix.android.asukaandroid.view.annotation.ViewInject;
import com.ralrarix.android.VientianeSpace.R;
import com.ralrarix.android.VientianeSpace.app.Setting.UI.FeedbackActivity;
import com.ralrarix.android.VientianeSpace.app.Setting.UI.SettingActivity;
import com.ralrarix.android.VientianeSpace.app.Task.UI.Activity_TaskList_Pulled;
import com.ralrarix.android.VientianeSpace.app.Task.UI.Activity_TaskList_Pushed;
import com.ralrarix.android.VientianeSpace.app.Topic.UI.ReplyTopicListActivity;
import com.ralrarix.android.VientianeSpace.app.Topic.UI.TopicListActivity;
import com.ralrarix.android.VientianeSpace.app.UserCenter.Models.PicModel;
import com.ralrarix.android.VientianeSpace.app.UserCenter.UI.CommonWebActivity;
import com.ralrarix.android.VientianeSpace.app.UserCenter.UI.GiftListActivity;
import com.ralrarix.android.VientianeSpace.app.UserCenter.UI.LoginActivity;
import com.ralrarix.android.VientianeSpace.app.UserCenter.UI.PersonalInfoActivity;
import com.ralrarix.android.VientianeSpace.app.Wallet.UI.WalletActivity;
import com.ralrarix.android.VientianeSpace.http.HttpHelper;
import com.ralrarix.android.VientianeSpace.http.HttpUrls;
import com.ralrarix.android.VientianeSpace.http.OkhttpHelper;
import com.ralrarix.android.VientianeSpace.utils.FileUtil;
import com.ralrarix.android.VientianeSpace.utils.ImageUtil;
import com.ralrarix.android.VientianeSpace.utils.PreferencesUtil;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

import okhttp3.Call;

// 我的
@ContentView(R.layout.fragment4)
public class Fragment4 extends MilanixTakePhotoFragment {

    @ViewInject(R.id.heat_tv)
    private TextView heat_tv;
    @ViewInject(R.id.user_name_tv)
    private TextView user_name_tv;
    @ViewInject(R.id.signature_tv)
    private TextView signature_tv;
    @ViewInject(R.id.friends_num_tv)
    private TextView friends_num_tv;
    @ViewInject(R.id.zan_num_tv)
    private TextView zan_num_tv;
    @ViewInject(R.id.cai_num_tv)
    private TextView cai_num_tv;
    @ViewInject(R.id.gift_num_tv)
    private TextView gift_num_tv;
    @ViewInject(R.id.money_num_tv)
    private TextView money_num_tv;
    @ViewInject(R.id.ended_task_num_tv)
    private TextView ended_task_num_tv;
    @ViewInject(R.id.released_task_num_tv)
    private TextView released_task_num_tv;
    @ViewInject(R.id.released_complaints_num_tv)
    private TextView released_complaints_num_tv;
    @ViewInject(R.id.iv_head)
    private ImageView iv_head;
    @ViewInject(R.id.comment_complaints_num_tv)
    private TextView comment_complaints_num_tv;
    @ViewInject(R.id.image_bg)
    private ImageView mImageBg;
    @ViewInject(R.id.angel_layout)
    private RelativeLayout angel_layout;
    @ViewInject(R.id.tv_gift_num)
    private TextView tv_gift_num;

    /**
     * Each new background image is inserted at index 0, so the newest entry comes first; initView
     * must have created the list before upFile runs.
     */
    ArrayList<PicModel> picList;
    /**
     * Holds the server's last background_img value and is passed to the picker dialog; it stays
     * null until the first profile response arrives.
     */
    private String background_img;

    /**
     * Set only from the profile response; the angel row is hidden when it is null or empty.
     */
    private String angel_url;

    @Override
    protected void initView(View v) {
        picList = new ArrayList();
    }

    @Override
    protected void initEvent() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetching on every resume means counts and balance are current again after returning from
        // any of the screens opened below.
        getMyInfo();
    }

    @Event(R.id.fm4_money_layout)
    private void onMoneyLayoutClick(View view) {
        startActivity(WalletActivity.class, "我的零钱");
    }

    @Event(R.id.fm4_gift_layout)
    private void onGiftLayoutClick(View view) {
        startActivity(GiftListActivity.class, "收到的礼物");
    }

    @Event(R.id.fm4_ded_task_layout)
    private void ondedTaskLayoutClick(View view) {
        startActivity(Activity_TaskList_Pulled.class, "接受的任务");
    }

    @Event(R.id.fm4_released_tasks_layout)
    private void onReleasedTasksLayoutClick(View view) {
        startActivity(Activity_TaskList_Pushed.class, "发布的任务");
    }

    @Event(R.id.fm4_released_complaints_layout)
    private void onReleasedComplaintsLayoutClick(View view) {
        // The complaints list needs the user's id, so with no cached user the login screen opens
        // instead and the method returns early.
        JSONObject user = PreferencesUtil.getInstatnce(getContext()).getUser();
        if (user == null) {
            startActivity(LoginActivity.class, "登录");
            return;
        }
        String userId = user.getString("id");
        Bundle bundle = new Bundle();
        bundle.putString("user_id", userId);
        startActivity(TopicListActivity.class, "我的吐槽", bundle);
    }

    @Event(R.id.fm4_comment_complaints_layout)
    private void onCommentComplaintsLayoutClick(View view) {
        startActivity(ReplyTopicListActivity.class, "我的评论");
    }

    @Event(R.id.fm4_setting_layout)
    private void onSettingLayoutClick(View view) {
        startActivity(SettingActivity.class, "设置");
    }

    @Event(R.id.fm4_feedback_layout)
    private void onFeedbackLayoutClick(View view) {
        startActivity(FeedbackActivity.class, "反馈建议");
    }

    @Event(R.id.profile_image_btn)
    private void onProfileImageBtnClick(View view) {
        startActivity(PersonalInfoActivity.class, getString(R.string.personal_info));
    }

    @Event(R.id.change)
    private void onChangeBg(View view) {
        // Passes the current background_img, which is still null if no profile response has
        // arrived yet.
        FileUtil.showSelectDialogClip(this, background_img, 1);
    }

    @Event(R.id.fm4_hot_angel_layout)
    private void onJumpAngel(View view) {
        Bundle bundle = new Bundle();
        // Clicking before the first profile response passes a null url.
        bundle.putString("url", angel_url);
        startActivity(CommonWebActivity.class, "天使用户", bundle);
    }
    @Override
    public void takeSuccess(String userBg) {
        // The superclass handles the result first, and then the path is shown and uploaded.
        super.takeSuccess(userBg);
        upFile(userBg);
    }

    @Override
    protected void oberserMsg(String method, JSONObject message) {
        // Only messages whose type is "user_bg" are handled; every other message is ignored.
        if ("user_bg".equals(message.getString("type"))) {
            up(message.getJSONArray("images"));
        }
    }

    private void up(JSONArray images) {
        // Only the first entry is used, so the array must hold at least one path.
        upFile(images.get(0).toString());
    }

    private void upFile(String path) {
        PicModel picModel = new PicModel();
        picModel.setIsAdd(false);
        picModel.setUrl(path);
        picList.add(0, picModel);
        // The local file is shown before the upload starts. The error path does not revert it, so
        // a failed upload still leaves the new image on screen.
        ImageUtil.loadImage(mImageBg, path, R.drawable.default_user_bg);
        // The upload runs without waiting for the image to load.
        uploadBg(path);
    }

    private void uploadBg(final String userBg) {
        PostFormBuilder builder = OkhttpHelper.post(getContext());
        file = new File(userBg);
        // The part is always named background_img, with a random UUID file name ending in ".jpeg"
        // whatever the source format.
        builder.addFile("background_img", UUID.randomUUID().toString().trim() + ".jpeg", file);
        builder.url(HttpUrls.USER_BACKGROUND_IMAGE).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // On failure only the loading indicator is dismissed; the cached user is untouched
                // and no refetch happens.
                dissmisLoging();
            }

            @Override
            public void onResponse(String response, int id) {
                dissmisLoging();
                JSONObject user = PreferencesUtil.getInstatnce(getContext()).getUser();
                if (user != null) {
                    // The local path, not a server url, is stored under user_bg. Clearing and then
                    // saving replaces the whole stored user record.
                    user.put("user_bg", userBg);
                    PreferencesUtil.getInstatnce(getContext()).clearLoginUser();
                    PreferencesUtil.getInstatnce(getContext()).saveUser(user.toJSONString());
                }
                // The refetch reloads mImageBg from the server's background_img, replacing the
                // local preview.
                getMyInfo();
            }
        });
    }

    private void getMyInfo(){
        EGRequestParams params = new EGRequestParams();
        HttpHelper.post((MilanixActivity)getActivity(), HttpUrls.MY_INFO,params,
                new HttpHelper.Ok() {
                    @Override
                    public void success(String data) {
                        JSONObject jsonObject = JSON.parseObject(data);
                        // The code assumes "user_info" is present; every field below is read from
                        // it.
                        JSONObject userinfo = jsonObject.getJSONObject("user_info");

                        ImageUtil.ShowHeader(iv_head,userinfo.getString("avatar"));
                        heat_tv.setText(userinfo.getString("hot"));
                        user_name_tv.setText(userinfo.getString("nickname"));
                        angel_url = userinfo.getString("angel_url");
                        int sex = userinfo.getIntValue("sex");
                        background_img = userinfo.getString("background_img");
                        signature_tv.setText(userinfo.getString("signature"));
                        signature_tv.setTextColor(Color.WHITE);
                        friends_num_tv.setText(userinfo.getString("friends_num"));
                        zan_num_tv.setText(userinfo.getString("like_num"));
                        cai_num_tv.setText(userinfo.getString("diss_num"));

                        int flower_num = userinfo.getIntValue("flower_num");
                        int stool_num = userinfo.getIntValue("stool_num");
                        int gift_num = userinfo.getIntValue("gift_num");
                        // getIntValue yields 0 for missing keys, so the shown total is the sum of
                        // the three present counts. For example, 2 flowers, 1 stool and 3 gifts
                        // show "6" in both views.
                        gift_num_tv.setText(String.valueOf(flower_num+stool_num+gift_num));
                        tv_gift_num.setText(String.valueOf(flower_num+stool_num+gift_num));

                        // The amount string is shown as sent. If the key is missing, string
                        // concatenation shows "￥null".
                        money_num_tv.setText("￥"+userinfo.getString("account_amt"));
                        ended_task_num_tv.setText(userinfo.getString("finish_task_num"));
                        released_task_num_tv.setText(userinfo.getString("pub_task_num"));
                        released_complaints_num_tv.setText(userinfo.getString("pub_tease_num"));
                        comment_complaints_num_tv.setText(userinfo.getString("comment_tease_num"));
                        ImageUtil.loadImage(mImageBg,background_img,R.drawable.default_user_bg);
                        // The angel row is shown only when the response carries a non-empty
                        // angel_url.
                        angel_layout.setVisibility(TextUtils.isEmpty(angel_url)?View.GONE:View.VISIBLE);
                    }

                    @Override
                    public void complete(String data) {

                    }
                });
    }

}
