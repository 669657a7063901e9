/*
 * Shows the detail page of a finished task, fetched from the server by the task id passed in the
 * launching intent. initView picks the endpoint from the task type, sends the request and creates
 * the process-list adapter. When a "0000" reply arrives, onResponse stores the task detail and its
 * course list in fields and fills the header, recipient, label, text, images, bounty and status
 * views. The click handlers set up in initEvent read those same fields, so until a reply has been
 * parsed they return early or act on a null list. TaskProcessAdapter draws each course step as a
 * timeline row, and inflateLayout picks the row's icon from the step code.
 */
package com.ralrarix.android.VientianeSpace.app.Task.UI;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.milanix.android.asukaandroid.MilanixActivity;
import com.milanix.android.asukaandroid.view.annotation.ContentView;
import com.milanix.android.asukaandroid.view.annotation.ViewInject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralrarix.android.VientianeSpace.Entity.TaskDetailJavaBean;
import com.ralrarix.android.VientianeSpace.R;
import com.ralrarix.android.VientianeSpace.app.Friend.UI.FriendInfoActivity;
import com.ralrarix.android.VientianeSpace.component.ninegrid.NineGridImageLayout;
import com.ralrarix.android.VientianeSpace.http.HttpUrls;
import com.ralrarix.android.VientianeSpace.http.OkhttpHelper;
import com.ralrarix.android.VientianeSpace.http.RequestResult;
import com.ralrarix.android.VientianeSpace.utils.ImageUtil;
import com.ralrarix.android.VientianeSpace.utils.NavigationUtils;
import com.ralrarix.android.VientianeSpace.utils.PhoneUtils;
import com.ralrarix.android.VientianeSpace.utils.RiceTextUtil;
import com.ralrarix.android.VientianeSpace.utils.SystemUtil;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

import okhttp3.Call;

/**
 * 已结束任务详情页
 */
@ContentView(R.layout.activity_task_end)
public class Activity_TaskDetail_End extends MilanixActivity {
    @ViewInject(R.id.iv_head)
    private ImageView head;
    @ViewInject(R.id.tv_nickname)
    private TextView nickname;
    @ViewInject(R.id.tv_time)
    private TextView tv_time;
    @ViewInject(R.id.ll_user_info)
    private LinearLayout ll_user_info;
    @ViewInject(R.id.tv_name)
    private TextView tv_name;
    @ViewInject(R.id.tv_phone)
    private TextView tv_phone;
    @ViewInject(R.id.tv_address)
    private TextView tv_address;
    @ViewInject(R.id.tv_label)
    private TextView tv_label;
    @ViewInject(R.id.tv_detail)
    private TextView tv_detail;
    @ViewInject(R.id.nine_photo)
    private NineGridImageLayout nine_photo;
    @ViewInject(R.id.tv_money)
    private TextView tv_money;
    @ViewInject(R.id.fl_process_info)
    private FrameLayout fl_process_info;
    @ViewInject(R.id.tv_see_detail)
    private TextView tv_see_detail;
    @ViewInject(R.id.rl_task_detail)
    private RelativeLayout rl_task_detail;
    @ViewInject(R.id.tv_no_data)
    private TextView tv_no_data;
    @ViewInject(R.id.recyclerview)
    private RecyclerView recyclerview;
    @ViewInject(R.id.fl_server_girl)
    private FrameLayout fl_server_girl;
    @ViewInject(R.id.tv_tip)
    private TextView tv_tip;
    @ViewInject(R.id.tv_task_commit)
    private TextView tv_task_commit;
    @ViewInject(R.id.fl_container)
    private FrameLayout fl_container;

    /**
     * Feeds the process timeline; it is created with task_course still null and gets real data
     * through setNewData once the reply is parsed.
     */
    private TaskProcessAdapter mTaskProcessAdapter;
    /**
     * Shared between the adapter's data, the expand toggle and convert's last-row check; it is
     * null until a successful reply sets it.
     */
    private List<TaskDetailJavaBean.ResponseParamBean.TaskDetailBean.TaskCourseBean> task_course;

    /**
     * Chosen once in initView, before requestData reads it.
     */
    private String url;
    private TaskDetailJavaBean.ResponseParamBean.TaskDetailBean task_detail;
    /**
     * Status taken from the intent, defaulting to 0, and sent as a request parameter; onResponse
     * uses the server's own status code, not this one.
     */
    private int task_status_code;
    /**
     * Holds the whole last parsed reply; only onResponse assigns it.
     */
    private TaskDetailJavaBean mTaskDetailJavaBean;

