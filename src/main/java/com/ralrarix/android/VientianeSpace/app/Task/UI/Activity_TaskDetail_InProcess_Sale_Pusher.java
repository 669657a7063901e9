/*
 * Shows one in-progress sell-type task and lets the user cancel it or mark it shipped. initView
 * reads task_id from the launching intent and calls requestData, which posts it to TASK_DETAIL and
 * binds the parsed task_detail into the views. The status code chooses which progress icons are
 * checked (updateSateIcon) and which bottom panel appears (changeBottomState). That panel wires
 * tv_cancle to removetask, which cancels the task, broadcasts a refresh and finishes, or wires
 * tv_task_commit to pushGoods, which ships, broadcasts and reloads through requestData. The fields
 * task_id and task_detail are the state that every request and click handler reads.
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
import com.ralrarix.android.VientianeSpace.utils.RiceTextUtil;
import com.ralrarix.android.VientianeSpace.utils.SystemUtil;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * 任务流程 -> 进行中 -> 任务详情 -> 卖类 -> 发布者
 */
@ContentView(R.layout.activity_task_detail_in_process_sale_pusher)
public class Activity_TaskDetail_InProcess_Sale_Pusher extends MilanixActivity {

    /**
     * Set to visible in initView on every launch, before any data arrives, and never hidden again
     * here.
     */
    @ViewInject(R.id.tv_tip)
    private TextView tv_tip;

    /**
     * Receives a spannable built from the type label plus task_content once the detail loads.
     */
    @ViewInject(R.id.tv_detail)
    private TextView tv_detail;

    /**
     * Gets both its text and its coloured background from task_type_code. An unknown code leaves
     * the text empty and the background as the layout set it.
     */
    @ViewInject(R.id.tv_label)
    private TextView tv_label;

    @ViewInject(R.id.tv_time)
    private TextView tv_time;

    /**
     * Hidden when task_bounty is null or empty, otherwise shown with a "¥" prefix, so a bounty of
     * "25" displays as "¥25".
     */
    @ViewInject(R.id.tv_money)
    private TextView tv_money;

    /**
     * Shows task_detail.avatar. A tap opens FriendInfoActivity for task_detail.u_id.
     */
    @ViewInject(R.id.iv_head)
    private ImageView head;

    /**
     * Bound from task_detail.nickname.
     */
    @ViewInject(R.id.tv_nickname)
    private TextView nickname;

    /**
     * The three progress-step icons. updateSateIcon switches each one between its plain and
     * checked image.
     */
    @ViewInject(R.id.iv_task_state1)
    private ImageView iv_task_state1;

    @ViewInject(R.id.iv_task_state2)
    private ImageView iv_task_state2;

    @ViewInject(R.id.iv_task_state3)
    private ImageView iv_task_state3;

    /**
     * A tap opens TaskProcessPopwindow with task_course, anchored on fl_container.
     */
    @ViewInject(R.id.tv_process_detail)
    private TextView tv_process_detail;

    /**
     * Configured and filled with task_images on each successful load.
     */
    @ViewInject(R.id.nine_photo)
    private NineGridImageLayout nine_photo;

    //卖类
    @ViewInject(R.id.fl_task_person_info)
    private FrameLayout fl_task_person_info;
    /**
     * Shows accept_avatar. A tap opens FriendInfoActivity for accept_id rather than u_id.
     */
    @ViewInject(R.id.iv_head_extra)
    private ImageView iv_head_extra;
    /**
     * Bound from accept_username.
     */
    @ViewInject(R.id.tv_name_extra)
    private TextView tv_name_extra;
    /**
     * Shows accept_mobile, and a tap opens the dialer with that same number.
     */
    @ViewInject(R.id.tv_telphone_extra)
    private TextView tv_telphone_extra;

    /**
     * Visible only for status 110 and hidden for every other handled status. tv_auto_cancle_time
     * inside it is filled in all cases.
     */
    @ViewInject(R.id.ll_cancel_time)
    private LinearLayout ll_cancel_time;

    /**
     * Filled from auto_undo_time on every successful load, whatever the status.
     */
    @ViewInject(R.id.tv_auto_cancle_time)
    private TextView tv_auto_cancle_time;

    /**
     * Shown only in the cancellable state (isBack). changeBottomState always flips it opposite to
     * ll_user_info and fl_server_girl.
     */
    @ViewInject(R.id.ll_operate)
    private LinearLayout ll_operate;

