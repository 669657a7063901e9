/*
 * Shows a social task's details to a user on the accepting side and lets them bid on it or submit
 * it as finished, depending on the task's status. initView reads the task id from the intent and
 * the current user id from preferences, then calls requestData. requestData posts the id, parses
 * the reply into task_detail, and redraws the progress icons, the single action button, the member
 * row and the task body according to task_status_code. The button's handlers, toJoin and
 * commitFinish, each send their own request and then call requestData again, so the screen is
 * rebuilt from the server's new state. task_detail stays null until the first successful reply,
 * and the author-avatar and process-detail listeners return early while it is null.
 */
package com.ralrarix.android.VientianeSpace.app.Task.UI;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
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
import com.milanix.android.asukaandroid.rxbus.RxBus;
import com.milanix.android.asukaandroid.view.annotation.ContentView;
import com.milanix.android.asukaandroid.view.annotation.ViewInject;
import com.ralrarix.android.VientianeSpace.Entity.RxMainTabBean;
import com.ralrarix.android.VientianeSpace.Entity.SocialTaskDetailJavaBean;
import com.ralrarix.android.VientianeSpace.R;
import com.ralrarix.android.VientianeSpace.app.Friend.UI.FriendInfoActivity;
import com.ralrarix.android.VientianeSpace.app.Main.UI.MainActivity;
import com.ralrarix.android.VientianeSpace.app.Task.popwindow.SocialTaskJoinPopwindow;
import com.ralrarix.android.VientianeSpace.app.Task.popwindow.TaskProcessPopwindow;
import com.ralrarix.android.VientianeSpace.app.Topic.Interface.OnCallBack;
import com.ralrarix.android.VientianeSpace.app.UserCenter.UI.LoginActivity;
import com.ralrarix.android.VientianeSpace.component.ninegrid.NineGridImageLayout;
import com.ralrarix.android.VientianeSpace.http.HttpHelper;
import com.ralrarix.android.VientianeSpace.http.HttpUrls;
import com.ralrarix.android.VientianeSpace.http.OkhttpHelper;
import com.ralrarix.android.VientianeSpace.http.RequestResult;
import com.ralrarix.android.VientianeSpace.utils.APKVersionCodeUtils;
import com.ralrarix.android.VientianeSpace.utils.ImageUtil;
import com.ralrarix.android.VientianeSpace.utils.PhoneUtils;
import com.ralrarix.android.VientianeSpace.utils.PreferencesUtil;
import com.ralrarix.android.VientianeSpace.utils.RiceTextUtil;
import com.ralrarix.android.VientianeSpace.utils.SystemUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

import okhttp3.Call;

/**
 * Implements View.OnClickListener itself so the five member avatars can share one handler, which
 * picks the person by view id.
 */
@ContentView(R.layout.activity_task_detail_in_process_social_acceptor)
public class Activity_TaskDetail_InProcess_Social_Acceptor extends MilanixActivity implements View.OnClickListener {

    /**
     * First of the four progress step icons. updateSateIcon switches each of them between a plain
     * image and a checked image.
     */
    @ViewInject(R.id.iv_task_state1)
    private ImageView iv_task_state1;
    /**
     * Set only in the branch for status 260 or 270, where it shows one of two failure images.
     */
    @ViewInject(R.id.iv_task_state6)
    private ImageView iv_task_state6;
    @ViewInject(R.id.iv_task_state2)
    private ImageView iv_task_state2;
    @ViewInject(R.id.iv_task_state3)
    private ImageView iv_task_state3;
    @ViewInject(R.id.iv_task_state4)
    private ImageView iv_task_state4;
    @ViewInject(R.id.iv_head)
    private ImageView head;//头像
    @ViewInject(R.id.tv_nickname)
    private TextView nickname;//昵称
    @ViewInject(R.id.tv_time)
    private TextView tv_time;//几分钟前
    @ViewInject(R.id.tv_label)
    private TextView tv_label;
    @ViewInject(R.id.tv_detail)
    private TextView tv_detail;//任务内容
    @ViewInject(R.id.nine_photo)
    private NineGridImageLayout nine_photo;//图片
    /**
     * Hidden in every status branch, because tv_task_commit takes its place as the action area.
     */
    @ViewInject(R.id.ll_operate)
    private LinearLayout ll_operate;

