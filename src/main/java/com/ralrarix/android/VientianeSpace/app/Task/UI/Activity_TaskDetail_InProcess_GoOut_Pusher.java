/*
 * Shows one travel task from its publisher's side and lets the publisher revoke it or confirm that
 * it is finished. initView reads task_id and calls requestData, which loads TASK_DETAIL into
 * task_detail and passes the status code to show. show draws the progress icons, chooses which
 * address and acceptor blocks appear, and decides which action buttons are offered. At status 20
 * the publisher can revoke the task through REMOVE_TASK_V2; at 30 and 40 they can confirm it
 * through PUBLISH_CONFIRM_TRAVEL_FINISH, which then reloads the detail. Each action first passes
 * through the confirm dialog, and both send "tasksend" so the task lists can refresh.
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
import com.milanix.android.asukaandroid.http.EGRequestParams;
import com.milanix.android.asukaandroid.view.annotation.ContentView;
import com.milanix.android.asukaandroid.view.annotation.ViewInject;
import com.ralrarix.android.VientianeSpace.Entity.TaskDetailJavaBean;
import com.ralrarix.android.VientianeSpace.R;
import com.ralrarix.android.VientianeSpace.app.Friend.UI.FriendInfoActivity;
import com.ralrarix.android.VientianeSpace.app.Task.popwindow.TaskProcessPopwindow;
import com.ralrarix.android.VientianeSpace.component.ninegrid.NineGridImageLayout;
import com.ralrarix.android.VientianeSpace.http.HttpHelper;
import com.ralrarix.android.VientianeSpace.http.HttpUrls;
import com.ralrarix.android.VientianeSpace.http.OkhttpHelper;
import com.ralrarix.android.VientianeSpace.http.RequestResult;
import com.ralrarix.android.VientianeSpace.utils.ImageUtil;
import com.ralrarix.android.VientianeSpace.utils.NavigationUtils;
import com.ralrarix.android.VientianeSpace.utils.PhoneUtils;
import com.ralrarix.android.VientianeSpace.utils.RiceTextUtil;
import com.ralrarix.android.VientianeSpace.utils.SystemUtil;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * 出行任务的发布者: 20 撤销, 30/40 确认完成 (PUBLISH_CONFIRM_TRAVEL_FINISH), 50 已完成.
 */
@ContentView(R.layout.activity_task_detail_in_process_goout_pusher)
public class Activity_TaskDetail_InProcess_GoOut_Pusher extends MilanixActivity {
    @ViewInject(R.id.iv_head)
    private ImageView head;
    @ViewInject(R.id.tv_nickname)
    private TextView nickname;
    @ViewInject(R.id.tv_time)
    private TextView tv_time;
    @ViewInject(R.id.tv_label)
    private TextView tv_label;
    @ViewInject(R.id.tv_detail)
    private TextView tv_detail;
    @ViewInject(R.id.nine_photo)
    private NineGridImageLayout nine_photo;
    @ViewInject(R.id.tv_money)
    private TextView tv_money;
    @ViewInject(R.id.iv_task_state1)
    private ImageView iv_task_state1;
    @ViewInject(R.id.iv_task_state2)
    private ImageView iv_task_state2;
    @ViewInject(R.id.iv_task_state3)
    private ImageView iv_task_state3;
    @ViewInject(R.id.tv_process_detail)
    private TextView tv_process_detail;
    @ViewInject(R.id.ll_user_info1)
    private LinearLayout ll_user_info1;
    @ViewInject(R.id.tv_name)
    private TextView tv_name;
    @ViewInject(R.id.tv_phone)
    private TextView tv_phone;
    @ViewInject(R.id.tv_address1)
    private TextView tv_address1;
    @ViewInject(R.id.ll_user_info2)
    private LinearLayout ll_user_info2;
    @ViewInject(R.id.tv_address2)
    private TextView tv_address2;
    @ViewInject(R.id.tv_auto_cancle_time)
    private TextView tv_auto_cancle_time;
    @ViewInject(R.id.ll_acceptor)
    private LinearLayout ll_acceptor;
    @ViewInject(R.id.iv_head_extra)
    private ImageView iv_head_extra;
    @ViewInject(R.id.tv_name_extra)
    private TextView tv_name_extra;
    @ViewInject(R.id.tv_telphone_extra)
    private TextView tv_telphone_extra;
    @ViewInject(R.id.fl_server_girl)
    private FrameLayout fl_server_girl;
    @ViewInject(R.id.ll_operate)
    private LinearLayout ll_operate;
    @ViewInject(R.id.tv_cancle_tip)
    private TextView tv_cancle_tip;
    @ViewInject(R.id.tv_cancle)
    private TextView tv_cancle;
    @ViewInject(R.id.tv_task_commit)
    private TextView tv_task_commit;
    @ViewInject(R.id.fl_container)
    private FrameLayout fl_container;

