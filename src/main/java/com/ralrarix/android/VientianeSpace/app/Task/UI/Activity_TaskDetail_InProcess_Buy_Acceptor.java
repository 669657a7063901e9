/*
 * Shows one buy-type task's detail to the user who takes it on, and moves that task through
 * grabbing and finishing. initView reads the task id from the intent and calls requestData.
 * requestData posts to the detail endpoint, stores the parsed result in task_detail and redraws
 * the screen. A switch on the status code picks the progress icons, the bottom button or status
 * text, and whether the delivery contact is shown in full or with the address masked. The bottom
 * button is wired to acceptBuyTask or commitFinish; each confirms in a dialog, posts, and on
 * success calls requestData again so the screen shows the new status.
 */
package com.ralrarix.android.VientianeSpace.app.Task.UI;

import android.app.Dialog;
import android.content.Intent;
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
import com.milanix.android.asukaandroid.view.annotation.ContentView;
import com.milanix.android.asukaandroid.view.annotation.ViewInject;
import com.ralrarix.android.VientianeSpace.Entity.TaskDetailJavaBean;
import com.ralrarix.android.VientianeSpace.R;
import com.ralrarix.android.VientianeSpace.app.Friend.UI.FriendInfoActivity;
import com.ralrarix.android.VientianeSpace.app.Task.popwindow.TaskProcessPopwindow;
import com.ralrarix.android.VientianeSpace.app.UserCenter.UI.LoginActivity;
import com.ralrarix.android.VientianeSpace.component.ninegrid.NineGridImageLayout;
import com.ralrarix.android.VientianeSpace.http.HttpUrls;
import com.ralrarix.android.VientianeSpace.http.OkhttpHelper;
import com.ralrarix.android.VientianeSpace.http.RequestResult;
import com.ralrarix.android.VientianeSpace.utils.APKVersionCodeUtils;
import com.ralrarix.android.VientianeSpace.utils.ImageUtil;
import com.ralrarix.android.VientianeSpace.utils.NavigationUtils;
import com.ralrarix.android.VientianeSpace.utils.PhoneUtils;
import com.ralrarix.android.VientianeSpace.utils.PreferencesUtil;
import com.ralrarix.android.VientianeSpace.utils.RiceTextUtil;
import com.ralrarix.android.VientianeSpace.utils.SystemUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * 买类任务的接受者
 */
@ContentView(R.layout.activity_task_detail_in_process_buy_acceptor)
public class Activity_TaskDetail_InProcess_Buy_Acceptor extends MilanixActivity {
    /**
     * 发布人头像、昵称、时间
     */
    @ViewInject(R.id.iv_head)
    private ImageView head;
    @ViewInject(R.id.tv_nickname)
    private TextView nickname;
    @ViewInject(R.id.tv_time)
    private TextView tv_time;

    /**
     * 配送人信息
     */
    @ViewInject(R.id.ll_user_info1)
    private LinearLayout ll_user_info1;
    /**
     * Filled with the consignee name only when changePusherInfo(true) runs, that is for statuses
     * 30, 40 and 50.
     */
    @ViewInject(R.id.tv_name)
    private TextView tv_name;
    /**
     * Its text is the number the phone handler in initEvent dials, so it must hold address_mobile
     * before a tap is useful.
     */
    @ViewInject(R.id.tv_phone)
    private TextView tv_phone;
    /**
     * Shows the full address; a tap starts navigation to the detail's latitude and longitude.
     */
    @ViewInject(R.id.tv_address1)
    private TextView tv_address1;
    /**
     * 抢任务前显示
     */
    @ViewInject(R.id.ll_user_info2)
    private LinearLayout ll_user_info2;
    /**
     * Shown before the task is grabbed, with the detailed part of the address replaced by a mask.
     */
    @ViewInject(R.id.tv_address2)
    private TextView tv_address2;
    /**
     * Filled from auto_undo_time only in the masked, pre-grab view.
     */
    @ViewInject(R.id.tv_auto_cancle_time)
    private TextView tv_auto_cancle_time;

