/*
 * Shows a social task to the user who published it and runs the publisher's side of that task's
 * workflow. initView reads task_id from the launching intent and calls requestData. requestData
 * posts the id, stores the parsed reply in task_detail and reshapes the screen for the task's
 * status code: step icons through updateSateIcon, the bidder area through showMember, and which
 * bottom button appears and what it does. The actions are withdrawing the task (removetask),
 * picking a bidder (selectMember, then confirmMember) and confirming completion (commitFinish).
 * Each asks in a dialog, posts to the server and on success reloads through requestData or closes
 * the screen. The response handler and the click listeners share task_detail, u_id and
 * uIdSelected, so anything that reads task_detail relies on a successful load first.
 */
package com.ralrarix.android.VientianeSpace.app.Task.UI;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.milanix.android.asukaandroid.MilanixActivity;
import com.milanix.android.asukaandroid.comm.RefreshSender;
import com.milanix.android.asukaandroid.http.EGRequestParams;
import com.milanix.android.asukaandroid.view.annotation.ContentView;
import com.milanix.android.asukaandroid.view.annotation.ViewInject;
import com.ralrarix.android.VientianeSpace.Entity.SocialTaskDetailJavaBean;
import com.ralrarix.android.VientianeSpace.R;
import com.ralrarix.android.VientianeSpace.app.Friend.UI.FriendInfoActivity;
import com.ralrarix.android.VientianeSpace.app.Task.popwindow.TaskProcessPopwindow;
import com.ralrarix.android.VientianeSpace.component.ninegrid.NineGridImageLayout;
import com.ralrarix.android.VientianeSpace.http.HttpHelper;
import com.ralrarix.android.VientianeSpace.http.HttpUrls;
import com.ralrarix.android.VientianeSpace.http.OkhttpHelper;
import com.ralrarix.android.VientianeSpace.http.RequestResult;
import com.ralrarix.android.VientianeSpace.utils.ImageUtil;
import com.ralrarix.android.VientianeSpace.utils.PhoneUtils;
import com.ralrarix.android.VientianeSpace.utils.RiceTextUtil;
import com.ralrarix.android.VientianeSpace.utils.SystemUtil;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

import okhttp3.Call;

/**
 * The layout comes from the ContentView annotation, and each ViewInject field gets the view with
 * that id. initView and initEvent use these fields without null checks, so injection must be done
 * before either runs.
 */
@ContentView(R.layout.activity_task_detail_in_process_social_pusher)
public class Activity_TaskDetail_InProcess_Social_Pusher extends MilanixActivity implements View.OnClickListener {

    @ViewInject(R.id.iv_head)
    private ImageView head;

    @ViewInject(R.id.tv_nickname)
    private TextView nickname;

    @ViewInject(R.id.tv_label)
    private TextView tv_label;

    @ViewInject(R.id.tv_time)
    private TextView tv_time;

    @ViewInject(R.id.nine_photo)
    private NineGridImageLayout nine_photo;

    @ViewInject(R.id.tv_detail)
    private TextView tv_detail;

    @ViewInject(R.id.tv_process_detail)
    private TextView tv_process_detail;

    /**
     * Panel for the single bidder chosen for the task. showMember(false) fills it and shows it
     * whenever the list of bidders is hidden.
     */
    @ViewInject(R.id.ll_selected)
    private LinearLayout ll_selected;

    @ViewInject(R.id.iv_social_head_selected)
    private ImageView iv_social_head_selected;

    @ViewInject(R.id.tv_social_name_selected)
    private TextView tv_social_name_selected;

    /**
     * Five fixed avatar slots map to indexes 0 to 4 of accept_person. Bidders after the fifth get
     * no slot and cannot be opened or picked from this screen.
     */
    @ViewInject(R.id.iv_social_head1)
    private ImageView iv_social_head1;

    @ViewInject(R.id.iv_social_head2)
    private ImageView iv_social_head2;

    @ViewInject(R.id.iv_social_head3)
    private ImageView iv_social_head3;

    @ViewInject(R.id.iv_social_head4)
    private ImageView iv_social_head4;

    @ViewInject(R.id.iv_social_head5)
    private ImageView iv_social_head5;

    @ViewInject(R.id.tv_social_name1)
    private TextView tv_social_name1;

    @ViewInject(R.id.tv_social_name2)
    private TextView tv_social_name2;

    @ViewInject(R.id.tv_social_name3)
    private TextView tv_social_name3;

    @ViewInject(R.id.tv_social_name4)
    private TextView tv_social_name4;

    @ViewInject(R.id.tv_social_name5)
    private TextView tv_social_name5;

    /**
     * One select button per slot. Each is wired in showMember(true), and selectMember turns the
     * picked one orange and the rest grey.
     */
    @ViewInject(R.id.tv_social_select1)
    private TextView tv_social_select1;