    /**
     * Has no listener until changeBottomState runs with isBack true, which attaches removetask.
     */
    @ViewInject(R.id.tv_cancle)
    private TextView tv_cancle;

    /**
     * Shown in every state except cancellable. It carries the consignee line and the address.
     */
    @ViewInject(R.id.ll_user_info)
    private LinearLayout ll_user_info;

    /**
     * A tap always opens the dialer with a fixed number; nothing from the task is used.
     */
    @ViewInject(R.id.fl_server_girl)
    private FrameLayout fl_server_girl;

    /**
     * Set to consignee and mobile joined by four spaces.
     */
    @ViewInject(R.id.tv_phone)
    private TextView tv_phone;

    /**
     * Shows address and address_detail concatenated with no separator. A tap starts navigation to
     * the task's coordinates.
     */
    @ViewInject(R.id.tv_address)
    private TextView tv_address;

    /**
     * Its text, colour, background and click action all come from changeBottomState, so its look
     * depends on the last status handled.
     */
    @ViewInject(R.id.tv_task_commit)
    private TextView tv_task_commit;


    /**
     * Serves only as the anchor the process popup is shown on.
     */
    @ViewInject(R.id.fl_container)
    private FrameLayout fl_container;

    /**
     * Replaced as a whole on each successful response, including the reload that follows shipping,
     * so handlers always read the latest detail.
     */
    private TaskDetailJavaBean.ResponseParamBean.TaskDetailBean task_detail;
    /**
     * Set once in initView from the "task_id" extra, and null if that extra is absent.
     * requestData, removetask and pushGoods all send this same value.
     */
    private String task_id;

    /**
     * Incoming messages of every type are ignored on this screen.
     */
    @Override
    protected void oberserMsg(String type, JSONObject msg) {

    }

    @Override
    protected void initView() {
        // Must be read before requestData, which sends it as the request parameter.
        task_id = getIntent().getStringExtra("task_id");
        getToolBar().setTitle("任务详情");
        tv_tip.setVisibility(View.VISIBLE);
        requestData(task_id);
    }