    @Override
    protected void initView() {
        getToolBar().setTitle("任务详情");
        Intent intent = getIntent();
        String task_id = intent.getStringExtra("task_id");
        task_status_code = intent.getIntExtra("task_status_code", 0);
        // A missing extra yields -1, which falls to the general detail endpoint; only type 30
        // selects the social endpoint.
        int task_type_code = intent.getIntExtra("task_type_code", -1);
        if (task_type_code == 30) {
            url = HttpUrls.SOCIAL_TASK_DETAIL;
        } else {
            url = HttpUrls.TASK_DETAIL;
        }
        // onResponse calls mTaskProcessAdapter, which only initRecyclerView below creates, so this
        // order depends on the reply being delivered after initView returns.
        requestData(task_id);
        rl_task_detail.setBackgroundColor(Color.WHITE);

        // Runs even when requestData returned early for lack of network, so the list exists but
        // stays empty.
        initRecyclerView();
    }

    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerview.setLayoutManager(layoutManager);
        mTaskProcessAdapter = new TaskProcessAdapter(task_course);
        recyclerview.setAdapter(mTaskProcessAdapter);
    }

    @Override
    protected void initEvent() {
        fl_server_girl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhoneUtils.call("400-0000000", Activity_TaskDetail_End.this);
            }
        });
        tv_see_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel toggles: when it is open it is hidden with the up arrow; otherwise it
                // is shown with the down arrow and the adapter is refilled from the current
                // task_course.
                if (fl_process_info.getVisibility() == View.VISIBLE) {
                    fl_process_info.setVisibility(View.GONE);
                    tv_see_detail.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.ic_arrow_up, 0);
                } else {
                    fl_process_info.setVisibility(View.VISIBLE);
                    mTaskProcessAdapter.setNewData(task_course);
                    tv_see_detail.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.ic_arrow_down, 0);
                }
            }
        });

        /**
         * 点击头像
         */
        head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap can come before any reply has been parsed, or after a failed one, so
                // there is no user id to open yet.
                if (task_detail == null) {
                    return;
                }
                final Intent intent = new Intent(getContext(), FriendInfoActivity.class);
                Bundle bundle = new Bundle();
                // The friend page receives the poster's u_id under the "user_id" key.
                bundle.putString("user_id", task_detail.u_id);
                intent.putExtras(bundle);
                startActivity(intent, bundle);
            }
        });

        /**
         * 添加点击事件，导航事件
         */
        tv_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Coordinates come from the parsed detail, so taps before a successful reply do
                // nothing.
                if (task_detail == null) {
                    return;
                }
                NavigationUtils.navigation(Activity_TaskDetail_End.this, task_detail.address_lat, task_detail.address_lng);
            }
        });
    }

    private void requestData(final String task_id) {
        // Without a network the request is never sent, and no retry is made from this screen.
        if (!SystemUtil.isNetworkConnected()) {
            showWarning("请检查网络环境");
            return;
        }
        OkhttpHelper.post(getContext())
                .url(url)
                .addParams("task_id", task_id)
                .addParams("task_status_code", "" + task_status_code)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        showWarning("网络错误!");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            // Any parse failure, or a reply lacking response_param or task_detail,
                            // throws here or below and lands in the catch, leaving the views as
                            // they were.
                            mTaskDetailJavaBean = JSON.parseObject(response, TaskDetailJavaBean.class);
                            String error_code = mTaskDetailJavaBean.error_code;
                            String error_message = mTaskDetailJavaBean.error_message;
                            // "0000" is the only code treated as success; every other code, with
                            // its message, goes to RequestResult.error.
                            if ("0000".equals(error_code)) {
                                TaskDetailJavaBean.ResponseParamBean responseParamBean = mTaskDetailJavaBean.response_param;
                                task_detail = responseParamBean.task_detail;
                                task_course = task_detail.task_course;
                                // Refills the list even when the panel is closed, so the steps are
                                // ready before the user opens it.
                                mTaskProcessAdapter.setNewData(task_course);

                                String submit = "";
                                // Shadows the field: the label reflects the status the server
                                // returns, not the one passed in the intent.
                                int task_status_code = task_detail.task_status_code;
                                // Only statuses 60, 70, 80 and 90 produce text; any other status
                                // leaves the commit view blank.
                                switch (task_status_code) {
                                    case 60://支付超时
                                        submit = "支付超时";
                                        break;
                                    case 70://已取消支付
                                        submit = "取消支付";
                                        break;
                                    case 80://任务已撤销
                                        submit = "已撤销";
                                        break;
                                    case 90://无人接单
                                        submit = "无人接单";
                                        break;
                                }
                                tv_task_commit.setText(submit);
                                ImageUtil.ShowHeader(head, task_detail.avatar);
                                nickname.setText(task_detail.nickname);
                                tv_time.setText(task_detail.before_time);
                                String address_consignee = task_detail.address_consignee;//收件人
                                String address_mobile = task_detail.address_mobile;//收件人手机号
                                // The recipient block is shown only when a consignee name exists;
                                // with a name but an empty phone, the phone view is simply set to
                                // empty text.
                                if (TextUtils.isEmpty(address_consignee)) {
                                    ll_user_info.setVisibility(View.GONE);
                                } else {
                                    ll_user_info.setVisibility(View.VISIBLE);
                                    tv_name.setText(address_consignee);
                                    tv_phone.setText(address_mobile);
                                    // The two address parts are joined with no separator, e.g. "A
                                    // Street" and "No. 5" give "A StreetNo. 5".
                                    tv_address.setText(task_detail.address + task_detail.address_detail);
                                }
                                String label = "";
                                int task_type_code = task_detail.task_type_code;
                                // Each known type gets its own label text and coloured background;
                                // any other type leaves the label empty and the background
                                // unchanged.
                                switch (task_type_code) {
                                    case 10://买
                                        label = "买类";
                                        tv_label.setBackgroundResource(R.drawable.shape_solide_orange);
                                        break;
                                    case 11://卖
                                        label = "卖类";
                                        tv_label.setBackgroundResource(R.drawable.shape_solide_pink);
                                        break;
                                    case 20://出行
                                        label = "出行";
                                        tv_label.setBackgroundResource(R.drawable.shape_solide_green);
                                        break;
                                    case 30://社交
                                        label = "社交";
                                        tv_label.setBackgroundResource(R.drawable.shape_solide_blue);
                                        break;
                                }
                                tv_label.setText(label);
                                // The type label is passed to RiceTextUtil together with the task
                                // content and the value 20.
                                tv_detail.setText(RiceTextUtil.getSpannableString(getContext(), label, task_detail.task_content, 20));
                                // Set before the URL list, which is handed over last of the grid's
                                // settings.
                                nine_photo.setIsShowAll(false);//传递false，表示不全部显示
                                nine_photo.setSpacing(10);
                                nine_photo.setActivityInstance(Activity_TaskDetail_End.this);
                                nine_photo.setUrlList(task_detail.task_images);
                                //赏金
                                String task_bounty = task_detail.task_bounty;
                                // A bounty of "15" is shown as "¥15"; an empty or null bounty
                                // hides the view instead.
                                if (TextUtils.isEmpty(task_bounty)) {
                                    tv_money.setVisibility(View.GONE);
                                } else {
                                    tv_money.setVisibility(View.VISIBLE);
                                    tv_money.setText("¥" + task_bounty);
                                }
                            } else {
                                RequestResult.error(Activity_TaskDetail_End.this, error_code, error_message);
                            }
                        } catch (Exception e) {
                            // Errors are only printed, so the user sees no message when a reply
                            // cannot be handled.
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    protected void oberserMsg(String msg, JSONObject data) {
    }

    /**
     * Binds each course step to a row of item_process_task_end, hiding the connector line above
     * the first row and below the last one.
     */
    class TaskProcessAdapter extends BaseQuickAdapter<TaskDetailJavaBean.ResponseParamBean.TaskDetailBean.TaskCourseBean, BaseViewHolder> {

        public TaskProcessAdapter(@Nullable List<TaskDetailJavaBean.ResponseParamBean.TaskDetailBean.TaskCourseBean> data) {
            super(R.layout.item_process_task_end, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, TaskDetailJavaBean.ResponseParamBean.TaskDetailBean.TaskCourseBean item) {
            View view_line_top = helper.getView(R.id.view_line_top);
            View view_line_bottom = helper.getView(R.id.view_line_bottom);
            if (helper.getAdapterPosition() == 0) {
                view_line_top.setVisibility(View.GONE);
            }
            // The last index comes from the task_course field, the same list given to setNewData:
            // with three steps, row 0 hides its top line, row 2 hides its bottom line and row 1
            // keeps both; a single step hides both.
            if (helper.getAdapterPosition() == task_course.size() - 1) {
                view_line_bottom.setVisibility(View.GONE);
            }
            ImageView iv_state = helper.getView(R.id.iv_state);
            // Text, time and icon come from the step's text, time and code fields.
            inflateLayout(helper, iv_state, item.text, item.time, item.code);
        }
    }

    private void inflateLayout(final BaseViewHolder helper, final ImageView iv_state, String text, String time, String code) {
        helper.setText(R.id.tv_sate, text);
        helper.setText(R.id.tv_time, time);
        // The icon is found by name, so a code of "5" looks up the drawable ic_task_state_5;
        // getIdentifier returns 0 when no drawable has that name.
        int resId = getResources().getIdentifier("ic_task_state_" + code, "drawable", getPackageName());
        iv_state.setImageResource(resId);
    }
}