    @ViewInject(R.id.tv_social_select2)
    private TextView tv_social_select2;

    @ViewInject(R.id.tv_social_select3)
    private TextView tv_social_select3;

    @ViewInject(R.id.tv_social_select4)
    private TextView tv_social_select4;

    @ViewInject(R.id.tv_social_select5)
    private TextView tv_social_select5;

    @ViewInject(R.id.tv_social_select_selected)
    private TextView tv_social_select_selected;

    /**
     * Sex icon per slot. showMember sets it from the bidder's sex field.
     */
    @ViewInject(R.id.iv_social_sex1)
    private ImageView iv_social_sex1;

    @ViewInject(R.id.iv_social_sex2)
    private ImageView iv_social_sex2;

    @ViewInject(R.id.iv_social_sex3)
    private ImageView iv_social_sex3;

    @ViewInject(R.id.iv_social_sex4)
    private ImageView iv_social_sex4;

    @ViewInject(R.id.iv_social_sex5)
    private ImageView iv_social_sex5;

    /**
     * Hidden in initView. Nothing else in this class makes it visible again.
     */
    @ViewInject(R.id.tv_money)
    private TextView tv_money;

    @ViewInject(R.id.tv_tip)
    private TextView tv_tip;

    /**
     * Row holding tv_cancle. The status branches in requestData change its label, colour and click
     * action.
     */
    @ViewInject(R.id.ll_operate)
    private LinearLayout ll_operate;

    @ViewInject(R.id.tv_cancle_tip)
    private TextView tv_cancle_tip;

    @ViewInject(R.id.tv_cancle)
    private TextView tv_cancle;

    /**
     * Starts as the intent extra. After each successful load it is overwritten with the server's
     * id. Every request from this screen sends it as task_id.
     */
    private String task_id;

    /**
     * Null until the first successful detail response. Listeners that read it either check for
     * null or are only reachable after a load has configured the screen.
     */
    private SocialTaskDetailJavaBean.ResponseParamBean.TaskDetailBean task_detail;

    /**
     * Main bottom button. Its text, style and listener are set again for each status, and
     * selectMember changes it as well.
     */
    @ViewInject(R.id.tv_task_commit)
    private TextView tv_task_commit;

    /**
     * Progress icons for the four steps, driven by updateSateIcon. iv_task_state6 is changed only
     * in the timeout branch.
     */
    @ViewInject(R.id.iv_task_state1)
    private ImageView iv_task_state1;

    @ViewInject(R.id.iv_task_state2)
    private ImageView iv_task_state2;

    @ViewInject(R.id.iv_task_state3)
    private ImageView iv_task_state3;

    @ViewInject(R.id.iv_task_state4)
    private ImageView iv_task_state4;

    @ViewInject(R.id.iv_task_state6)
    private ImageView iv_task_state6;

    /**
     * Tapping it calls the fixed service number through PhoneUtils. It is visible only while
     * showMember(true) has the bidder list on screen.
     */
    @ViewInject(R.id.fl_server_girl)
    private FrameLayout fl_server_girl;

    @ViewInject(R.id.ll_members_title)
    private LinearLayout ll_members_title;

    @ViewInject(R.id.ll_members)
    private LinearLayout ll_members;

    @ViewInject(R.id.tv_server_girl)
    private TextView tv_server_girl;

    /**
     * Anchor view for the task-course popup opened from tv_process_detail.
     */
    @ViewInject(R.id.fl_container)
    private FrameLayout fl_container;

    /**
     * Opens the dialer with the mobile number from the loaded task detail.
     */
    @ViewInject(R.id.tv_call_acceptor)
    private TextView tv_call_acceptor;

    /**
     * Shown and hidden together with ll_selected in showMember.
     */
    @ViewInject(R.id.ll_server_info)
    private LinearLayout ll_server_info;

    /**
     * Swapped with ll_join_success only in the timeout status. No other branch changes either one.
     */
    @ViewInject(R.id.ll_join_fail)
    private LinearLayout ll_join_fail;

    @ViewInject(R.id.ll_join_success)
    private LinearLayout ll_join_success;

    /**
     * First setup step: takes the task id and starts the asynchronous load that fills the rest of
     * the screen.
     */
    @Override
    protected void initView() {
        task_id = getIntent().getStringExtra("task_id");
        getToolBar().setTitle("任务详情");
        // Money and tip stay hidden for every status, since no later code shows them.
        tv_money.setVisibility(View.GONE);
        tv_tip.setVisibility(View.GONE);

        // The screen is only half set up until this request answers. Before then task_detail is
        // null and the guarded listeners do nothing.
        requestData();
    }