    /**
     * Id sent with every request. It starts from the intent and is replaced by the id the server
     * returns.
     */
    private String task_id;
    /**
     * Stays null until the first detail response succeeds. The progress and head handlers check it
     * before use.
     */
    private TaskDetailJavaBean.ResponseParamBean.TaskDetailBean task_detail;

    @Override
    protected void initView() {
        task_id = getIntent().getStringExtra("task_id");
        getToolBar().setTitle("任务详情");
        requestData();
    }

    @Override
    protected void initEvent() {
        // The popup lists task_course and is anchored on fl_container.
        tv_process_detail.setOnClickListener(v -> {
            if (task_detail != null) {
                new TaskProcessPopwindow<>(this, task_detail.task_course, null).show(fl_container);
            }
        });
        fl_server_girl.setOnClickListener(v -> PhoneUtils.call("400-0000000", this));
        tv_telphone_extra.setOnClickListener(v -> PhoneUtils.call(task_detail.accept_mobile, this));
        head.setOnClickListener(v -> {
            if (task_detail != null) {
                personInfo(task_detail.u_id);
            }
        });
        iv_head_extra.setOnClickListener(v -> personInfo(task_detail.accept_id));
        tv_address1.setOnClickListener(v -> NavigationUtils.navigation(this, task_detail.address_lat, task_detail.address_lng));
        tv_address2.setOnClickListener(v -> NavigationUtils.navigation(this, task_detail.address_lat, task_detail.address_lng));
        // One button serves two actions, and the status at tap time decides which: 20 revokes the
        // task, and any other status confirms it is finished.
        tv_cancle.setOnClickListener(v -> {
            if (task_detail.task_status_code == 20) {
                confirm("确定要撤销此任务吗?", this::removeTask);
            } else {
                confirm("确定此任务已完成了吗?", this::confirmFinish);
            }
        });
    }

    @Override
    protected void oberserMsg(String type, JSONObject json) {
    }