    @Override
    protected void initEvent() {

        // Every listener below checks task_detail first because they are attached before the
        // detail request has answered.
        tv_process_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (task_detail == null) {
                    return;
                }
                // The third constructor argument is passed as null.
                new TaskProcessPopwindow<>(Activity_TaskDetail_InProcess_Sale_Pusher.this, task_detail.task_course, null).show(fl_container);
            }
        });

        fl_server_girl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only opens the dialer with the number filled in; the user still has
                // to place the call.
                Intent intent = new Intent(Intent.ACTION_DIAL,
                        Uri.parse("tel:" + "400-0000000"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        tv_telphone_extra.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (task_detail == null) {
                    return;
                }
                // Dials the number already shown in tv_telphone_extra.
                Intent intent = new Intent(Intent.ACTION_DIAL,
                        Uri.parse("tel:" + task_detail.accept_mobile));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (task_detail == null) {
                    return;
                }
                // The user_id extra carries the task's own u_id here and accept_id in the handler
                // below, so the two avatars open different profiles.
                Intent intent = new Intent(getContext(), FriendInfoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("user_id", task_detail.u_id);
                intent.putExtras(bundle);
                startActivity(intent, bundle);
            }
        });
        iv_head_extra.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (task_detail == null) {
                    return;
                }
                Intent intent = new Intent(getContext(), FriendInfoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("user_id", task_detail.accept_id);
                intent.putExtras(bundle);
                startActivity(intent, bundle);
            }
        });

        tv_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (task_detail == null) {
                    return;
                }
                // Latitude is passed before longitude.
                NavigationUtils.navigation(Activity_TaskDetail_InProcess_Sale_Pusher.this, task_detail.address_lat, task_detail.address_lng);
            }
        });
    }

    private void requestData(String task_id) {
        // When offline, the method warns and returns without sending a request, so the screen
        // keeps whatever was bound before.
        if (!SystemUtil.isNetworkConnected()) {
            showWarning("请检查网络环境");
            return;
        }
        // Only task_id is sent, and the response body is handled as a raw string in onResponse.
        OkhttpHelper.post(getContext())
                .url(HttpUrls.TASK_DETAIL)
                .addParams("task_id", task_id)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A network or transport failure shows a warning, and the screen keeps
                        // whatever was bound before.
                        showWarning("网络错误!");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {

                            // A body that is not valid JSON throws here and ends up in the catch
                            // below.
                            TaskDetailJavaBean taskDetailJavaBean = JSON.parseObject(response, TaskDetailJavaBean.class);
                            String errCode = taskDetailJavaBean.error_code;
                            String errDesc = taskDetailJavaBean.error_message;
                            // Only "0000" counts as success. Any other code is passed with its
                            // message to RequestResult.error and nothing is rebound.
                            if ("0000".equals(errCode)) {

                                TaskDetailJavaBean.ResponseParamBean responseParam = taskDetailJavaBean.response_param;
                                // task_detail stays null until the first successful response, and
                                // every click listener set in initEvent reads it. Tapping process
                                // detail, the avatars or the address before data arrives does
                                // nothing.
                                task_detail = responseParam.task_detail;
                                // Bound on every load even though its row is visible only in the
                                // cancellable state.
                                tv_auto_cancle_time.setText(task_detail.auto_undo_time);

                                // task_status_code： 110 可撤销， 120 待付款 ， 130 待发货， 140 待确认收货， 150 已确认收货
                                int task_status_code = task_detail.task_status_code;
                                // Example for status 130: no cancel row, only the pay icon checked
                                // with the person panel shown, and a clickable white-text "发货"
                                // button that opens pushGoods. For 140 and 150 the button becomes
                                // display-only, with grey 0xff999999 and orange 0xfff2992f text. A
                                // status outside these five matches no case and leaves both panels
                                // as they were.
                                switch (task_status_code) {
                                    case 120:
                                        ll_cancel_time.setVisibility(View.GONE);
                                        updateSateIcon(false, false, false);
                                        changeBottomState(false, false, "提交订单", -1);
                                        break;
                                    case 110:
                                        ll_cancel_time.setVisibility(View.VISIBLE);
                                        updateSateIcon(false, false, false);
                                        changeBottomState(true, false, "", -1);
                                        break;
                                    case 130:
                                        ll_cancel_time.setVisibility(View.GONE);
                                        updateSateIcon(true, false, false);
                                        changeBottomState(false, false, "发货", -1);
                                        break;
                                    case 140:
                                        ll_cancel_time.setVisibility(View.GONE);
                                        updateSateIcon(true, true, false);
                                        changeBottomState(false, true, "待确认收货", 0xff999999);
                                        break;
                                    case 150:
                                        ll_cancel_time.setVisibility(View.GONE);
                                        updateSateIcon(true, true, true);
                                        changeBottomState(false, true, "已确认收货", 0xfff2992f);
                                }

                                // Both avatars are loaded through the same helper, one for the
                                // task's user and one for the accepting user.
                                ImageUtil.ShowHeader(head, task_detail.avatar);
                                ImageUtil.ShowHeader(iv_head_extra, task_detail.accept_avatar);
                                nickname.setText(task_detail.nickname);
                                tv_name_extra.setText(task_detail.accept_username);
                                tv_telphone_extra.setText(task_detail.accept_mobile);
                                tv_time.setText(task_detail.before_time);

                                // task_type_code :10 ：买类； 11：卖类； 20 ：出行； 30 ：社交
                                String labelStr = "";
                                // The label string is also used as the prefix in tv_detail below,
                                // so an unmatched code leaves that prefix empty too.
                                int task_type_code = task_detail.task_type_code;
                                switch (task_type_code) {
                                    case 10:
                                        labelStr = "买类";
                                        tv_label.setBackgroundResource(R.drawable.shape_solide_orange);
                                        break;
                                    case 11:
                                        labelStr = "卖类";
                                        tv_label.setBackgroundResource(R.drawable.shape_solide_pink);
                                        break;
                                    case 20:
                                        labelStr = "出行";
                                        tv_label.setBackgroundResource(R.drawable.shape_solide_green);
                                        break;
                                    case 30:
                                        labelStr = "社交";
                                        tv_label.setBackgroundResource(R.drawable.shape_solide_blue);
                                        break;
                                    default:
                                        break;
                                }
                                tv_label.setText(labelStr);
                                // Builds the detail text from the label, the task content and the
                                // value 20.
                                tv_detail.setText(RiceTextUtil.getSpannableString(getContext(), labelStr, task_detail.task_content, 20));
                                // These settings are reapplied on every load before the new URL
                                // list is set.
                                nine_photo.setIsShowAll(false);
                                nine_photo.setSpacing(10f);
                                nine_photo.setActivityInstance(Activity_TaskDetail_InProcess_Sale_Pusher.this);
                                nine_photo.setUrlList(task_detail.task_images);
                                String task_bounty = task_detail.task_bounty;
                                if (TextUtils.isEmpty(task_bounty)) {//如果悬赏金额为空，则不显示
                                    tv_money.setVisibility(View.GONE);
                                } else {
                                    tv_money.setVisibility(View.VISIBLE);
                                    tv_money.setText("¥" + task_bounty);
                                }

                            } else {
                                // Failure codes leave the screen as it was and never touch
                                // task_detail.
                                RequestResult.error(Activity_TaskDetail_InProcess_Sale_Pusher.this, errCode, errDesc);
                            }
                        } catch (Exception e) {
                            // Any exception in parsing or binding, such as a null response_param,
                            // is only printed. Views bound before the failing line keep their new
                            // values.
                            e.printStackTrace();
                        }

                    }
                });
    }

    /**
     * isBack selects the cancel panel. Otherwise isDecorate decides whether tv_task_commit is a
     * live "ship" button or a plain display. Listeners are replaced on each call, so repeated
     * reloads do not stack handlers.
     */
    private void changeBottomState(boolean isBack, boolean isDecorate, String tip, int color) {

        if (isBack) {//可撤销状态
            ll_operate.setVisibility(View.VISIBLE);
            ll_user_info.setVisibility(View.GONE);
            fl_server_girl.setVisibility(View.GONE);
            tv_cancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removetask();
                }
            });
        } else {
            ll_operate.setVisibility(View.GONE);
            ll_user_info.setVisibility(View.VISIBLE);
            fl_server_girl.setVisibility(View.VISIBLE);
            // Runs only after onResponse has assigned task_detail, so the fields read here come
            // from the current response.
            tv_phone.setText(task_detail.address_consignee + "    " + task_detail.address_mobile);
            tv_address.setText(task_detail.address + task_detail.address_detail);
            if (isDecorate) {
                // In display mode the button gets a white background and its listener is cleared,
                // so taps do nothing.
                tv_task_commit.setBackgroundColor(Color.WHITE);
                tv_task_commit.setOnClickListener(null);
            } else {
                tv_task_commit.setBackgroundResource(R.drawable.shape_rec);
                // Every non-cancellable, non-display status, including 120 with "提交订单", routes
                // taps to pushGoods.
                tv_task_commit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pushGoods();
                    }
                });
            }
            // A color of -1 is 0xFFFFFFFF, opaque white, which is what the 120 and 130 cases pass.
            tv_task_commit.setTextColor(color);
            tv_task_commit.setText(tip);
        }
    }

    /**
     * Runs in two steps: a confirmation dialog, then a REMOVE_TASK_V2 post of task_id. The success
     * dialog appears only from the success callback.
     */
    private void removetask() {
        final Dialog dialog = new Dialog(getContext(), R.style.MyDialog);
        dialog.setContentView(R.layout.dialog_two_title);
        Window win = dialog.getWindow();
        win.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams params = win.getAttributes();
        // Full width and content height, centred, the same layout pushGoods uses.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        win.setAttributes(params);
        dialog.show();
        // Called after show; it stops outside taps from closing the dialog, but the back key can
        // still cancel it.
        dialog.setCanceledOnTouchOutside(false);
        TextView cancel = dialog.findViewById(R.id.cancel);

        TextView sure = dialog.findViewById(R.id.sure);
        TextView title = dialog.findViewById(R.id.title);
        TextView body = dialog.findViewById(R.id.content);

        title.setText("确定要撤销此任务吗?");
        // The body line is hidden, so the dialog shows only the title question.
        body.setVisibility(View.GONE);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirmation is dismissed before the request starts, so a slow or failed
                // request leaves no dialog on screen.
                dialog.dismiss();
                EGRequestParams params1 = new EGRequestParams();
                params1.addBodyParameter("task_id", task_id);
                HttpHelper.post(Activity_TaskDetail_InProcess_Sale_Pusher.this, HttpUrls.REMOVE_TASK_V2, params1, new HttpHelper.Ok() {
                    @Override
                    public void success(String response) {

                        // The result dialog reuses the same window setup as the confirmation.
                        final Dialog dialog1 = new Dialog(getContext(), R.style.MyDialog);
                        dialog1.setContentView(R.layout.dialog_success);
                        Window win = dialog1.getWindow();
                        win.setGravity(Gravity.CENTER);
                        WindowManager.LayoutParams params = win.getAttributes();
                        params.width = WindowManager.LayoutParams.MATCH_PARENT;
                        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                        win.setAttributes(params);
                        dialog1.show();
                        dialog1.setCanceledOnTouchOutside(false);
                        TextView sure1 = dialog1.findViewById(R.id.sure);
                        TextView content = dialog1.findViewById(R.id.content);
                        content.setText("任务撤销成功");
                        sure1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // 使用RefreshSender通知任务页面刷新
                                JSONObject message = new JSONObject();
                                message.put("type", "tasksend");
                                RefreshSender.getInstances().sendMessage(message.toJSONString());
                                dialog1.dismiss();
                                // Closes the screen because a cancelled task no longer belongs in
                                // the in-progress flow.
                                finish();
                            }
                        });

                    }

                    // Left empty, so nothing extra happens here on completion.
                    @Override
                    public void complete(String response) {

                    }
                });
            }
        });
    }


    /**
     * 发布者发货
     */
    private void pushGoods() {
        // Follows the same dialog and request pattern as removetask but posts to
        // PUB_SEND_SELL_TASK. After success it reloads the detail instead of finishing.
        final Dialog dialog = new Dialog(getContext(), R.style.MyDialog);
        dialog.setContentView(R.layout.dialog_two_title);
        Window win = dialog.getWindow();
        win.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams params = win.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        win.setAttributes(params);
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        TextView cancel = dialog.findViewById(R.id.cancel);

        TextView sure = dialog.findViewById(R.id.sure);
        TextView title = dialog.findViewById(R.id.title);
        TextView body = dialog.findViewById(R.id.content);

        // The body line is hidden here as well, leaving only the title question.
        title.setText("确定要发货吗?");
        body.setVisibility(View.GONE);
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
                EGRequestParams params1 = new EGRequestParams();
                // The ship request also carries only task_id.
                params1.addBodyParameter("task_id", task_id);
                HttpHelper.post(Activity_TaskDetail_InProcess_Sale_Pusher.this, HttpUrls.PUB_SEND_SELL_TASK, params1, new HttpHelper.Ok() {
                    @Override
                    public void success(String response) {

                        final Dialog dialog1 = new Dialog(getContext(), R.style.MyDialog);
                        dialog1.setContentView(R.layout.dialog_success);
                        Window win = dialog1.getWindow();
                        win.setGravity(Gravity.CENTER);
                        WindowManager.LayoutParams params = win.getAttributes();
                        params.width = WindowManager.LayoutParams.MATCH_PARENT;
                        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                        win.setAttributes(params);
                        dialog1.show();
                        dialog1.setCanceledOnTouchOutside(false);
                        TextView sure1 = dialog1.findViewById(R.id.sure);
                        TextView content = dialog1.findViewById(R.id.content);
                        // Shown only in the success callback, before the user confirms.
                        content.setText("发货提交成功");
                        sure1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // 使用RefreshSender通知任务页面刷新
                                JSONObject message = new JSONObject();
                                // Uses the same "tasksend" message type as cancelling, so
                                // listeners cannot tell the two actions apart by type.
                                message.put("type", "tasksend");
                                RefreshSender.getInstances().sendMessage(message.toJSONString());
                                dialog1.dismiss();
                                // Reloading lets the new status from the server redraw the icons
                                // and the bottom bar, for example moving the screen to 140 with a
                                // grey display-only button.
                                requestData(task_id);
                            }
                        });

                    }

                    @Override
                    public void complete(String response) {

                    }
                });
            }
        });
    }


    /**
     * @param isPay    是否支付
     * @param isGoods  是否发货
     * @param isResive 是否确认收货
     */

    private void updateSateIcon(boolean isPay, boolean isGoods, boolean isResive) {
        // Each flag picks the checked or plain icon for its step on its own. Status 140, for
        // instance, passes (true, true, false): pay and ship checked, receive plain.
        iv_task_state1.setImageResource(isPay ? R.mipmap.ic_state_pay_checked : R.mipmap.ic_state_pay);
        iv_task_state2.setImageResource(isGoods ? R.mipmap.ic_state_goods_push_checked : R.mipmap.ic_state_goods_push);
        iv_task_state3.setImageResource(isResive ? R.mipmap.ic_state_goods_get_checked : R.mipmap.ic_state_goods_get);
        // The accepting user's panel follows the pay flag alone, so it is hidden for statuses 110
        // and 120 and shown from 130 onward.
        fl_task_person_info.setVisibility(isPay ? View.VISIBLE : View.GONE);
    }

}