    @Override
    protected void initEvent() {
        // Two routes to the same fixed number. This one goes through PhoneUtils.call, and the text
        // view below builds its own dial intent.
        fl_server_girl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhoneUtils.call("400-0000000", Activity_TaskDetail_InProcess_Social_Pusher.this);
            }
        });
        tv_server_girl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only opens the dialer with the number filled in and places no call,
                // so it needs no call-phone permission.
                String phone = "400-0000000";
                Intent
                        intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
                        + phone));
                // NEW_TASK starts the dialer in its own task rather than on top of this activity's
                // stack.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        tv_call_acceptor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the mobile field of the loaded task, so it needs task_detail to have been
                // set by requestData.
                Intent
                        intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
                        + task_detail.mobile));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        tv_process_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the first successful load there is no course data, so the tap is ignored.
                if (task_detail == null) {
                    return;
                }
                // Passes the task's course data to the popup with a null third argument and shows
                // it over fl_container.
                new TaskProcessPopwindow<>(Activity_TaskDetail_InProcess_Social_Pusher.this, task_detail.task_course, null)
                        .show(fl_container);
            }
        });
        // The header avatar is the task's own user (task_detail.avatar), so tapping it opens that
        // user's profile by task_detail.u_id.
        head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (task_detail == null) {
                    return;
                }
                Intent intent = new Intent(getContext(), FriendInfoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("user_id", task_detail.u_id);

                intent.putExtras(bundle);
                // The same bundle travels as the intent's extras, which carry user_id, and as the
                // options argument of startActivity.
                startActivity(intent, bundle);
            }
        });
        // All five slot avatars and the chosen-bidder avatar go to this activity's onClick, which
        // tells them apart by view id.
        iv_social_head1.setOnClickListener(this);
        iv_social_head2.setOnClickListener(this);
        iv_social_head3.setOnClickListener(this);
        iv_social_head4.setOnClickListener(this);
        iv_social_head5.setOnClickListener(this);
        iv_social_head_selected.setOnClickListener(this);
    }

    /**
     * Maps a tapped avatar to a bidder and opens their profile. Slot views use fixed indexes 0 to
     * 4 of accept_person, and the chosen-bidder view uses uIdSelected.
     */
    @Override
    public void onClick(View v) {
        // Reads task_detail directly, which relies on the avatars only being tappable once a load
        // has filled the screen.
        List<SocialTaskDetailJavaBean.ResponseParamBean.TaskDetailBean.AcceptPersonBean>
                list = task_detail.accept_person;
        // A null or empty bidder list ends the tap, so even the chosen-bidder avatar does nothing
        // then.
        if (list == null || list.size() < 1) {
            return;
        } else {
            switch (v.getId()) {
                case R.id.iv_social_head1:
                    // Each slot checks the list is long enough for its index. With three bidders,
                    // for example, taps on slots four and five do nothing.
                    if (list.size() > 0) {
                        SocialTaskDetailJavaBean.ResponseParamBean.TaskDetailBean.AcceptPersonBean
                                acceptPersonBean = list.get(0);
                        jumpPersonInfo(acceptPersonBean.u_id);
                    }
                    break;
                case R.id.iv_social_head2:
                    if (list.size() > 1) {
                        SocialTaskDetailJavaBean.ResponseParamBean.TaskDetailBean.AcceptPersonBean
                                acceptPersonBean = list.get(1);
                        jumpPersonInfo(acceptPersonBean.u_id);
                    }
                    break;
                case R.id.iv_social_head3:
                    if (list.size() > 2) {
                        SocialTaskDetailJavaBean.ResponseParamBean.TaskDetailBean.AcceptPersonBean
                                acceptPersonBean = list.get(2);
                        jumpPersonInfo(acceptPersonBean.u_id);
                    }
                    break;
                case R.id.iv_social_head4:
                    if (list.size() > 3) {
                        SocialTaskDetailJavaBean.ResponseParamBean.TaskDetailBean.AcceptPersonBean
                                acceptPersonBean = list.get(3);
                        jumpPersonInfo(acceptPersonBean.u_id);
                    }
                    break;
                case R.id.iv_social_head5:
                    if (list.size() > 4) {
                        SocialTaskDetailJavaBean.ResponseParamBean.TaskDetailBean.AcceptPersonBean
                                acceptPersonBean = list.get(4);
                        jumpPersonInfo(acceptPersonBean.u_id);
                    }
                    break;
                case R.id.iv_social_head_selected:
                    // The chosen bidder can be at any position in the list, so its id comes from
                    // showMember's scan rather than from an index. It stays empty if no bidder
                    // matched there.
                    if (!TextUtils.isEmpty(uIdSelected)) {
                        jumpPersonInfo(uIdSelected);
                    }
                    break;
            }
        }
    }

    /**
     * Opens FriendInfoActivity for the given user id, packed the same way as the header-avatar
     * listener does it.
     */
    private void jumpPersonInfo(String userId) {
        Intent intent = new Intent(getContext(), FriendInfoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("user_id", userId);
        intent.putExtras(bundle);
        startActivity(intent, bundle);
    }

    /**
     * Loads the task detail and rebuilds every status-dependent part of the screen from it. It
     * runs at start and again after selecting a bidder or confirming completion.
     */
    private void requestData() {
        // With no network it only warns. No request is sent, and the screen keeps whatever it
        // showed before.
        if (!SystemUtil.isNetworkConnected()) {
            showWarning("请检查网络环境");
        } else {
            // Posts task_id to SOCIAL_TASK_DETAIL and handles the text body in the StringCallback
            // below.
            OkhttpHelper.post(getContext()).url(HttpUrls.SOCIAL_TASK_DETAIL)
                    .addParams("task_id", task_id)
                    .build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    // A transport failure only shows a warning, and task_detail and the views keep
                    // their earlier state.
                    showWarning("网络错误!");
                }

                @Override
                public void onResponse(String response, int id) {
                    try {
                        // fastjson maps the whole reply onto SocialTaskDetailJavaBean, whose error
                        // fields and response_param are read next.
                        SocialTaskDetailJavaBean socialTaskDetailJavaBean = JSON.parseObject(response, SocialTaskDetailJavaBean.class);
                        String error_code = socialTaskDetailJavaBean.error_code;
                        String error_message = socialTaskDetailJavaBean.error_message;
                        // "0000" is the only code treated as success. Any other code goes to
                        // RequestResult.error with the server's code and message.
                        if ("0000".equals(error_code)) {
                            SocialTaskDetailJavaBean.ResponseParamBean response_param = socialTaskDetailJavaBean.response_param;
                            task_detail = response_param.task_detail;
                            // Takes the id from the server so that later withdraw, select and
                            // finish requests use it.
                            task_id = task_detail.id;
                            // Each case sets the step icons, the bidder area and the bottom
                            // controls for one status. A code with no matching case, such as 260,
                            // changes none of these views and keeps layout defaults or the
                            // previous load's state.
                            switch (task_detail.task_status_code) {
                                case 210:        // 待接人
                                    // No step is lit yet. The bottom row's button keeps its layout
                                    // text and now starts the withdraw dialog, and its tip text is
                                    // cleared.
                                    updateSateIcon(false, false, false, false);
                                    tv_task_commit.setVisibility(View.GONE);
                                    ll_operate.setVisibility(View.VISIBLE);
                                    tv_cancle_tip.setText("");
                                    tv_cancle.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            removetask();
                                        }
                                    });
                                    break;
                                case 220:        // 待选定
                                    // The commit button is shown in its unchecked style and gets
                                    // no listener here. It only becomes active once selectMember
                                    // attaches confirmMember.
                                    tv_task_commit.setVisibility(View.VISIBLE);
                                    ll_operate.setVisibility(View.GONE);
                                    tv_task_commit.setText("确认选择");
                                    tv_task_commit.setBackgroundResource(R.drawable.shape_rec_unchecked);
                                    updateSateIcon(true, false, false, false);
                                    // Fills the five slots so the publisher can choose one bidder.
                                    showMember(true);
                                    break;
                                case 230:        // 待完成
                                    // First two steps lit. The chosen bidder's panel replaces the
                                    // list, and the bottom row becomes an orange completion button
                                    // that opens commitFinish.
                                    updateSateIcon(true, true, false, false);
                                    showMember(false);
                                    tv_task_commit.setVisibility(View.GONE);
                                    ll_operate.setVisibility(View.VISIBLE);
                                    tv_cancle_tip.setVisibility(View.VISIBLE);
                                    tv_cancle.setText("确认完成");
                                    tv_cancle.setTextColor(0xfff2992f);
                                    tv_cancle.setBackgroundResource(R.drawable.shape_border_circle_orange);
                                    tv_cancle.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            commitFinish();
                                        }
                                    });
                                    break;
                                case 240:        // 待确认
                                    updateSateIcon(true, true, true, false);
                                    showMember(false);
                                    // Three steps lit. Completion is confirmed through the main
                                    // commit button instead of the bottom row, with the same
                                    // commitFinish dialog.
                                    tv_task_commit.setVisibility(View.VISIBLE);
                                    ll_operate.setVisibility(View.GONE);
                                    tv_task_commit.setText("确认完成");
                                    tv_task_commit.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            commitFinish();
                                        }
                                    });
                                    break;
                                case 250:        // 已完成
                                    // All four steps lit. The commit button becomes a grey,
                                    // label-only view with its listener removed.
                                    updateSateIcon(true, true, true, true);
                                    showMember(false);
                                    tv_task_commit.setVisibility(View.VISIBLE);
                                    ll_operate.setVisibility(View.GONE);
                                    tv_task_commit.setText("已确认完成");
                                    tv_task_commit.setOnClickListener(null);
                                    tv_task_commit.setTextColor(0xff999999);
                                    tv_task_commit.setBackgroundColor(Color.WHITE);
                                    break;
                                case 270:       // 已超时
                                    // No updateSateIcon call here, so the step icons keep their
                                    // previous images. The bidder list stays visible, and the
                                    // join-fail block plus the timeout image replace the success
                                    // block.
                                    showMember(true);
                                    tv_task_commit.setVisibility(View.VISIBLE);
                                    ll_operate.setVisibility(View.GONE);
                                    tv_task_commit.setText("确认竞标超时");
                                    tv_task_commit.setOnClickListener(null);
                                    tv_task_commit.setTextColor(0xff999999);
                                    tv_task_commit.setBackgroundColor(Color.WHITE);
                                    ll_join_fail.setVisibility(View.VISIBLE);
                                    ll_join_success.setVisibility(View.GONE);
                                    iv_task_state6.setImageResource(R.mipmap.ic_task_social_time_out);
                                    break;
                            }

                            // These common fields are filled after the switch, so they are set for
                            // every status, including unmatched ones.
                            ImageUtil.ShowHeader(head, task_detail.avatar);
                            nickname.setText(task_detail.nickname);
                            tv_time.setText(task_detail.before_time);

                            // Type codes outside the four cases leave the tag empty and the label
                            // background unchanged. Code 30, for example, gives the social tag on
                            // a blue background.
                            String tag = "";
                            switch (task_detail.task_type_code) {
                                case 10:
                                    tag = "买类";
                                    tv_label.setBackgroundResource(R.drawable.shape_solide_orange);
                                    break;
                                case 11:
                                    tag = "卖类";
                                    tv_label.setBackgroundResource(R.drawable.shape_solide_pink);
                                    break;
                                case 20:
                                    tag = "出行";
                                    tv_label.setBackgroundResource(R.drawable.shape_solide_green);
                                    break;
                                case 30:
                                    tag = "社交";
                                    tv_label.setBackgroundResource(R.drawable.shape_solide_blue);
                                    break;
                            }
                            tv_label.setText(tag);
                            // The description combines the type tag with the task content through
                            // RiceTextUtil, so the label text also appears in the detail line.
                            tv_detail.setText(RiceTextUtil.getSpannableString(getContext(), tag, task_detail.task_content, 20));
                            // The grid is configured first and only then given the image URLs,
                            // which is the last step of a successful response.
                            nine_photo.setIsShowAll(false);
                            nine_photo.setSpacing(10);
                            nine_photo.setActivityInstance(Activity_TaskDetail_InProcess_Social_Pusher.this);
                            nine_photo.setUrlList(task_detail.task_images);
                        } else {
                            RequestResult.error(Activity_TaskDetail_InProcess_Social_Pusher.this, error_code, error_message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Id of the bidder picked with a select button. confirmMember sends it as user_id.
     */
    private String u_id;
    /**
     * Id of the chosen bidder found by showMember(false). It is used when the chosen-bidder avatar
     * is tapped.
     */
    private String uIdSelected;

    /**
     * Records a pick from slot i (0 to 4) and redraws the five select buttons: all are reset to
     * grey, then only slot i turns orange. An i outside 0 to 4 leaves all five grey.
     */
    private void selectMember(int i, final String u_id) {
        // The status 220 branch leaves the commit button without a listener, so the confirm dialog
        // becomes reachable only after a first pick.
        tv_task_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmMember();
            }
        });
        this.u_id = u_id;
        tv_social_select1.setBackgroundResource(R.drawable.shape_border_circle_gray);
        tv_social_select2.setBackgroundResource(R.drawable.shape_border_circle_gray);
        tv_social_select3.setBackgroundResource(R.drawable.shape_border_circle_gray);
        tv_social_select4.setBackgroundResource(R.drawable.shape_border_circle_gray);
        tv_social_select5.setBackgroundResource(R.drawable.shape_border_circle_gray);
        tv_social_select1.setTextColor(0xff999999);
        tv_social_select2.setTextColor(0xff999999);
        tv_social_select3.setTextColor(0xff999999);
        tv_social_select4.setTextColor(0xff999999);
        tv_social_select5.setTextColor(0xff999999);
        // Swaps the unchecked style set for status 220 for the active style, showing the button
        // can now be pressed.
        tv_task_commit.setBackgroundResource(R.drawable.shape_rec);
        switch (i) {
            case 0:
                tv_social_select1.setBackgroundResource(R.drawable.shape_border_circle_orange);
                tv_social_select1.setTextColor(0xfff2992f);
                break;
            case 1:
                tv_social_select2.setBackgroundResource(R.drawable.shape_border_circle_orange);
                tv_social_select2.setTextColor(0xfff2992f);
                break;
            case 2:
                tv_social_select3.setBackgroundResource(R.drawable.shape_border_circle_orange);
                tv_social_select3.setTextColor(0xfff2992f);
                break;
            case 3:
                tv_social_select4.setBackgroundResource(R.drawable.shape_border_circle_orange);
                tv_social_select4.setTextColor(0xfff2992f);
                break;
            case 4:
                tv_social_select5.setBackgroundResource(R.drawable.shape_border_circle_orange);
                tv_social_select5.setTextColor(0xfff2992f);
                break;
        }
    }

    /**
     * Asks whether to select the picked bidder. On confirm it posts task_id and u_id and then
     * shows a success dialog whose button reloads the task.
     */
    private void confirmMember() {
        // Builds a full-width, centred dialog from the two-title layout. It cannot be dismissed by
        // touching outside it.
        final Dialog dialog = new Dialog(getContext(), R.style.MyDialog);
        dialog.setContentView(R.layout.dialog_two_title);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        TextView cancel = dialog.findViewById(R.id.cancel);
        TextView sure = dialog.findViewById(R.id.sure);
        TextView title = dialog.findViewById(R.id.title);
        TextView content = dialog.findViewById(R.id.content);
        title.setText("确定要选择此竞标人吗?");
        // The body text is hidden, so only the title question is shown.
        content.setVisibility(View.GONE);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The question dialog closes before the request goes out, so a second tap cannot
                // reach it.
                dialog.dismiss();
                EGRequestParams params = new EGRequestParams();
                params.addBodyParameter("task_id", task_id);
                params.addBodyParameter("user_id", u_id);
                // HttpHelper.post sends the form body. Only its success callback acts, and
                // complete is left empty.
                HttpHelper.post(Activity_TaskDetail_InProcess_Social_Pusher.this, HttpUrls.SELECT_SOCIAL_TASK_V2, params,
                        new HttpHelper.Ok() {
                            @Override
                            public void success(String result) {
                                // A separate success dialog. The local name shadows the closed
                                // question dialog, so dismiss below acts on this one.
                                final Dialog dialog = new Dialog(getContext(), R.style.MyDialog);
                                dialog.setContentView(R.layout.dialog_success);
                                Window window = dialog.getWindow();
                                window.setGravity(Gravity.CENTER);
                                WindowManager.LayoutParams params = window.getAttributes();
                                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                window.setAttributes(params);
                                dialog.show();
                                dialog.setCanceledOnTouchOutside(false);
                                TextView sure = dialog.findViewById(R.id.sure);
                                TextView content = dialog.findViewById(R.id.content);
                                content.setText("选择竞标人成功");
                                sure.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        // Sends a JSON message with type tasksend through
                                        // RefreshSender, then reloads this screen so it moves to
                                        // the next status.
                                        JSONObject json = new JSONObject();
                                        json.put("type", "tasksend");
                                        RefreshSender.getInstances().sendMessage(json.toJSONString());
                                        dialog.dismiss();
                                        requestData();
                                    }
                                });
                            }

                            @Override
                            public void complete(String result) {

                            }
                        });
            }
        });
    }

    /**
     * Asks whether to withdraw the task. On confirm it posts task_id to REMOVE_TASK_V2 and on
     * success shows a dialog whose button closes the activity.
     */
    private void removetask() {
        final Dialog dialog = new Dialog(getContext(), R.style.MyDialog);
        dialog.setContentView(R.layout.dialog_two_title);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        TextView cancel = dialog.findViewById(R.id.cancel);
        TextView sure = dialog.findViewById(R.id.sure);
        TextView title = dialog.findViewById(R.id.title);
        TextView content = dialog.findViewById(R.id.content);
        // Same two-title dialog as the other actions, with only the title question visible.
        title.setText("确定要撤销此任务吗?");
        content.setVisibility(View.GONE);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                EGRequestParams params = new EGRequestParams();
                params.addBodyParameter("task_id", task_id);
                // Only task_id is sent. No bidder is involved in withdrawing.
                HttpHelper.post(Activity_TaskDetail_InProcess_Social_Pusher.this, HttpUrls.REMOVE_TASK_V2, params,
                        new HttpHelper.Ok() {
                            @Override
                            public void success(String result) {
                                final Dialog dialog = new Dialog(getContext(), R.style.MyDialog);
                                dialog.setContentView(R.layout.dialog_success);
                                Window window = dialog.getWindow();
                                window.setGravity(Gravity.CENTER);
                                WindowManager.LayoutParams params = window.getAttributes();
                                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                window.setAttributes(params);
                                dialog.show();
                                dialog.setCanceledOnTouchOutside(false);
                                TextView sure = dialog.findViewById(R.id.sure);
                                TextView content = dialog.findViewById(R.id.content);
                                content.setText("任务撤销成功");
                                sure.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        // Sends the same tasksend message as after a bidder is
                                        // selected.
                                        JSONObject json = new JSONObject();
                                        json.put("type", "tasksend");
                                        RefreshSender.getInstances().sendMessage(json.toJSONString());
                                        dialog.dismiss();

                                        // After a withdrawal the activity closes instead of
                                        // reloading.
                                        finish();
                                    }
                                });
                            }

                            @Override
                            public void complete(String result) {

                            }
                        });
            }
        });
    }

    /**
     * Switches the middle area between the bidder list (true) and the chosen-bidder panel (false).
     * It reads task_detail, so it is only called from a successful response.
     */
    private void showMember(boolean isShow) {
        if (!isShow) {
            ll_members_title.setVisibility(View.GONE);
            ll_members.setVisibility(View.GONE);
            fl_server_girl.setVisibility(View.GONE);
            ll_selected.setVisibility(View.VISIBLE);
            ll_server_info.setVisibility(View.VISIBLE);
            // Fills the panel from the first bidder whose own status is 230, 240 or 250 and then
            // stops. If none matches, the panel keeps its earlier content and uIdSelected stays
            // unchanged.
            List<SocialTaskDetailJavaBean.ResponseParamBean.TaskDetailBean.AcceptPersonBean>
                    list = task_detail.accept_person;
            for (int i = 0, len = list.size(); i < len; i++) {
                SocialTaskDetailJavaBean.ResponseParamBean.TaskDetailBean.AcceptPersonBean
                        acceptPersonBean = list.get(i);
                switch (acceptPersonBean.task_status_code) {
                    case 230:
                    case 240:
                    case 250:
                        ImageUtil.ShowHeader(iv_social_head_selected, acceptPersonBean.avatar);
                        uIdSelected = acceptPersonBean.u_id;
                        tv_social_name_selected.setText(acceptPersonBean.nickname);
                        return;
                }
            }
        } else {
            // The list mode shows the member title, the slots and the service-call frame, and
            // hides the chosen-bidder panel and the info block.
            ll_members_title.setVisibility(View.VISIBLE);
            ll_members.setVisibility(View.VISIBLE);
            fl_server_girl.setVisibility(View.VISIBLE);
            ll_selected.setVisibility(View.GONE);
            ll_server_info.setVisibility(View.GONE);
            List<SocialTaskDetailJavaBean.ResponseParamBean.TaskDetailBean.AcceptPersonBean>
                    list = task_detail.accept_person;
            // A null list leaves the slots as they are. Each slot below is filled only when the
            // list reaches its index.
            if (list != null) {
                int size = list.size();
                if (size > 0) {
                    final SocialTaskDetailJavaBean.ResponseParamBean.TaskDetailBean.AcceptPersonBean
                            acceptPersonBean = list.get(0);
                    tv_social_name1.setVisibility(View.VISIBLE);
                    tv_social_select1.setVisibility(View.VISIBLE);
                    iv_social_sex1.setVisibility(View.VISIBLE);
                    ImageUtil.ShowHeader(iv_social_head1, acceptPersonBean.avatar);
                    // A sex value of "0" shows the woman icon. Any other value, null included,
                    // shows the man icon, since TextUtils.equals accepts null.
                    iv_social_sex1.setImageResource(TextUtils.equals("0", acceptPersonBean.sex)
                            ? R.mipmap.ic_sex_woman : R.mipmap.ic_sex_man);
                    tv_social_name1.setText(acceptPersonBean.nickname);
                    // The listener captures this slot's final bean, so each select button passes
                    // its own index and bidder id to selectMember.
                    tv_social_select1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectMember(0, acceptPersonBean.u_id);
                        }
                    });
                }

                if (size > 1) {
                    final SocialTaskDetailJavaBean.ResponseParamBean.TaskDetailBean.AcceptPersonBean
                            acceptPersonBean = list.get(1);
                    tv_social_name2.setVisibility(View.VISIBLE);
                    tv_social_select2.setVisibility(View.VISIBLE);
                    iv_social_sex2.setVisibility(View.VISIBLE);
                    ImageUtil.ShowHeader(iv_social_head2, acceptPersonBean.avatar);
                    iv_social_sex2.setImageResource(TextUtils.equals("0", acceptPersonBean.sex)
                            ? R.mipmap.ic_sex_woman : R.mipmap.ic_sex_man);
                    tv_social_name2.setText(acceptPersonBean.nickname);
                    tv_social_select2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectMember(1, acceptPersonBean.u_id);
                        }
                    });
                }
                if (size > 2) {
                    final SocialTaskDetailJavaBean.ResponseParamBean.TaskDetailBean.AcceptPersonBean
                            acceptPersonBean = list.get(2);
                    tv_social_name3.setVisibility(View.VISIBLE);
                    tv_social_select3.setVisibility(View.VISIBLE);
                    iv_social_sex3.setVisibility(View.VISIBLE);
                    ImageUtil.ShowHeader(iv_social_head3, acceptPersonBean.avatar);
                    iv_social_sex3.setImageResource(TextUtils.equals("0", acceptPersonBean.sex)
                            ? R.mipmap.ic_sex_woman : R.mipmap.ic_sex_man);
                    tv_social_name3.setText(acceptPersonBean.nickname);
                    tv_social_select3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectMember(2, acceptPersonBean.u_id);
                        }
                    });
                }
                if (size > 3) {
                    final SocialTaskDetailJavaBean.ResponseParamBean.TaskDetailBean.AcceptPersonBean
                            acceptPersonBean = list.get(3);
                    tv_social_name4.setVisibility(View.VISIBLE);
                    tv_social_select4.setVisibility(View.VISIBLE);
                    iv_social_sex4.setVisibility(View.VISIBLE);
                    ImageUtil.ShowHeader(iv_social_head4, acceptPersonBean.avatar);
                    iv_social_sex4.setImageResource(TextUtils.equals("0", acceptPersonBean.sex)
                            ? R.mipmap.ic_sex_woman : R.mipmap.ic_sex_man);
                    tv_social_name4.setText(acceptPersonBean.nickname);
                    tv_social_select4.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectMember(3, acceptPersonBean.u_id);
                        }
                    });
                }
                if (size > 4) {
                    final SocialTaskDetailJavaBean.ResponseParamBean.TaskDetailBean.AcceptPersonBean
                            acceptPersonBean = list.get(4);
                    tv_social_name5.setVisibility(View.VISIBLE);
                    tv_social_select5.setVisibility(View.VISIBLE);
                    iv_social_sex5.setVisibility(View.VISIBLE);
                    ImageUtil.ShowHeader(iv_social_head5, acceptPersonBean.avatar);
                    iv_social_sex5.setImageResource(TextUtils.equals("0", acceptPersonBean.sex)
                            ? R.mipmap.ic_sex_woman : R.mipmap.ic_sex_man);
                    tv_social_name5.setText(acceptPersonBean.nickname);
                    tv_social_select5.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectMember(4, acceptPersonBean.u_id);
                        }
                    });
                }
            }
        }
    }

    /**
     * Asks whether to submit completion. On confirm it checks the network, posts task_id to
     * PUB_FINISH_SOCIAL_TASK_V2 and reloads on success. Statuses 230 and 240 both use it.
     */
    private void commitFinish() {
        final Dialog dialog = new Dialog(getContext(), R.style.MyDialog);
        dialog.setContentView(R.layout.dialog_two_title);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        TextView cancel = dialog.findViewById(R.id.cancel);
        TextView sure = dialog.findViewById(R.id.sure);
        TextView title = dialog.findViewById(R.id.title);
        TextView content = dialog.findViewById(R.id.content);
        // Same dialog setup as the other actions, with only the title question visible.
        title.setText("确定要提交完成吗?");
        content.setVisibility(View.GONE);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The network is checked only after the user confirms. Offline, the dialog has
                // already closed and only a warning appears.
                if (!SystemUtil.isNetworkConnected()) {
                    showWarning("请检查网络环境");
                } else {
                    OkhttpHelper.post(getContext()).url(HttpUrls.PUB_FINISH_SOCIAL_TASK_V2)
                            .addParams("task_id", task_id)
                            .build().execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            showWarning("网络错误!");
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            try {
                                // Parsed as a generic JSONObject because only error_code and
                                // error_message are read from this reply.
                                JSONObject jsonObject = JSON.parseObject(response);
                                String error_code = jsonObject.getString("error_code");
                                String error_message = jsonObject.getString("error_message");
                                if ("0000".equals(error_code)) {
                                    // On success the detail is reloaded so the status and buttons
                                    // move on. Other codes go to RequestResult.error.
                                    showSuccess("已提交完成");
                                    requestData();
                                } else {
                                    RequestResult.error(Activity_TaskDetail_InProcess_Social_Pusher.this, error_code, error_message);
                                }
                            } catch (Exception e) {
                                // Parse failures are printed and ignored, so nothing on screen
                                // changes.
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Each flag picks the checked or plain image for one of the four steps, in order. For example,
     * (true, true, false, false) from status 230 lights the first two steps and leaves the last
     * two plain.
     */
    private void updateSateIcon(boolean pk, boolean done, boolean commit, boolean finish) {
        iv_task_state1.setImageResource(pk ? R.mipmap.ic_task_social_pk_checked : R.mipmap.ic_task_social_pk);
        iv_task_state2.setImageResource(done ? R.mipmap.ic_task_social_done_checked : R.mipmap.ic_task_social_done);
        iv_task_state3.setImageResource(commit ? R.mipmap.ic_task_social_commit_checked : R.mipmap.ic_task_social_commit);
        iv_task_state4.setImageResource(finish ? R.mipmap.ic_task_social_finish_checked : R.mipmap.ic_task_social_finish);
    }

    /**
     * Hook overridden from the base activity. Its body is empty, so this screen takes no action on
     * any message passed to it.
     */
    @Override
    protected void oberserMsg(String type, JSONObject jb) {

    }

}