    /**
     * 标签
     */
    @ViewInject(R.id.tv_label)
    private TextView tv_label;

    /**
     * 内容
     */
    @ViewInject(R.id.tv_detail)
    private TextView tv_detail;

    /**
     * 内容图片
     */
    @ViewInject(R.id.nine_photo)
    private NineGridImageLayout nine_photo;

    /**
     * 报酬
     */
    @ViewInject(R.id.tv_money)
    private TextView tv_money;

    /**
     *提示
     */
    @ViewInject(R.id.tv_tip)
    private TextView tv_tip;

    /**任务状态图标**/
    @ViewInject(R.id.iv_task_state1)
    private ImageView iv_task_state1;
    /**
     * The three progress icons stand for taken, submitted and confirmed; updateSateIcon switches
     * each between its plain and checked image.
     */
    @ViewInject(R.id.iv_task_state2)
    private ImageView iv_task_state2;
    @ViewInject(R.id.iv_task_state3)
    private ImageView iv_task_state3;

    /**
     * Shown in place of tv_task_commit when the bottom area only reports progress;
     * changeBottomState keeps exactly one of the two visible.
     */
    @ViewInject(R.id.tv_task_state)
    private TextView tv_task_state;

    /**操作按钮**/
    @ViewInject(R.id.tv_task_commit)
    private TextView tv_task_commit;

    /**客服电话**/
    @ViewInject(R.id.fl_server_girl)
    private FrameLayout fl_server_girl;

    /**
     * Anchor view for the progress popup opened from tv_process_detail.
     */
    @ViewInject(R.id.fl_container)
    private FrameLayout fl_container;

    /**
     * 进度详情
     */
    @ViewInject(R.id.tv_process_detail)
    private TextView tv_process_detail;

    /**
     * Null until the first successful detail response, then replaced on every refresh; the click
     * handlers and changePusherInfo read it.
     */
    private TaskDetailJavaBean.ResponseParamBean.TaskDetailBean task_detail;

    /**
     * Starts as the intent extra and is overwritten with the id from each successful detail
     * response; every request of this screen sends it.
     */
    private String task_id;

    @Override
    protected void initView() {
        // If the extra is missing this is null and is still sent as the task_id parameter.
        task_id = getIntent().getStringExtra("task_id");

        getToolBar().setTitle("任务详情");

        // The tip is forced visible for every status this screen handles.
        tv_tip.setVisibility(View.VISIBLE);

        // Loading starts here, so the screen stays in its layout defaults until the response
        // arrives.
        requestData();
    }