    private void personInfo(String user_id) {
        Intent intent = new Intent(getContext(), FriendInfoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("user_id", user_id);
        intent.putExtras(bundle);
        startActivity(intent, bundle);
    }

    private void requestData() {
        // With no network, the request is skipped with a warning and the screen keeps what it
        // already shows.
        if (!SystemUtil.isNetworkConnected()) {
            showWarning("请检查网络环境");
            return;
        }
        OkhttpHelper.post(getContext()).url(HttpUrls.TASK_DETAIL)
                .addParams("task_id", task_id)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        showWarning("网络错误!");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            TaskDetailJavaBean bean = JSON.parseObject(response, TaskDetailJavaBean.class);
                            // "0000" is the success code. Any other code goes to
                            // RequestResult.error together with the server's message.
                            if ("0000".equals(bean.error_code)) {
                                task_detail = bean.response_param.task_detail;
                                // Later confirm and revoke requests use the server's id from here
                                // on.
                                task_id = task_detail.id;
                                show(task_detail.task_status_code);
                            } else {
                                RequestResult.error(Activity_TaskDetail_InProcess_GoOut_Pusher.this, bean.error_code, bean.error_message);
                            }
                        } catch (Exception e) {
                            // A parse error, or an exception thrown while drawing, is only
                            // printed, and the screen stays as it was.
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Each threshold lights one stage. At status 30, for example, the first icon is checked and
     * the other two are not, the acceptor blocks appear, and the operate row shows "确认完成" with the
     * tip "任务进行中", while the bottom commit button stays hidden.
     */
    private void show(int status) {
        // Only status 10 hides the process-detail link.
        tv_process_detail.setVisibility(status == 10 ? View.GONE : View.VISIBLE);
        iv_task_state1.setImageResource(status >= 30 ? R.mipmap.ic_state_get_checked : R.mipmap.ic_state_get);
        iv_task_state2.setImageResource(status >= 40 ? R.mipmap.ic_state_commit_checked : R.mipmap.ic_state_commit);
        iv_task_state3.setImageResource(status >= 50 ? R.mipmap.ic_state_confirm_checked : R.mipmap.ic_state_confirm);
        // From status 30 on, the task counts as accepted. The first address block, the acceptor
        // card and the service button then show, and the second address block hides. Both address
        // blocks carry the same text.
        boolean accepted = status >= 30;
        ll_user_info1.setVisibility(accepted ? View.VISIBLE : View.GONE);
        ll_user_info2.setVisibility(accepted ? View.GONE : View.VISIBLE);
        ll_acceptor.setVisibility(accepted ? View.VISIBLE : View.GONE);
        fl_server_girl.setVisibility(accepted ? View.VISIBLE : View.GONE);
        tv_name.setText(task_detail.address_consignee);
        tv_phone.setText(task_detail.address_mobile);
        tv_address1.setText(task_detail.address + task_detail.address_detail);
        tv_address2.setText(task_detail.address + task_detail.address_detail);
        tv_auto_cancle_time.setText(task_detail.auto_undo_time);
        ImageUtil.ShowHeader(iv_head_extra, task_detail.accept_avatar);
        tv_name_extra.setText(task_detail.accept_username);
        tv_telphone_extra.setText(task_detail.accept_mobile);

        // Statuses 20 and 30 use the operate row; 40 and 50 use the bottom commit button. Any
        // other status shows neither.
        ll_operate.setVisibility(status == 20 || status == 30 ? View.VISIBLE : View.GONE);
        tv_task_commit.setVisibility(status == 40 || status == 50 ? View.VISIBLE : View.GONE);
        tv_cancle_tip.setText(status == 30 ? "任务进行中" : "");
        tv_cancle.setText(status == 20 ? "撤销" : "确认完成");
        tv_cancle.setBackgroundResource(status == 20 ? R.drawable.shape_border_circle_gray : R.drawable.shape_border_circle_orange);
        tv_task_commit.setText(status == 50 ? "任务已完成" : "确认完成");
        tv_task_commit.setBackgroundResource(status == 50 ? R.color.white : R.drawable.shape_rec);
        // At status 50 the button becomes a plain label: a white background, coloured text and no
        // listener.
        tv_task_commit.setTextColor(status == 50 ? 0xFFF2992F : Color.WHITE);
        // Only status 40 gets a click action. Every other status clears the listener with null.
        tv_task_commit.setOnClickListener(status == 40 ? v -> confirm("确定此任务已完成了吗?", this::confirmFinish) : null);

        ImageUtil.ShowHeader(head, task_detail.avatar);
        nickname.setText(task_detail.nickname);
        tv_time.setText(task_detail.before_time);
        tv_label.setText("出行");
        tv_label.setBackgroundResource(R.drawable.shape_solide_green);
        tv_detail.setText(RiceTextUtil.getSpannableString(getContext(), "出行", task_detail.task_content, 20));
        nine_photo.setIsShowAll(false);
        nine_photo.setSpacing(10);
        nine_photo.setActivityInstance(this);
        nine_photo.setUrlList(task_detail.task_images);
        // When the bounty is empty, the money text is still set but stays hidden.
        tv_money.setVisibility(TextUtils.isEmpty(task_detail.task_bounty) ? View.GONE : View.VISIBLE);
        tv_money.setText("¥" + task_detail.task_bounty);
    }

    private void confirmFinish() {
        if (!SystemUtil.isNetworkConnected()) {
            showWarning("请检查网络环境");
            return;
        }
        OkhttpHelper.post(getContext()).url(HttpUrls.PUBLISH_CONFIRM_TRAVEL_FINISH)
                .addParams("task_id", task_id)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        showWarning("网络错误!");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // The reply is read as a generic JSON object with error_code and
                        // error_message, without the detail bean.
                        JSONObject object = JSON.parseObject(response);
                        if ("0000".equals(object.getString("error_code"))) {
                            showSuccess("已提交完成");
                            // Lets other screens, such as the task list tabs, know that the task
                            // moved.
                            sendObseverMsg("tasksend", new JSONObject());
                            // Reloads the detail so show redraws the screen with the new status.
                            requestData();
                        } else {
                            RequestResult.error(Activity_TaskDetail_InProcess_GoOut_Pusher.this, object.getString("error_code"), object.getString("error_message"));
                        }
                    }
                });
    }

    private void removeTask() {
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("task_id", task_id);
        // Revoking does not check the network first. On success a dialog appears, and only its
        // sure button sends "tasksend" and closes the screen. complete does nothing.
        HttpHelper.post(this, HttpUrls.REMOVE_TASK_V2, params, new HttpHelper.Ok() {
            @Override
            public void success(String response) {
                Dialog dialog = dialog(R.layout.dialog_success);
                ((TextView) dialog.findViewById(R.id.content)).setText("任务撤销成功");
                dialog.findViewById(R.id.sure).setOnClickListener(v -> {
                    sendObseverMsg("tasksend", new JSONObject());
                    dialog.dismiss();
                    finish();
                });
            }

            @Override
            public void complete(String response) {
            }
        });
    }

    /**
     * Two-button dialog with its content line hidden. Cancel only closes it; sure closes it first
     * and then runs the action.
     */
    private void confirm(String title, Runnable sure) {
        Dialog dialog = dialog(R.layout.dialog_two_title);
        ((TextView) dialog.findViewById(R.id.title)).setText(title);
        dialog.findViewById(R.id.content).setVisibility(View.GONE);
        dialog.findViewById(R.id.cancel).setOnClickListener(v -> dialog.dismiss());
        dialog.findViewById(R.id.sure).setOnClickListener(v -> {
            dialog.dismiss();
            sure.run();
        });
    }

    /**
     * Shows a centred, full-width dialog that wraps its height, and returns it already visible so
     * callers can fill in its views and listeners.
     */
    private Dialog dialog(int layout) {
        Dialog dialog = new Dialog(getContext(), R.style.MyDialog);
        dialog.setContentView(layout);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        dialog.show();
        // A touch outside the dialog does not close it.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
