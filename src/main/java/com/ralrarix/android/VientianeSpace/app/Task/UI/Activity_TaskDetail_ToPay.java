/*
 * Shows one task's details for payment and lets the user pay for it or cancel it. initView reads
 * the task id, a tip text and a flag from the intent, then requestData fetches the detail from the
 * server. A successful reply fills the views, stores the type code and extra bounty used later by
 * the pay button, and starts a countdown that hides the pay and cancel buttons when it runs out.
 * The pay button opens a PayPopwindow whose URL depends on the type code, and cancelling posts the
 * task id to the cancel endpoint after a confirm dialog. Both end by finishing this screen, and a
 * successful payment first opens the pushed-task list.
 */
package com.ralrarix.android.VientianeSpace.app.Task.UI;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import com.ralrarix.android.VientianeSpace.app.Task.popwindow.PayPopwindow;
import com.ralrarix.android.VientianeSpace.app.Topic.Interface.OnCallBack;
import com.ralrarix.android.VientianeSpace.component.ninegrid.NineGridImageLayout;
import com.ralrarix.android.VientianeSpace.http.HttpHelper;
import com.ralrarix.android.VientianeSpace.http.HttpUrls;
import com.ralrarix.android.VientianeSpace.http.OkhttpHelper;
import com.ralrarix.android.VientianeSpace.http.RequestResult;
import com.ralrarix.android.VientianeSpace.utils.ImageUtil;
import com.ralrarix.android.VientianeSpace.utils.ImmersiveSetting;
import com.ralrarix.android.VientianeSpace.utils.NavigationUtils;
import com.ralrarix.android.VientianeSpace.utils.RiceTextUtil;
import com.ralrarix.android.VientianeSpace.utils.SystemUtil;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.SimpleDateFormat;

import okhttp3.Call;

@ContentView(R.layout.activity_task_detail_to_pay)
public class Activity_TaskDetail_ToPay extends MilanixActivity {
    @ViewInject(R.id.iv_head)
    private ImageView head;
    @ViewInject(R.id.iv_back)
    private ImageView iv_back;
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
    @ViewInject(R.id.tv_service_charge)
    private TextView tv_service_charge;
    @ViewInject(R.id.tv_address)
    private TextView tv_address;
    @ViewInject(R.id.ll_address)
    private LinearLayout ll_address;
    @ViewInject(R.id.tv_title_toolbar)
    private TextView tv_title_toolbar;
    @ViewInject(R.id.frame_layout)
    private FrameLayout frame_layout;
    @ViewInject(R.id.tv_cancle)
    private TextView tv_cancle;
    @ViewInject(R.id.tv_pay)
    private TextView tv_pay;
    @ViewInject(R.id.tv_pay_tip)
    private TextView tv_pay_tip;
    @ViewInject(R.id.tv_tip)
    private TextView tv_tip;
    @ViewInject(R.id.ll_operate)
    private LinearLayout ll_operate;
    @ViewInject(R.id.tv_time_to_end)
    private TextView tv_time_to_end;
    @ViewInject(R.id.ll_time)
    private LinearLayout ll_time;
    @ViewInject(R.id.tv_auto_cancle_time)
    private TextView tv_auto_cancle_time;
    /**
     * Nothing in this class reads or writes this value after it is set to 0.
     */
    private int task_process_state = 0;

    @Override
    protected void initView() {
        initImmersive();
        getToolBar().setVisibility(View.GONE);
        tv_title_toolbar.setText("任务详情");
        Intent intent = getIntent();
        task_id = intent.getStringExtra("task_id");
        task_pay_tip = intent.getStringExtra("task_pay_tip");
        is_show_bottom = intent.getBooleanExtra("is_show_bottom", false);
        tv_pay_tip.setText(task_pay_tip);
        ll_operate.setVisibility(is_show_bottom ? View.VISIBLE : View.GONE);  //展示底部的支付按钮
        ll_address.setVisibility(is_show_bottom ? View.VISIBLE : View.GONE);  //展示地址定位
        ll_time.setVisibility(is_show_bottom ? View.VISIBLE : View.GONE);     //展示倒计时
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        requestData(task_id);
    }

    /**
     * Lets the content lay out behind the status bar, paints the status bar orange, and allows
     * drawing into short-edge display cutouts. The cutout field is an Android 9 (API 28)
     * attribute.
     */
    public static void setFullScreenWindowLayout(Window window) {
        View decorView = window.getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        //由窗口绘制状态栏背景
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(0xFFF2992F);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        window.setAttributes(lp);
    }