    /**
     * Made visible only for status 260 or 270, and ll_join_success is hidden at the same time.
     */
    @ViewInject(R.id.ll_join_fail)
    private LinearLayout ll_join_fail;

    /**
     * tv_cancle and tv_cancle_tip are injected, but no code here sets or reads them.
     */
    @ViewInject(R.id.tv_cancle)
    private TextView tv_cancle;

    @ViewInject(R.id.tv_cancle_tip)
    private TextView tv_cancle_tip;

    /**
     * Clicking it opens a popup that lists the task's course entries.
     */
    @ViewInject(R.id.tv_process_detail)
    private TextView tv_process_detail;
    @ViewInject(R.id.tv_call_acceptor)
    private TextView tv_call_acceptor;
    /**
     * Anchor view for every popup this screen shows.
     */
    @ViewInject(R.id.fl_container)
    private FrameLayout fl_container;

    /**
     * tv_money and tv_tip are hidden in initView and never shown again on this screen.
     */
    @ViewInject(R.id.tv_money)
    private TextView tv_money;
    @ViewInject(R.id.tv_tip)
    private TextView tv_tip;


    @ViewInject(R.id.tv_server_girl)
    private TextView tv_server_girl;
    /**
     * Clicking it dials a fixed phone number. It is hidden for status 210 and shown again by
     * showMember.
     */
    @ViewInject(R.id.fl_server_girl)
    private FrameLayout fl_server_girl;

        /**
         * Stays as the layout declares it until showMember makes it visible.
         */
        @ViewInject(R.id.ll_members)
        private LinearLayout ll_members;
        @ViewInject(R.id.ll_members_title)
        private LinearLayout ll_members_title;

        /**
         * The single action button. Each status branch replaces its text, colours and listener.
         */
        @ViewInject(R.id.tv_task_commit)
        private TextView tv_task_commit;

        /**
         * Hidden only in the 260/270 branch, where ll_join_fail replaces it.
         */
        @ViewInject(R.id.ll_join_success)
        private LinearLayout ll_join_success;
    /**
     * Five fixed avatar slots. Slot n shows accept_person entry n-1, and showMember fills the
     * slots in order.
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
        /**
         * Sex icon for each slot. A sex value of "0" picks the woman icon, and any other value
         * picks the man icon.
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
         * Selection mark for each slot. It is visible only when showMember is called with
         * show_select true.
         */
        @ViewInject(R.id.iv_social_select1)
        private ImageView iv_social_select1;
        @ViewInject(R.id.iv_social_select2)
        private ImageView iv_social_select2;
        @ViewInject(R.id.iv_social_select3)
        private ImageView iv_social_select3;
        @ViewInject(R.id.iv_social_select4)
        private ImageView iv_social_select4;
        @ViewInject(R.id.iv_social_select5)
        private ImageView iv_social_select5;
        /**
         * Nickname label for each slot, made visible when that slot is filled.
         */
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
     * Read from the intent first and then overwritten with the id the server returns. Both toJoin
     * and commitFinish send it.
     */
    private String task_id;
    /**
     * Replaced as a whole on each successful load. The listeners read it when they are clicked, so
     * they always see the latest data.
     */
    private SocialTaskDetailJavaBean.ResponseParamBean.TaskDetailBean task_detail;
    /**
     * Compared with each accepted person's u_id so the viewer's own slot gets the checked variant
     * of the unselected mark.
     */
    private String userId;

    /**
     * Runs once when the screen is set up. It hides the money rows, records the viewer's id and
     * starts the first load.
     */
    @Override
    protected void initView() {
        task_id = getIntent().getStringExtra("task_id");
        getToolBar().setTitle("任务详情");

        tv_money.setVisibility(View.GONE);
        tv_tip.setVisibility(View.GONE);

        // Read before requestData so that showMember already has the id when the first reply
        // arrives.
        userId = PreferencesUtil.getInstatnce(this).getUser().getString("id");
        // No task data is shown until this request returns. If the network is down, the screen
        // keeps only its layout defaults.
        requestData();
    }