    @Override
    protected void initEvent() {
        /**客服电话**/
        fl_server_girl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dials a fixed service number, independent of the task data.
                PhoneUtils.call("4000000000", Activity_TaskDetail_InProcess_Buy_Acceptor.this);
            }
        });

        /**进度详情**/
        tv_process_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards against taps that come before any detail has loaded.
                if (task_detail == null) {
                    return;
                }

                // task_detail stays null until the first detail response succeeds, so a tap before
                // then does nothing. The same holds for the avatar handler.
                new TaskProcessPopwindow<>(Activity_TaskDetail_InProcess_Buy_Acceptor.this, task_detail.task_course, null)
                        .show(fl_container);
            }
        });

        /**点击头像进入好友信息界面**/
        head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (task_detail == null) {
                    return;
                }
                // The poster's u_id goes to the friend info screen under the key user_id.
                Intent intent = new Intent(getContext(), FriendInfoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("user_id", task_detail.u_id);
                intent.putExtras(bundle);
                startActivity(intent, bundle);
            }
        });

        tv_address1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads task_detail without a null check, so the coordinates come from the last
                // loaded detail.
                NavigationUtils.navigation(Activity_TaskDetail_InProcess_Buy_Acceptor.this, task_detail.address_lat, task_detail.address_lng);
            }
        });

        //拨打电话
        tv_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dials whatever tv_phone shows, trimmed of surrounding spaces.
                PhoneUtils.call(tv_phone.getText().toString().trim(), Activity_TaskDetail_InProcess_Buy_Acceptor.this);

            }
        });
    }

    /**
     * Left empty, so messages delivered here have no effect on this screen.
     */
    @Override
    protected void oberserMsg(String msg, JSONObject jsonObject) {

    }

    /**
     * Fetches the task detail and redraws the whole screen from it; it is called at start and
     * again after a successful accept or finish, so each branch below must set every view it
     * relies on.
     */
    private void requestData() {
        // Offline, no request is sent and the current display stays as it is.
        if (!SystemUtil.isNetworkConnected()) {
            showWarning("请检查网络环境");
            return;
        }

        OkhttpHelper.post(getContext())
                .url(HttpUrls.TASK_DETAIL)
                .addParams("task_id", task_id)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A transport failure shows a network warning.
                        showWarning("网络错误!");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // Any exception from parsing or from a missing field is caught and only
                        // printed, which leaves the screen as it was.
                        try {
                            TaskDetailJavaBean bean = JSON.parseObject(response, TaskDetailJavaBean.class);

                            String error_code = bean.error_code;
                            String error_message = bean.error_message;

                            // "0000" is the only success code; any other code goes to
                            // RequestResult.error with the server's message.
                            if ("0000".equals(error_code)) {
                                TaskDetailJavaBean.ResponseParamBean response_param = bean.response_param;
                                task_detail = response_param.task_detail;
                                task_id = task_detail.id;

                                /**任务状态**/
                                switch (task_detail.task_status_code) {
                                    case 10:
                                        break;
                                    // Status 20 means the task can still be grabbed: the button
                                    // reads 抢任务, the contact section is masked and the icons keep
                                    // their layout images.
                                    case 20:
                                        /**显示底部操作按钮**/
                                        changeBottomState(false, "抢任务");
                                        /**隐藏配送员信息**/
                                        changePusherInfo(false);

                                        /**抢任务**/
                                        tv_task_commit.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                                acceptBuyTask();
                                            }
                                        });
                                        break;
                                    // Status 30 means this user has taken the task: the first icon
                                    // is checked and the button now submits completion.
                                    case 30:
                                        /**更新状态图标**/
                                        updateSateIcon(true, false, false);

                                        changeBottomState(false, "提交完成");

                                        tv_task_commit.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                commitFinish();
                                            }
                                        });
                                        /**显示配送员信息**/
                                        changePusherInfo(true);
                                        break;
                                    // Status 40 shows text instead of the button, so the earlier
                                    // listener on the hidden button cannot be tapped.
                                    case 40:
                                        /**更新状态图标**/
                                        updateSateIcon(true, true, false);
                                        /**显示文字进度**/
                                        changeBottomState(true, "待发单人确认");

                                        /**显示配送员信息**/
                                        changePusherInfo(true);
                                        break;
                                    // Status 50 checks all three icons and shows the finished
                                    // text.
                                    case 50:
                                        /**更新状态图标**/
                                        updateSateIcon(true, true, true);
                                        /**显示文字进度**/
                                        changeBottomState(true, "任务已完成");

                                        /**显示配送员信息**/
                                        changePusherInfo(true);
                                        break;
                                    default:
                                        break;
                                }

                                /**发布人头像、昵称、时间**/
                                ImageUtil.ShowHeader(head, task_detail.avatar);
                                nickname.setText(task_detail.nickname);
                                tv_time.setText(task_detail.before_time);

                                // Stays empty for a type code outside 10, 11, 20 and 30, and the
                                // label background is then left unchanged.
                                String label = "";
                                /**标签**/
                                switch (task_detail.task_type_code) {
                                    case 10:
                                        label = "买类";
                                        tv_label.setBackgroundResource(R.drawable.shape_solide_orange);
                                        break;
                                    case 11:
                                        label = "卖类";
                                        tv_label.setBackgroundResource(R.drawable.shape_solide_pink);
                                        break;
                                    case 20:
                                        label = "出行";
                                        tv_label.setBackgroundResource(R.drawable.shape_solide_green);
                                        break;
                                    case 30:
                                        label = "社交";
                                        tv_label.setBackgroundResource(R.drawable.shape_solide_blue);
                                        break;
                                    default:
                                        break;
                                }
                                tv_label.setText(label);

                                /**详情**/
                                tv_detail.setText(RiceTextUtil.getSpannableString(getContext(), label, task_detail.task_content, 20));

                                /**图片**/
                                nine_photo.setIsShowAll(false);
                                nine_photo.setSpacing(10);
                                nine_photo.setActivityInstance(Activity_TaskDetail_InProcess_Buy_Acceptor.this);
                                nine_photo.setUrlList(task_detail.task_images);

                                /**报酬**/
                                String task_bounty = task_detail.task_bounty;
                                // A null or empty bounty hides the amount; otherwise it gets a
                                // yuan sign prefix, e.g. "12.5" becomes "¥12.5".
                                if (TextUtils.isEmpty(task_bounty)) {
                                    tv_money.setVisibility(View.GONE);
                                } else {
                                    tv_money.setVisibility(View.VISIBLE);
                                    tv_money.setText("¥" + task_bounty);
                                }

                            } else {
                                RequestResult.error(Activity_TaskDetail_InProcess_Buy_Acceptor.this, error_code, error_message);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 修改配送人信息
     *
     * @param show true显示配送人信息；false显示隐去详细地址的信息
     */
    private void changePusherInfo(boolean show) {
        // Needs task_detail to be set; it is only called from requestData after a successful
        // response.
        if (show) {
            ll_user_info1.setVisibility(View.VISIBLE);
            ll_user_info2.setVisibility(View.GONE);

            tv_name.setText(task_detail.address_consignee);
            tv_phone.setText(task_detail.address_mobile);
            // Address and detail are joined with no separator, e.g. "A路" and "3号" give "A路3号".
            tv_address1.setText(task_detail.address+task_detail.address_detail);

            fl_server_girl.setVisibility(View.VISIBLE);
        } else {
            ll_user_info1.setVisibility(View.GONE);
            ll_user_info2.setVisibility(View.VISIBLE);

            // Only the coarse address is shown, followed by a fixed mask instead of
            // address_detail.
            tv_address2.setText(task_detail.address + "****");
            tv_auto_cancle_time.setText(task_detail.auto_undo_time);

            // The service phone entry appears only once the full contact is shown.
            fl_server_girl.setVisibility(View.GONE);
        }
    }

    /**
     * Confirms in a dialog, then posts the grab request with the user's stored token; on success
     * requestData reloads, which moves the screen to the status-30 layout.
     */
    private void acceptBuyTask() {
        final Dialog dialog = new Dialog(getContext(), R.style.MyDialog);
        dialog.setContentView(R.layout.dialog_two_title);

        Window window = dialog.getWindow();
        //设置属性
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = window.getAttributes();
        // Full width and content height make the dialog span the screen horizontally at the
        // centre.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        dialog.show();
        // Set after show, so only the buttons can close the dialog.
        dialog.setCanceledOnTouchOutside(false);
        TextView cancel = dialog.findViewById(R.id.cancel);
        TextView sure = dialog.findViewById(R.id.sure);
        TextView dialog_title = dialog.findViewById(R.id.title);
        TextView dialog_content = dialog.findViewById(R.id.content);
        dialog_title.setText("确定要接受此任务吗?");

        // The dialog layout has a content line that is hidden, leaving just the question.
        dialog_content.setVisibility(View.GONE);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the network check, so an offline tap gives a warning
                // but no dialog.
                dialog.dismiss();

                if (!SystemUtil.isNetworkConnected()) {
                    showWarning("请检查网络环境");
                    return;
                }

                // No stored user means no token, so the login screen opens and nothing is posted.
                JSONObject user = PreferencesUtil.getInstatnce(getContext()).getUser();
                if (user == null) {
                    startActivity(LoginActivity.class, "登录");
                    return;
                }

                // The token is read from the user's common_header object and sent as the
                // Authorization header.
                JSONObject jsonObject = user.getJSONObject("common_header");

                // This request sets its own auth, os_type and version headers instead of going
                // through OkhttpHelper like the other requests here.
                OkHttpUtils
                        .post()
                        .url(HttpUrls.ACCEPT_BUY_TASK_V2)
                        .addParams("task_id", task_id)
                        .addHeader("Authorization", " Bearer " + jsonObject.getString("token"))
                        // 客户端类型
                        .addHeader("os_type", "android")
                        // 客户端版本号
                        .addHeader("ver", APKVersionCodeUtils.getVerName(getContext()))
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                showWarning("网络错误!");
                            }

                            @Override
                            public void onResponse(String response, int id) {
                                try {
                                    JSONObject object = JSON.parseObject(response);

                                    String error_code = object.getString("error_code");
                                    String error_message = object.getString("error_message");
                                    // On success the detail is fetched again so the status, button
                                    // and contact section all update together.
                                    if ("0000".equals(error_code)) {
                                        showSuccess("接受任务成功");
                                        requestData();
                                    } else {
                                        RequestResult.error(Activity_TaskDetail_InProcess_Buy_Acceptor.this, error_code, error_message);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
            }
        });
    }

    /**
     * Same dialog flow as acceptBuyTask, but posts the finish request through OkhttpHelper with no
     * explicit login check.
     */
    private void commitFinish() {
        final Dialog dialog = new Dialog(getContext(), R.style.MyDialog);
        dialog.setContentView(R.layout.dialog_two_title);

        Window window = dialog.getWindow();
        //设置属性
        window.setGravity(Gravity.CENTER);
         WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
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

                // Offline, the dialog is already closed and no request is sent.
                if (!SystemUtil.isNetworkConnected()) {
                    showWarning("请检查网络环境");
                    return;
                }

                OkhttpHelper.post(getContext())
                        .url(HttpUrls.ACCEPT_BUY_FINISH_TASK)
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
                                    JSONObject object = JSON.parseObject(response);

                                    String error_code = object.getString("error_code");
                                    String error_message = object.getString("error_message");
                                    if ("0000".equals(error_code)) {
                                        showSuccess("已提交完成");
                                        // Reloading after success is what turns the button into
                                        // the status-40 text.
                                        requestData();
                                    } else {
                                        RequestResult.error(Activity_TaskDetail_InProcess_Buy_Acceptor.this, error_code, error_message);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
            }
        });
    }

    /**
     * 改变底部状态
     *
     * @param doing true表示进行中(文字信息)；false表示操作信息
     */
    private void changeBottomState(boolean doing, String content) {
        // The text goes to whichever view becomes visible, so callers pass a label for the button
        // or a status message for the text.
        if (doing) {
            tv_task_state.setVisibility(View.VISIBLE);
            tv_task_commit.setVisibility(View.GONE);

            tv_task_state.setText(content);
        } else {
            tv_task_state.setVisibility(View.GONE);
            tv_task_commit.setVisibility(View.VISIBLE);

            tv_task_commit.setText(content);
        }
    }

    /**
     * Each flag picks the checked or plain image of one icon; e.g. (true, true, false) for status
     * 40 checks taken and submitted but not confirmed.
     */
    private void updateSateIcon(boolean isGet, boolean isCommit, boolean isConfirm) {
      iv_task_state1.setImageResource(isGet ? R.mipmap.ic_state_get_checked : R.mipmap.ic_state_get);
      iv_task_state2.setImageResource(isCommit ? R.mipmap.ic_state_commit_checked : R.mipmap.ic_state_commit);
      iv_task_state3.setImageResource(isConfirm ? R.mipmap.ic_state_confirm_checked : R.mipmap.ic_state_confirm);
    }
}
