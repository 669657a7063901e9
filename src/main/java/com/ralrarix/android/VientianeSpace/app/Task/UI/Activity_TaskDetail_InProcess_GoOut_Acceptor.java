/*
 * Loads one task's detail from the server and shows it to the user who takes the task, then lets
 * them move it forward. initView reads task_id from the Intent and calls requestData, which posts
 * it to TASK_DETAIL; a "0000" reply is stored in task_detail and fills the views. task_status_code
 * picks the bottom button or text, the step icons and which contact panel shows, and wires
 * tv_task_commit to acceptGoOutTask or commitFinish. Both of those confirm in a dialog, post
 * task_id, and on success call requestData again, so the screen redraws from the server's new
 * status. task_id and task_detail are shared by all listeners, and most of them need task_detail
 * loaded first.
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

import okhttp3.Call;

@ContentView(R.layout.activity_task_detail_in_process_goout_acceptor)
public class Activity_TaskDetail_InProcess_GoOut_Acceptor extends MilanixActivity {

    @ViewInject(R.id.iv_head)
    private ImageView head;
    @ViewInject(R.id.tv_nickname)
    private TextView  nickname;
    @ViewInject(R.id.tv_time)
    private TextView  tv_time;
    @ViewInject(R.id.tv_label)
    private TextView  tv_label;
    @ViewInject(R.id.tv_detail)
    private TextView  tv_detail;

    @ViewInject(R.id.nine_photo)
    private NineGridImageLayout nine_photo;

    @ViewInject(R.id.tv_money)
    private TextView tv_money;


    //底部状态
    @ViewInject(R.id.tv_task_state)
    private TextView tv_task_state;
    @ViewInject(R.id.tv_task_commit)
    private TextView tv_task_commit;

    @ViewInject(R.id.fl_container)
    private FrameLayout fl_container;


    /**
     * The three step icons, always set together by updateSateIcon.
     */
    @ViewInject(R.id.iv_task_state1)
    private ImageView iv_task_state1;
    @ViewInject(R.id.iv_task_state2)
    private ImageView iv_task_state2;
    @ViewInject(R.id.iv_task_state3)
    private ImageView iv_task_state3;

    @ViewInject(R.id.tv_process_detail)
    private TextView tv_process_detail;

    /**
     * ll_user_info1 and ll_user_info2 are alternate contact panels; each changePusherInfo call
     * makes one visible and hides the other.
     */
    @ViewInject(R.id.ll_user_info1)
    private LinearLayout ll_user_info1;

    @ViewInject(R.id.tv_name)
    private TextView tv_name;
    @ViewInject(R.id.tv_phone)
    private TextView tv_phone;
    @ViewInject(R.id.tv_address1)
    private TextView tv_address1;

    @ViewInject(R.id.fl_server_girl)
    private FrameLayout fl_server_girl;

    @ViewInject(R.id.ll_user_info2)
    private LinearLayout ll_user_info2;

    @ViewInject(R.id.tv_address2)
    private TextView tv_address2;
    @ViewInject(R.id.tv_tip)
    private TextView tv_tip;
    /**
     * Shows auto_undo_time, filled only when the masked panel (changePusherInfo(false)) is chosen.
     */
    @ViewInject(R.id.tv_auto_cancle_time)
    private TextView tv_auto_cancle_time;


    /**
     * Task id taken from the "task_id" String extra of the starting Intent; after each successful
     * detail load it is replaced by task_detail.id, and the accept and finish requests post this
     * value.
     */
    private String task_id;

    /**
     * Last detail returned by the server, null until the first "0000" response; changePusherInfo
     * and the address listeners dereference it, so they must only run once it is set.
     */
    private TaskDetailJavaBean.ResponseParamBean.TaskDetailBean task_detail;


    /**
     * Event messages from the base class are ignored on this screen.
     */
    @Override
    protected void oberserMsg(String event, JSONObject o) {

    }


    @Override
    protected void initView() {
        task_id = getIntent().getStringExtra("task_id");
        getToolBar().setTitle("任务详情");

        // Nothing task-specific is shown until requestData's callback succeeds.
        requestData();

    }

    @Override
    protected void initEvent() {

        // fl_server_girl is made visible by changePusherInfo(true) for status codes 30, 40 and 50,
        // and hidden by changePusherInfo(false) for code 20.
        fl_server_girl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhoneUtils.call("400-0000000",Activity_TaskDetail_InProcess_GoOut_Acceptor.this);
            }
        });

        tv_process_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (task_detail == null) {
                    return;
                }
                // The popup shows task_course from the loaded detail, anchored to fl_container;
                // the third argument is passed as null.
                new TaskProcessPopwindow(Activity_TaskDetail_InProcess_GoOut_Acceptor.this,task_detail.task_course,null).show(fl_container);
            }
        });

        head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (task_detail == null) {
                    return;
                }
                // Opens FriendInfoActivity for the task's u_id; the same bundle goes in as Intent
                // extras and as the options argument of startActivity.
                Intent intent = new Intent(getContext(), FriendInfoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("user_id", task_detail.u_id);
                intent.putExtras(bundle);
                startActivity(intent,bundle);
            }
        });

        // Both address views navigate to the same coordinates; only one of them is visible at a
        // time, as chosen by changePusherInfo.
        tv_address1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavigationUtils.navigation(Activity_TaskDetail_InProcess_GoOut_Acceptor.this,task_detail.address_lat,task_detail.address_lng);
            }
        });

        tv_address2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavigationUtils.navigation(Activity_TaskDetail_InProcess_GoOut_Acceptor.this,task_detail.address_lat,task_detail.address_lng);
            }
        });
    }

    private void requestData() {

        // Without a network the request is skipped and no callback runs, so the views keep
        // whatever they showed before.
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
                        // Transport errors show a network warning, and the view is not
                        // refreshed.
                        showWarning("网络错误!");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            // The whole body is mapped onto TaskDetailJavaBean; a parse failure or
                            // a null field hit below is caught and only printed, which can leave
                            // the views partly updated.
                            TaskDetailJavaBean result = JSON.parseObject(response, TaskDetailJavaBean.class);
                            String error_code = result.error_code;
                            String error_message = result.error_message;
                            // "0000" is the only success code; any other value goes to
                            // RequestResult.error with the server's code and message.
                            if ("0000".equals(error_code)) {

                                TaskDetailJavaBean.ResponseParamBean response_param = result.response_param;
                                // task_detail stays null until this first successful response
                                // arrives. The click listeners set in initEvent read it, so a tap
                                // before this point does nothing.
                                task_detail = response_param.task_detail;

                                // Taking the id from the reply means later accept and finish posts
                                // use the server's id for this task.
                                task_id = task_detail.id;

                                // The status code drives the layout. Example: code 30 checks icon
                                // 1, shows the commit button wired to commitFinish and shows full
                                // contact info; code 40 checks icons 1 and 2 and replaces the
                                // button with plain text. Codes outside 10 to 50 change none of
                                // these views.
                                switch (task_detail.task_status_code) {
                                    // Code 10 only hides the process link; the bottom bar, icons
                                    // and contact panel keep what the layout or an earlier
                                    // response left.
                                    case 10:
                                        tv_process_detail.setVisibility(View.GONE);
                                        break;
                                    case 20:
                                        tv_process_detail.setVisibility(View.VISIBLE);
                                        changeBottomState(false,"抢任务");
                                        changePusherInfo(false);
                                        // The listener is replaced on every response in this
                                        // branch, so the button action matches the status just
                                        // received.
                                        tv_task_commit.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                acceptGoOutTask();
                                            }
                                        });
                                        break;
                                    case 30:
                                        tv_process_detail.setVisibility(View.VISIBLE);
                                        updateSateIcon(true,false,false);
                                        changeBottomState(false,"提交完成");
                                        tv_task_commit.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                commitFinish();
                                            }
                                        });
                                        changePusherInfo(true);
                                        break;
                                    case 40:
                                        //待发单人确认
                                        tv_process_detail.setVisibility(View.VISIBLE);
                                        updateSateIcon(true,true,false);
                                        changeBottomState(true,"待发单人确认");
                                        changePusherInfo(true);
                                        break;
                                    case 50:
                                        //已完成
                                        tv_process_detail.setVisibility(View.VISIBLE);
                                        updateSateIcon(true,true,true);
                                        changeBottomState(true,"任务已完成");
                                        changePusherInfo(true);
                                        break;
                                }

                                // Header, nickname and time are filled for every status code,
                                // after the status switch.
                                ImageUtil.ShowHeader(head, task_detail.avatar);
                                nickname.setText(task_detail.nickname);
                                tv_time.setText(task_detail.before_time);

                                String task_type = "";

                                // An unlisted type code leaves task_type empty, so the label shows
                                // no text and keeps its previous background.
                                switch (task_detail.task_type_code) {
                                    case 10:
                                        task_type ="买类";
                                        tv_label.setBackgroundResource(R.drawable.shape_solide_orange);
                                        break;
                                    case 11:
                                        task_type ="卖类";
                                        tv_label.setBackgroundResource(R.drawable.shape_solide_pink);
                                        break;
                                    case 20:
                                        task_type ="出行";
                                        tv_label.setBackgroundResource(R.drawable.shape_solide_green);
                                        break;
                                    case 30:
                                        task_type ="社交";
                                        tv_label.setBackgroundResource(R.drawable.shape_solide_blue);
                                        break;
                                }

                                tv_label.setText(task_type);

                                tv_detail.setText(RiceTextUtil.getSpannableString(getContext(),task_type, task_detail.task_content, 20));

                                nine_photo.setIsShowAll(false);
                                nine_photo.setSpacing(10.0f);
                                nine_photo.setActivityInstance(Activity_TaskDetail_InProcess_GoOut_Acceptor.this);
                                nine_photo.setUrlList(task_detail.task_images);


                                String task_bounty = task_detail.task_bounty;
                                // A null or empty bounty hides the amount; otherwise a bounty of
                                // "25" shows as ¥25.
                                if (TextUtils.isEmpty(task_bounty)) {
                                    tv_money.setVisibility(View.GONE);
                                } else {
                                    tv_money.setVisibility(View.VISIBLE);
                                    tv_money.setText("¥" + task_bounty);
                                }
                            } else {
                                RequestResult.error(Activity_TaskDetail_InProcess_GoOut_Acceptor.this, error_code, error_message);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Requires task_detail to be set. true shows ll_user_info1 with consignee, phone and the full
     * address (address and address_detail joined, "A" + "B" gives "AB") plus the fl_server_girl
     * call button; false shows ll_user_info2 with a masked address and auto_undo_time and hides
     * the call button.
     */
    private void changePusherInfo(boolean show) {
        if(show){
            ll_user_info1.setVisibility(View.VISIBLE);
            ll_user_info2.setVisibility(View.GONE);
            tv_name.setText(task_detail.address_consignee);
            tv_phone.setText(task_detail.address_mobile);
            tv_address1.setText(task_detail.address+task_detail.address_detail);
            fl_server_girl.setVisibility(View.VISIBLE);
        }else{
            ll_user_info1.setVisibility(View.GONE);
            ll_user_info2.setVisibility(View.VISIBLE);
            // Only address is shown here, with a fixed mask of four asterisks in place of
            // address_detail.
            tv_address2.setText(task_detail.address+"****");
            tv_auto_cancle_time.setText(task_detail.auto_undo_time);
            fl_server_girl.setVisibility(View.GONE);
        }
    }



    /**
     * Asks for confirmation, then posts task_id to ACCEPT_TRAVEL_TASK_V2; cancel only dismisses.
     * On "0000" it shows a success message and reloads the detail, and the new status then rewires
     * the bottom button. Set as the button action only in the status 20 branch.
     */
    private void acceptGoOutTask() {
        final Dialog dialog = new Dialog(getContext(), R.style.MyDialog);
        dialog.setContentView(R.layout.dialog_two_title);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        dialog.show();
        // Touches outside the dialog do not dismiss it, so the user must choose cancel or sure.
        dialog.setCanceledOnTouchOutside(false);
        // These ids must exist in dialog_two_title; findViewById returns null otherwise and the
        // calls below would throw.
        TextView cancel = dialog.findViewById(R.id.cancel);
        TextView sure = dialog.findViewById(R.id.sure);
        TextView title = dialog.findViewById(R.id.title);
        TextView content = dialog.findViewById(R.id.content);

        title.setText("确定要接受此任务吗?");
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
                // The dialog closes before the network check, so a failed check leaves only the
                // warning on screen.
                dialog.dismiss();
                if (!SystemUtil.isNetworkConnected()) {
                    showWarning("请检查网络环境");
                    return;
                }

                OkhttpHelper.post(Activity_TaskDetail_InProcess_GoOut_Acceptor.this)
                        .url(HttpUrls.ACCEPT_TRAVEL_TASK_V2)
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
                                    // Parsed as a plain JSONObject because only error_code and
                                    // error_message are read from this reply.
                                    JSONObject result = JSON.parseObject(response);
                                    String error_code = result.getString("error_code");
                                    String error_message = result.getString("error_message");
                                    if ("0000".equals(error_code)) {
                                        showSuccess("接受任务成功");
                                        // The reload fetches the new status, which changes the
                                        // bottom bar, icons and contact panel.
                                        requestData();
                                    } else {
                                        RequestResult.error(Activity_TaskDetail_InProcess_GoOut_Acceptor.this, error_code, error_message);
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
     * Same dialog and request flow as acceptGoOutTask but posts task_id to
     * ACCEPT_TRAVEL_FINISH_TASK; set as the button action only in the status 30 branch. On "0000"
     * it shows a success message and reloads, and the returned status decides the bottom bar.
     */
    private void commitFinish() {
        final Dialog dialog = new Dialog(getContext(), R.style.MyDialog);
        dialog.setContentView(R.layout.dialog_two_title);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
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

                // Checked after dismissing, as in acceptGoOutTask, so no request is sent while
                // offline.
                if (!SystemUtil.isNetworkConnected()) {
                    showWarning("请检查网络环境");
                    return;
                }

                OkhttpHelper.post(getContext())
                        .url(HttpUrls.ACCEPT_TRAVEL_FINISH_TASK)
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
                                    JSONObject result = JSON.parseObject(response);
                                    String error_code = result.getString("error_code");
                                    String error_message = result.getString("error_message");
                                    if ("0000".equals(error_code)) {
                                        showSuccess("已提交完成");
                                        requestData();
                                    } else {
                                        RequestResult.error(Activity_TaskDetail_InProcess_GoOut_Acceptor.this, error_code, error_message);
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
     * Exactly one of the two bottom views is visible after each call: true puts the text in
     * tv_task_state and hides the button, false puts it on tv_task_commit and hides tv_task_state.
     */
    private void changeBottomState(boolean isShowText,String text){
        if(isShowText){
            tv_task_state.setVisibility(View.VISIBLE);
            tv_task_commit.setVisibility(View.GONE);

            tv_task_state.setText(text);
        }else{
            tv_task_state.setVisibility(View.GONE);
            tv_task_commit.setVisibility(View.VISIBLE);
            tv_task_commit.setText(text);
        }
    }

    /**
     * Each flag picks the checked or plain icon for one step; callers pass true flags from the
     * left, e.g. (true, true, false) for status 40 checks the first two icons and leaves the third
     * plain.
     */
    private void updateSateIcon(boolean isGet , boolean isCommit , boolean isConfirm){
        iv_task_state1.setImageResource(isGet?R.mipmap.ic_state_get_checked:R.mipmap.ic_state_get);
        iv_task_state2.setImageResource(isCommit?R.mipmap.ic_state_commit_checked:R.mipmap.ic_state_commit);
        iv_task_state3.setImageResource(isConfirm?R.mipmap.ic_state_confirm_checked:R.mipmap.ic_state_confirm);
    }


}