    /**
     * Registers every click listener up front. None of them capture task data here; they read
     * fields only when clicked.
     */
    @Override
    protected void initEvent() {

        fl_server_girl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The number is fixed and does not come from the task.
                PhoneUtils.call("400-0000000", Activity_TaskDetail_InProcess_Social_Acceptor.this);
            }
        });

        tv_process_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored until a load has filled task_detail.
                if (task_detail == null) {
                    return;
                }

                // Passes task_course with no callback, and the popup is anchored on fl_container.
                new TaskProcessPopwindow(Activity_TaskDetail_InProcess_Social_Acceptor.this, task_detail.task_course, null).show(fl_container);
            }


        });

        head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (task_detail == null) {
                    return;
                }
                // Opens the profile of the task's author, using the task's own u_id rather than an
                // accepted person's.
                jumpPersonInfo(task_detail.u_id);
            }
        });

        // All five avatar slots route to this activity's onClick below.
        iv_social_head1.setOnClickListener(this);

        iv_social_head2.setOnClickListener(this);

        iv_social_head3.setOnClickListener(this);
        iv_social_head4.setOnClickListener(this);
        iv_social_head5.setOnClickListener(this);
    }

    /**
     * Puts user_id into a Bundle under the key "user_id". The same bundle goes into the intent
     * extras and is also passed as startActivity's options argument.
     */
    private void jumpPersonInfo(String user_id){
        Intent intent = new Intent(getContext(), FriendInfoActivity.class);
        Bundle bundle = new Bundle();

        bundle.putString("user_id", user_id);

        intent.putExtras(bundle);

        startActivity(intent, bundle);
    }

    /**
     * Maps the tapped avatar slot to an index in accept_person. For example, tapping the third
     * avatar when only two people accepted gives size 2, which is not greater than 2, so nothing
     * opens.
     */
    @Override
    public void onClick(View v) {

        List<SocialTaskDetailJavaBean.ResponseParamBean.TaskDetailBean.AcceptPersonBean> accept_person = task_detail.accept_person;

        // An empty or null list means no slot can open a profile.
        if(accept_person == null || accept_person.size() < 1)
            return;

        switch (v.getId())
        {
            case R.id.iv_social_head1:
                if(accept_person.size()>0){
                    jumpPersonInfo(accept_person.get(0).u_id);
                }

                break;
            case R.id.iv_social_head2:
                if(accept_person.size()>1){
                    jumpPersonInfo(accept_person.get(1).u_id);
                }

                break;
            case R.id.iv_social_head3:
                if(accept_person.size()>2){
                    jumpPersonInfo(accept_person.get(2).u_id);
                }

                break;
            case R.id.iv_social_head4:
                if(accept_person.size()>3){
                    jumpPersonInfo(accept_person.get(3).u_id);
                }

                break;
            case R.id.iv_social_head5:
                if(accept_person.size()>4){
                    jumpPersonInfo(accept_person.get(4).u_id);
                }

                break;
        }
    }

    /**
     * Checks the network first. When it is offline, it shows a warning and sends no request, so
     * the current screen content stays as it is.
     */
    private void requestData(){
        if (!SystemUtil.isNetworkConnected()){
            showWarning("请检查网络环境");
            return;
        }

        // Posts task_id to the social task detail endpoint, and the reply is handled in the string
        // callback below.
        OkhttpHelper.post(getContext())
                .url(HttpUrls.SOCIAL_TASK_DETAIL)
                .addParams("task_id", task_id)
                .addParams("task_id", task_id)
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e, int id) {

                        // On a transport failure it only warns, so the previously drawn state
                        // stays on screen.
                        showWarning("网络错误!");
                    }

                    @Override
                    public void onResponse(String response, int id) {

                        // Any exception in parsing or in the drawing below is caught and printed.
                        // Drawing stops at that point, which can leave the screen partly updated.
                        try{
                            SocialTaskDetailJavaBean bean = JSON.parseObject(response, SocialTaskDetailJavaBean.class);

                            String error_code = bean.error_code;
                            String error_message = bean.error_message;

                            // "0000" marks success. Any other code, together with its message,
                            // goes to RequestResult.error.
                            if ("0000".equals(error_code)){
                                SocialTaskDetailJavaBean.ResponseParamBean response_param = bean.response_param;

                                task_detail = response_param.task_detail;
                                // Later requests from toJoin and commitFinish use the id the
                                // server returned.
                                task_id = task_detail.id;

                                // Each listed status sets the progress icons, the action button
                                // and the member row. A code not listed here leaves those views as
                                // they were, but the header and body below are still drawn.
                                switch (task_detail.task_status_code)
                                {
                                    // Status 210 checks no progress step. The button offers
                                    // bidding through toJoin, and the hotline is hidden.
                                    // showMember is not called, so the member row keeps its layout
                                    // visibility.
                                    case 210:
                                        updateSateIcon(false, false, false, false);

                                        tv_task_commit.setVisibility(View.VISIBLE);
                                        tv_task_commit.setText("去竞标");
                                        ll_operate.setVisibility(View.GONE);
                                        fl_server_girl.setVisibility(View.GONE);
                                        tv_task_commit.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                                toJoin();
                                            }
                                        });
                                        break;
                                    case 220:
                                        // Status 220 with identity 3 still offers the bid button.
                                        // Any other identity sees an inert button with grey text
                                        // on a white background.
                                        if(task_detail.identity == 3){
                                            tv_task_commit.setVisibility(View.VISIBLE);
                                            tv_task_commit.setText("去竞标");
                                            ll_operate.setVisibility(View.GONE);
                                            tv_task_commit.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {

                                                    toJoin();
                                                }
                                            });
                                        }else{
                                            tv_task_commit.setVisibility(View.VISIBLE);
                                            ll_operate.setVisibility(View.GONE);
                                            tv_task_commit.setText("竞标中");
                                            tv_task_commit.setTextColor(0xff999999);
                                            tv_task_commit.setBackgroundColor(Color.WHITE);
                                            tv_task_commit.setOnClickListener(null);
                                        }
                                        // Status 220 checks only the first progress step. It shows
                                        // members without selection marks.
                                        updateSateIcon(true, false, false, false);

                                        showMember(false);
                                        break;
                                    // Status 230 checks two steps and shows the selection marks.
                                    // The button opens the finish confirmation.
                                    case 230:
                                        updateSateIcon(true, true, false, false);

                                        showMember(true);

                                        tv_task_commit.setVisibility(View.VISIBLE);
                                        tv_task_commit.setText("提交完成");
                                        ll_operate.setVisibility(View.GONE);
                                        tv_task_commit.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                commitFinish();
                                            }
                                        });

                                        // When accept_alert exists and is_remind is 1, a success
                                        // popup shows the alert's avatar and nickname. Without an
                                        // alert, nothing pops up.
                                        SocialTaskDetailJavaBean.ResponseParamBean.TaskDetailBean.AcceptAlertBean accept_alert = task_detail.accept_alert;

                                        if(accept_alert != null && accept_alert.is_remind == 1){
                                            new SocialTaskJoinPopwindow(Activity_TaskDetail_InProcess_Social_Acceptor.this, true,
                                                    accept_alert.avatar, accept_alert.nickname, "成功中标!", "快去执行任务吧", null)
                                                    .show(fl_container);
                                        }

                                        break;
                                    // Status 240 checks three steps and turns the button into an
                                    // inert grey label.
                                    case 240:
                                        updateSateIcon(true, true, true, false);

                                        showMember(true);

                                        tv_task_commit.setVisibility(View.VISIBLE);
                                        tv_task_commit.setText("等待确认完成");
                                        ll_operate.setVisibility(View.GONE);
                                        tv_task_commit.setOnClickListener(null);
                                        tv_task_commit.setTextColor(0xff999999);
                                        tv_task_commit.setBackgroundColor(Color.WHITE);

                                        break;
                                    // Status 250 checks all four steps, and the button is again an
                                    // inert grey label.
                                    case 250:
                                        updateSateIcon(true, true, true, true);

                                        showMember(true);

                                        tv_task_commit.setVisibility(View.VISIBLE);
                                        tv_task_commit.setText("已确认完成");
                                        ll_operate.setVisibility(View.GONE);
                                        tv_task_commit.setOnClickListener(null);
                                        tv_task_commit.setTextColor(0xff999999);
                                        tv_task_commit.setBackgroundColor(Color.WHITE);

                                        break;
                                    // Statuses 260 and 270 share this branch. The four progress
                                    // icons are not updated here, and iv_task_state6 shows the
                                    // fail image for 260 and the time-out image for 270.
                                    case 260:
                                    case 270:
                                        showMember(true);

                                        tv_task_commit.setVisibility(View.VISIBLE);
                                        ll_operate.setVisibility(View.GONE);
                                        tv_task_commit.setText("竞标失败");
                                        tv_task_commit.setOnClickListener(null);
                                        tv_task_commit.setTextColor(0xff999999);
                                        tv_task_commit.setBackgroundColor(Color.WHITE);

                                        ll_join_fail.setVisibility(View.VISIBLE);
                                        ll_join_success.setVisibility(View.GONE);
                                        iv_task_state6.setImageResource(task_detail.task_status_code == 260 ? R.mipmap.ic_task_social_fail_checked : R.mipmap.ic_task_social_time_out);

                                        //竞标失败弹出框
                                        SocialTaskDetailJavaBean.ResponseParamBean.TaskDetailBean.AcceptAlertBean alertBean = task_detail.accept_alert;

                                        // The failure popup appears only when is_remind is 1. Its
                                        // callback sets tab4OrderFragment to 1 on the shared
                                        // RxMainTabBean, starts MainActivity, posts the bean on
                                        // RxBus, and then finishes this screen.
                                        if(alertBean != null && alertBean.is_remind == 1){
                                            new SocialTaskJoinPopwindow(Activity_TaskDetail_InProcess_Social_Acceptor.this, false,
                                                    alertBean.avatar, alertBean.nickname, "竞标失败!", "快去任务大厅接受适合您的任务吧", new OnCallBack() {
                                                @Override
                                                public void callBack() {
                                                    RxMainTabBean tabBean = RxMainTabBean.instance();
                                                    tabBean.tab4OrderFragment = 1;

                                                    Intent intent = new Intent(Activity_TaskDetail_InProcess_Social_Acceptor.this, MainActivity.class);
                                                    startActivity(intent);
                                                    RxBus.getDefault().post(tabBean);
                                                    finish();
                                                }
                                            }).show(fl_container);
                                        }


                                        break;
                                }

                                // From here on, the header, label, body and photos are drawn for
                                // every successful reply, whatever the status.
                                ImageUtil.ShowHeader(head, task_detail.avatar);

                                nickname.setText(task_detail.nickname);

                                tv_time.setText(task_detail.before_time);

                                String labelString = "";

                                // task_type_code chooses the label text and background. For
                                // example, 30 gives "社交" on a blue shape. An unlisted code leaves
                                // the text empty and the background unchanged.
                                switch (task_detail.task_type_code)
                                {
                                    case 10:
                                        labelString = "买类";
                                        tv_label.setBackgroundResource(R.drawable.shape_solide_orange);
                                        break;
                                    case 11:
                                        labelString = "卖类";
                                        tv_label.setBackgroundResource(R.drawable.shape_solide_pink);
                                        break;
                                    case 20:
                                        labelString = "出行";
                                        tv_label.setBackgroundResource(R.drawable.shape_solide_green);
                                        break;
                                    case 30:
                                        labelString = "社交";
                                        tv_label.setBackgroundResource(R.drawable.shape_solide_blue);
                                        break;
                                }

                                tv_label.setText(labelString);

                                // The label text is passed to RiceTextUtil along with the task
                                // content and the size argument 20 to build the detail text.
                                tv_detail.setText(RiceTextUtil.getSpannableString(getContext(), labelString, task_detail.task_content, 20));

                                // The grid's options are set before the URL list is handed over.
                                nine_photo.setIsShowAll(false);
                                nine_photo.setSpacing(10);
                                nine_photo.setActivityInstance(Activity_TaskDetail_InProcess_Social_Acceptor.this);
                                nine_photo.setUrlList(task_detail.task_images);




                            }
                            else{
                                RequestResult.error(Activity_TaskDetail_InProcess_Social_Acceptor.this, error_code, error_message);
                            }

                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Messages delivered to this screen through this hook are ignored.
     */
    @Override
    protected void oberserMsg(String msg, JSONObject jsonObject) {

    }

    /**
     * Sets the selection image of slot position (0 to 4). Any other position is silently ignored.
     */
    private void selectMember(int position, int ic_res){
        switch (position)
        {
            case 0:
                iv_social_select1.setImageResource(ic_res);
                break;
            case 1:
                iv_social_select2.setImageResource(ic_res);
                break;
            case 2:
                iv_social_select3.setImageResource(ic_res);
                break;
            case 3:
                iv_social_select4.setImageResource(ic_res);
                break;
            case 4:
                iv_social_select5.setImageResource(ic_res);
                break;
        }
    }

    /**
     * Shows a centred, full-width confirmation dialog that cannot be dismissed by touching outside
     * it. Confirming posts task_id to the bid endpoint through HttpHelper.
     */
    private void toJoin() {
        final Dialog dialog = new Dialog(getContext(),
                R.style.MyDialog);
        dialog.setContentView(R.layout.dialog_two_title);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams p = window.getAttributes();
        p.width = WindowManager.LayoutParams.MATCH_PARENT;
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(p);
        dialog.show();
        // Set after show(), so it applies to the dialog already on screen.
        dialog.setCanceledOnTouchOutside(false);
        TextView cancel = dialog.findViewById(R.id.cancel);
        TextView sure = dialog.findViewById(R.id.sure);

        TextView title = dialog.findViewById(R.id.title);
        TextView content = dialog.findViewById(R.id.content);
        title.setText("确定要参与竞标吗?");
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
                // The dialog is closed before the request is sent, so it cannot be confirmed a
                // second time while the request is in flight.
                dialog.dismiss();
            EGRequestParams params = new EGRequestParams();
            params.addBodyParameter("task_id", task_id);
            HttpHelper.post(Activity_TaskDetail_InProcess_Social_Acceptor.this, HttpUrls.ACCEPT_SOCIAL_TASK_V2, params, new HttpHelper.Ok() {
                @Override
                public void success(String content) {
                    // A second dialog is built here, under a name that shadows the confirmation
                    // dialog above. It reports that the bid succeeded.
                    final Dialog dialog = new Dialog(getContext(),
                            R.style.MyDialog);
                    dialog.setContentView(R.layout.dialog_success);
                    Window window = dialog.getWindow();
                    window.setGravity(Gravity.CENTER);
                    WindowManager.LayoutParams p = window.getAttributes();
                    p.width = WindowManager.LayoutParams.MATCH_PARENT;
                    p.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    window.setAttributes(p);
                    dialog.show();
                    dialog.setCanceledOnTouchOutside(false);
                    TextView sure = dialog.findViewById(R.id.sure);
                    TextView content1 = dialog.findViewById(R.id.content);
                    content1.setText("参与竞标成功");
                    sure.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // When the success dialog is acknowledged, a {"type":"tasksend"}
                            // message goes out through RefreshSender, and then this screen
                            // reloads. This way both other listeners and this page pick up the new
                            // state.
                            JSONObject object = new JSONObject();
                            object.put("type", "tasksend");
                            RefreshSender.getInstances().sendMessage(object.toJSONString());
                            dialog.dismiss();
                            requestData();
                        }
                    });
                }

                // Nothing extra runs when the request completes. The only follow-up is in the
                // success dialog above.
                @Override
                public void complete(String content) {

                }
            });
        }});
    }

    /**
     * Makes the member section and the hotline visible, then fills up to five slots from
     * accept_person in order. Entries beyond the fifth are not shown. Slots with no entry are left
     * as the layout or an earlier call set them.
     */
    private void showMember(boolean show_select){

        ll_members_title.setVisibility(View.VISIBLE);
        ll_members.setVisibility(View.VISIBLE);

        fl_server_girl.setVisibility(View.VISIBLE);

        List<SocialTaskDetailJavaBean.ResponseParamBean.TaskDetailBean.AcceptPersonBean> accept_person = task_detail.accept_person;

        // A null list returns after the section has already been made visible, so the row shows up
        // empty.
        if(accept_person == null)
            return;

        int size = accept_person.size();

        // Every filled slot follows the same steps as slot one here. The mark rule works like
        // this: a person status strictly between 220 and 260, such as 230, 240 or 250, gets the
        // selected icon. Exactly 260 gets the unselected icon, in its checked form when the slot
        // is the viewer. Any other status, such as 220 or 270, leaves the mark unchanged.
        if(size>0){
            SocialTaskDetailJavaBean.ResponseParamBean.TaskDetailBean.AcceptPersonBean accept_person1 = accept_person.get(0);
            tv_social_name1.setVisibility(View.VISIBLE);
            // Without show_select the mark is hidden, and the status check below is skipped.
            iv_social_select1.setVisibility(show_select?View.VISIBLE:View.GONE);
            iv_social_sex1.setVisibility(View.VISIBLE);
            ImageUtil.ShowHeader(iv_social_head1, accept_person1.avatar);
            iv_social_sex1.setImageResource(TextUtils.equals("0", accept_person1.sex) ? R.mipmap.ic_sex_woman : R.mipmap.ic_sex_man);
            tv_social_name1.setText(accept_person1.nickname);

            if(show_select) {
                if(accept_person1.task_status_code > 220 && accept_person1.task_status_code < 260){
                    selectMember(0, R.mipmap.ic_member_selected);
                }
                else if(accept_person1.task_status_code == 260){
                    selectMember(0, TextUtils.equals(userId, accept_person1.u_id)?R.mipmap.ic_member_unselected_checked:R.mipmap.ic_member_unselected);
                }
            }
        }

        // Slot two repeats slot one's steps with list index 1.
        if(size>1){
            tv_social_name2.setVisibility(View.VISIBLE);
            iv_social_select2.setVisibility(show_select?View.VISIBLE:View.GONE);
            iv_social_sex2.setVisibility(View.VISIBLE);

            SocialTaskDetailJavaBean.ResponseParamBean.TaskDetailBean.AcceptPersonBean accept_person2 = accept_person.get(1);
            ImageUtil.ShowHeader(iv_social_head2, accept_person2.avatar);
            iv_social_sex2.setImageResource(TextUtils.equals("0", accept_person2.sex) ? R.mipmap.ic_sex_woman : R.mipmap.ic_sex_man);
            tv_social_name2.setText(accept_person2.nickname);

            if(show_select) {
                if(accept_person2.task_status_code > 220 && accept_person2.task_status_code < 260){
                    selectMember(1, R.mipmap.ic_member_selected);
                }
                else if(accept_person2.task_status_code == 260){
                    selectMember(1, TextUtils.equals(userId, accept_person2.u_id)?R.mipmap.ic_member_unselected_checked:R.mipmap.ic_member_unselected);
                }
            }
        }


        // Slot three repeats slot one's steps with list index 2.
        if(size>2){
            tv_social_name3.setVisibility(View.VISIBLE);
            iv_social_select3.setVisibility(show_select?View.VISIBLE:View.GONE);
            iv_social_sex3.setVisibility(View.VISIBLE);

            SocialTaskDetailJavaBean.ResponseParamBean.TaskDetailBean.AcceptPersonBean accept_person3 = accept_person.get(2);
            ImageUtil.ShowHeader(iv_social_head3, accept_person3.avatar);
            iv_social_sex3.setImageResource(TextUtils.equals("0", accept_person3.sex) ? R.mipmap.ic_sex_woman : R.mipmap.ic_sex_man);
            tv_social_name3.setText(accept_person3.nickname);

            if(show_select) {
                if(accept_person3.task_status_code > 220 && accept_person3.task_status_code < 260){
                    selectMember(2, R.mipmap.ic_member_selected);
                }
                else if(accept_person3.task_status_code == 260){
                    selectMember(2, TextUtils.equals(userId, accept_person3.u_id)?R.mipmap.ic_member_unselected_checked:R.mipmap.ic_member_unselected);
                }
            }
        }

        // Slot four repeats slot one's steps with list index 3.
        if(size>3){
            tv_social_name4.setVisibility(View.VISIBLE);
            iv_social_select4.setVisibility(show_select?View.VISIBLE:View.GONE);
            iv_social_sex4.setVisibility(View.VISIBLE);

            SocialTaskDetailJavaBean.ResponseParamBean.TaskDetailBean.AcceptPersonBean accept_person4 = accept_person.get(3);
            ImageUtil.ShowHeader(iv_social_head4, accept_person4.avatar);
            iv_social_sex4.setImageResource(TextUtils.equals("0", accept_person4.sex) ? R.mipmap.ic_sex_woman : R.mipmap.ic_sex_man);
            tv_social_name4.setText(accept_person4.nickname);

            if(show_select) {
                if(accept_person4.task_status_code > 220 && accept_person4.task_status_code < 260){
                    selectMember(3, R.mipmap.ic_member_selected);
                }
                else if(accept_person4.task_status_code == 260){
                    selectMember(3, TextUtils.equals(userId, accept_person4.u_id)?R.mipmap.ic_member_unselected_checked:R.mipmap.ic_member_unselected);
                }
            }
        }

        // Slot five repeats slot one's steps with list index 4. This is the last slot.
        if(size>4){
            tv_social_name5.setVisibility(View.VISIBLE);
            iv_social_select5.setVisibility(show_select?View.VISIBLE:View.GONE);
            iv_social_sex5.setVisibility(View.VISIBLE);

            SocialTaskDetailJavaBean.ResponseParamBean.TaskDetailBean.AcceptPersonBean accept_person5 = accept_person.get(4);
            ImageUtil.ShowHeader(iv_social_head5, accept_person5.avatar);
            iv_social_sex5.setImageResource(TextUtils.equals("0", accept_person5.sex) ? R.mipmap.ic_sex_woman : R.mipmap.ic_sex_man);
            tv_social_name5.setText(accept_person5.nickname);

            if(show_select) {
                if(accept_person5.task_status_code > 220 && accept_person5.task_status_code < 260){
                    selectMember(4, R.mipmap.ic_member_selected);
                }
                else if(accept_person5.task_status_code == 260){
                    selectMember(4, TextUtils.equals(userId, accept_person5.u_id)?R.mipmap.ic_member_unselected_checked:R.mipmap.ic_member_unselected);
                }
            }
        }
    }

    /**
     * Shows the same style of confirmation dialog as toJoin. Confirming sends the finish request
     * with OkHttpUtils directly and sets its own auth and client headers.
     */
    private void commitFinish(){

        final Dialog dialog = new Dialog(getContext(),
                R.style.MyDialog);
        dialog.setContentView(R.layout.dialog_two_title);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams p = window.getAttributes();
        p.width = WindowManager.LayoutParams.MATCH_PARENT;
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(p);
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        TextView cancel = dialog.findViewById(R.id.cancel);
        TextView sure = dialog.findViewById(R.id.sure);

        TextView title = dialog.findViewById(R.id.title);
        TextView content = dialog.findViewById(R.id.content);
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
                // The dialog is already closed when the network check fails, so the user must tap
                // the action button again.
                if (!SystemUtil.isNetworkConnected()){
                    showWarning("请检查网络环境");
                    return;
                }
                JSONObject userInfo = PreferencesUtil.getInstatnce(getContext()).getUser();
                // When no stored user exists, the login screen opens and the request is skipped.
                if(userInfo == null){
                    startActivity(LoginActivity.class, "登录");
                    return;
                }

                // The stored token is sent after " Bearer " in the Authorization header, alongside
                // the OS type and the app's version name.
                JSONObject common_header = userInfo.getJSONObject("common_header");
                OkHttpUtils
                        .post()
                        .url(HttpUrls.ACCEPT_SOCIAL_FINISH_V2)
                        .addParams("task_id", task_id)
                        .addHeader("Authorization", " Bearer " + common_header.getString("token"))
                        .addHeader("os_type", "android")
                        .addHeader("ver", APKVersionCodeUtils.getVerName(getContext()))
                        .build()
                        .execute(new StringCallback() {

                            @Override
                            public void onError(Call call, Exception e, int id) {

                                showWarning("网络错误!");
                            }

                            @Override
                            public void onResponse(String response, int id) {

                                try{
                                    JSONObject object = JSON.parseObject(response);
                                    String error_code = object.getString("error_code");
                                    String error_message = object.getString("error_message");

                                    // On success it shows a toast-style message and reloads, so
                                    // the button advances to the next status.
                                    if ("0000".equals(error_code)){
                                        showSuccess("已提交完成");
                                        requestData();
                                    }
                                    else{
                                        RequestResult.error(Activity_TaskDetail_InProcess_Social_Acceptor.this, error_code, error_message);
                                    }

                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        });

            }
        });
    }

    /**
     * Each flag picks either the checked or the plain image for one of the four progress steps, in
     * the order pk, done, commit, finish. For example, status 230 passes true, true, false, false,
     * which checks the first two steps.
     */
    private void  updateSateIcon(boolean pk, boolean done, boolean commit, boolean finish){
        iv_task_state1.setImageResource(pk ? R.mipmap.ic_task_social_pk_checked : R.mipmap.ic_task_social_pk);
        iv_task_state2.setImageResource(done ? R.mipmap.ic_task_social_done_checked : R.mipmap.ic_task_social_done);
        iv_task_state3.setImageResource(commit ? R.mipmap.ic_task_social_commit_checked : R.mipmap.ic_task_social_commit);
        iv_task_state4.setImageResource(finish ? R.mipmap.ic_task_social_finish_checked : R.mipmap.ic_task_social_finish);
    }
}