    @Override
    protected void initEvent() {
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A confirm dialog comes first. Only its "sure" button calls cancleTask, and
                // tapping outside does not close it.
                final Dialog dialog = new Dialog(getContext(), R.style.MyDialog);
                dialog.setContentView(R.layout.dialog_two_title);
                Window window = dialog.getWindow();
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
                title.setText("确定要取消支付吗?");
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
                        cancleTask(task_id);
                    }
                });
            }
        });
        tv_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pay URL is chosen from the task type stored by requestData. Any other code
                // leaves the parameter empty, including 30 (social) and the default 0 used before
                // the detail arrives.
                String pay_url_param = "";
                switch (task_type_code) {
                    case 10://买
                        pay_url_param = HttpUrls.BALANCE_PAY_RELEASE_BUY_TASK;
                        break;
                    case 11://卖
                        pay_url_param = HttpUrls.ACCEPT_PAY_RELEASE_SELL_TASK;
                        break;
                    case 20://行
                        pay_url_param = HttpUrls.BALANCE_PAY_RELEASE_TRAVEL_TASK;
                        break;
                }
                // The popup gets the task id, the extra bounty from the detail reply and the
                // chosen URL. Its callback runs after a successful payment and shows the success
                // dialog on top of the popup.
                payPopwindow = new PayPopwindow(getContext(), task_id, task_extra_bounty, pay_url_param, new OnCallBack() {
                    @Override
                    public void callBack() {
                        //显示支付成功弹窗
                        final Dialog dialog = new Dialog(getContext(), R.style.MyDialog);
                        dialog.setContentView(R.layout.dialog_success);
                        Window window = dialog.getWindow();
                        window.setGravity(Gravity.CENTER);
                        WindowManager.LayoutParams lp = window.getAttributes();
                        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                        window.setAttributes(lp);
                        dialog.show();
                        dialog.setCanceledOnTouchOutside(false);

                        TextView sure = dialog.findViewById(R.id.sure);
                        sure.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Both the dialog and the popup are closed. The next screen opens
                                // with task_process_state 1, and this detail screen is removed
                                // from the back stack.
                                dialog.dismiss();
                                payPopwindow.dismiss();
                                Intent intent = new Intent(getContext(), Activity_TaskList_Pushed.class);
                                intent.putExtra("task_process_state", 1);
                                startActivity(intent);
                                finish();
                            }
                        });
                    }
                });
                payPopwindow.show(Activity_TaskDetail_ToPay.this.findViewById(R.id.frame_layout));
            }
        });
        head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (task_detail == null) {
                    return;
                }
                Intent intent = new Intent(getContext(), FriendInfoActivity.class);
                Bundle data = new Bundle();
                // task_detail stays null until the detail request succeeds, so a tap on the avatar
                // before then does nothing.
                data.putString("user_id", task_detail.u_id);
                intent.putExtras(data);
                startActivity(intent, data);
            }
        });
        tv_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Like the avatar tap, navigation needs the coordinates from a loaded detail, so
                // taps before the reply arrive are ignored.
                if (task_detail == null) {
                    return;
                }
                NavigationUtils.navigation(Activity_TaskDetail_ToPay.this, task_detail.address_lat, task_detail.address_lng);
            }
        });
    }


    private void initImmersive() {
        ImmersiveSetting.setFullScreenAndStatusColor(this, 0xFFFBB52C);
    }

    private TaskDetailJavaBean.ResponseParamBean.TaskDetailBean task_detail;

    /**
     * Without a network connection this only shows a warning and sends no request, so the screen
     * stays empty and the avatar and address taps stay inert. The reply is parsed with fastjson,
     * and an error_code of "0000" means success. Any other code goes to RequestResult.error.
     * Exceptions from parsing or view updates are caught and printed.
     */
    private void requestData(String task_id) {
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
                        showWarning("网络错误!");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            TaskDetailJavaBean taskDetail = JSON.parseObject(response, TaskDetailJavaBean.class);
                            String error_code = taskDetail.error_code;
                            String error_message = taskDetail.error_message;
                            if ("0000".equals(error_code)) {
                                TaskDetailJavaBean.ResponseParamBean response_param = taskDetail.response_param;
                                // task_detail is stored before any view is filled. So if a later
                                // step throws, the avatar and address taps still work with the
                                // stored detail.
                                task_detail = response_param.task_detail;

                                ImageUtil.ShowHeader(head, task_detail.avatar);
                                nickname.setText(task_detail.nickname);
                                tv_time.setText(task_detail.before_time);
                                // The stored code is what the pay button's switch reads later. The
                                // label text and background colour follow the same codes, and an
                                // unknown code gives an empty label.
                                task_type_code = task_detail.task_type_code;
                                String lable = "";
                                switch (task_type_code) {
                                    case 10://买
                                        lable = "买类";
                                        tv_label.setBackgroundResource(R.drawable.shape_solide_orange);
                                        break;
                                    case 11://卖
                                        lable = "卖类";
                                        tv_label.setBackgroundResource(R.drawable.shape_solide_pink);
                                        break;
                                    case 20://行
                                        lable = "出行";
                                        tv_label.setBackgroundResource(R.drawable.shape_solide_green);
                                        break;
                                    case 30://社交
                                        lable = "社交";
                                        tv_label.setBackgroundResource(R.drawable.shape_solide_blue);
                                        break;
                                }
                                tv_label.setText(lable);
                                // The label text is passed along with the task content, so the
                                // formatted detail text carries the same category word shown in
                                // tv_label.
                                tv_detail.setText(RiceTextUtil.getSpannableString(getContext(), lable, task_detail.task_content, 20));

                                nine_photo.setIsShowAll(false);
                                nine_photo.setSpacing(10);
                                nine_photo.setActivityInstance(Activity_TaskDetail_ToPay.this);
                                nine_photo.setUrlList(task_detail.task_images);

                                task_bounty = task_detail.task_bounty;                //任务赏金
                                String task_spend_bounty = task_detail.task_spend_bounty; //任务手续费
                                task_extra_bounty = task_detail.task_extra_bounty;    //任务额外赏金

                                // An empty or null bounty or fee leaves its text blank instead of
                                // showing a bare "¥".
                                tv_money.setText(TextUtils.isEmpty(task_bounty) ? "" : ("¥" + task_bounty));
                                tv_service_charge.setText(TextUtils.isEmpty(task_spend_bounty) ? "" : ("平台手续费 ¥" + task_spend_bounty));
                                tv_address.setText(task_detail.address + task_detail.address_detail); //任务地址
                                int task_remaining_time = task_detail.remaining_time; //任务剩余时间(秒)
                                tv_auto_cancle_time.setText(task_detail.auto_undo_time);  //自动取消时间
                                // remaining_time is in seconds and is turned into milliseconds,
                                // with one tick per second. For example, 90 seconds gives 90000 ms
                                // and about 90 updates of tv_time_to_end. A new timer starts on
                                // each successful reply.
                                new MyCountDownTimer(task_remaining_time * 1000, 1000, tv_time_to_end).start();
                                // The extra tip is shown only for buy tasks (code 10).
                                tv_tip.setVisibility((task_type_code == 10) ? View.VISIBLE : View.GONE);
                            } else {
                                RequestResult.error(Activity_TaskDetail_ToPay.this, error_code, error_message);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * The remaining milliseconds are formatted as a time value with only the minute and second
     * fields printed, so the countdown reads as mm:ss.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");

    /**
     * 自定义类继承CountDownTimer
     */

    private class MyCountDownTimer extends CountDownTimer {
        /**
         * The TextView that receives the countdown text. The timer hides ll_operate of the
         * enclosing activity directly.
         */
        TextView view;
        long millisInFuture;

        /**
         * @param millisInFuture    表示以毫秒为单位 倒计时的总数
         *                          <p>
         *                          例如 millisInFuture=1000 表示1秒
         * @param countDownInterval 表示 间隔 多少毫秒 调用一次 onTick
         *                          <p>
         *                          例如: countDownInterval =1000 ; 表示每1000毫秒调用一次onTick()
         */
        private MyCountDownTimer(long millisInFuture, long countDownInterval, TextView textView) {
            super(millisInFuture, countDownInterval);
            view = textView;
            this.millisInFuture = millisInFuture;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // A tick at zero or below finishes here; the normal end of the countdown goes to
            // onFinish. Both hide the pay and cancel buttons.
            if (millisUntilFinished <= 0) {
                cancel();
                onFinish();
                ll_operate.setVisibility(View.GONE);
            } else {
                // The text is refreshed about once per countdownInterval, i.e. every second as
                // started from requestData.
                view.setText("倒计时:" + sdf.format(millisUntilFinished));
            }
        }

        @Override
        public void onFinish() {
            // Once the payment time has run out, the text changes and the pay/cancel row is
            // hidden. The row does not come back while the screen is open.
            view.setText("已超过订单有效支付时间");
            ll_operate.setVisibility(View.GONE);
        }
    }

    /**
     * Kept as a field so the success dialog's confirm handler can dismiss the popup that opened
     * it.
     */
    private PayPopwindow payPopwindow;
    private String task_id; //任务id
    /**
     * Filled by requestData and passed to PayPopwindow. It stays null if the pay button is tapped
     * before the detail arrives.
     */
    private String task_extra_bounty; //额外赏金
    private String task_bounty;       //任务赏金
    private int task_type_code; //任务类型
    private String task_pay_tip;
    /**
     * Read once in initView from the intent extra of the same name.
     */
    private boolean is_show_bottom; //是否展示底部倒计时 + 支付/取消按钮 false不展示 true展示

    @Override
    protected void oberserMsg(String receiveName, JSONObject msg) {

    }

    /**
     * Posts the task id to the cancel endpoint. On success a dialog reports the cancellation, and
     * its confirm button closes this screen. The complete callback does nothing, and nothing here
     * shows a message on failure.
     */
    private void cancleTask(String task_id) {
        EGRequestParams mParams = new EGRequestParams();
        mParams.addBodyParameter("task_id", task_id);
        HttpHelper.post(this, HttpUrls.CANCEL_TASK, mParams, new HttpHelper.Ok() {
            @Override
            public void success(String response) {
                final Dialog dialog = new Dialog(getContext(), R.style.MyDialog);
                dialog.setContentView(R.layout.dialog_success);
                Window window = dialog.getWindow();
                window.setGravity(Gravity.CENTER);
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                window.setAttributes(lp);
                dialog.show();
                dialog.setCanceledOnTouchOutside(false);

                TextView sure = dialog.findViewById(R.id.sure);
                TextView content = dialog.findViewById(R.id.content);
                content.setText("支付取消成功");
                sure.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        finish();
                    }
                });
            }

            @Override
            public void complete(String response) {

            }
        });
    }
}
