/*
 * Shows a sell task to the user accepting it and walks that user through buying, choosing a
 * delivery address, paying and confirming receipt. initView reads the task id and the
 * is_normal_task flag from the intent and calls requestData. requestData fetches the task detail
 * and uses task_status_code to decide which sections are visible and what the bottom bar offers.
 * Most actions (accept, pay, cancel, confirm receipt) post to the server and then reload through
 * requestData or close the screen, and getOrderInfo picks the payment endpoint from
 * task_type_code. The delivery address is held in shared fields that the detail response, the
 * default-address request and RxBus selection events all fill, and showAddress renders those
 * fields.
 */
package com.ralrarix.android.VientianeSpace.app.Task.UI;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.milanix.android.asukaandroid.MilanixActivity;
import com.milanix.android.asukaandroid.http.EGRequestParams;
import com.milanix.android.asukaandroid.rxbus.RxBus;
import com.milanix.android.asukaandroid.view.annotation.ContentView;
import com.milanix.android.asukaandroid.view.annotation.Event;
import com.milanix.android.asukaandroid.view.annotation.ViewInject;
import com.ralrarix.android.VientianeSpace.Entity.AddressSelectBusBean;
import com.ralrarix.android.VientianeSpace.Entity.DefaultAddressBean;
import com.ralrarix.android.VientianeSpace.Entity.TaskDetailJavaBean;
import com.ralrarix.android.VientianeSpace.R;
import com.ralrarix.android.VientianeSpace.app.Friend.UI.FriendInfoActivity;
import com.ralrarix.android.VientianeSpace.app.Task.popwindow.AcceptSalePayPopwindow;
import com.ralrarix.android.VientianeSpace.app.Task.popwindow.TaskProcessPopwindow;
import com.ralrarix.android.VientianeSpace.app.Topic.Interface.OnCallBack;
import com.ralrarix.android.VientianeSpace.app.address.AddressListActivity;
import com.ralrarix.android.VientianeSpace.component.ninegrid.NineGridImageLayout;
import com.ralrarix.android.VientianeSpace.http.HttpHelper;
import com.ralrarix.android.VientianeSpace.http.HttpUrls;
import com.ralrarix.android.VientianeSpace.http.OkhttpHelper;
import com.ralrarix.android.VientianeSpace.http.RequestResult;
import com.ralrarix.android.VientianeSpace.utils.APKVersionCodeUtils;
import com.ralrarix.android.VientianeSpace.utils.ImageUtil;
import com.ralrarix.android.VientianeSpace.utils.NavigationUtils;
import com.ralrarix.android.VientianeSpace.utils.PhoneUtils;
import com.ralrarix.android.VientianeSpace.utils.PreferencesUtil;
import com.ralrarix.android.VientianeSpace.utils.RefreshSender;
import com.ralrarix.android.VientianeSpace.utils.RiceTextUtil;
import com.ralrarix.android.VientianeSpace.utils.SystemUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import okhttp3.Call;

/**
 * State for one task: the injected views, the address chosen for delivery and values copied from
 * the last successful detail response.
 */
@ContentView (R.layout.activity_task_detail_in_process_sale_acceptor)
public class Activity_TaskDetail_InProcess_Sale_Acceptor extends MilanixActivity {
    @ViewInject (R.id.rl_task_detail)
    private RelativeLayout rl_task_detail;
    @ViewInject (R.id.iv_head)
    private ImageView head;
    @ViewInject (R.id.ll_main)
    private LinearLayout ll_main;
    @ViewInject (R.id.tv_nickname)
    private TextView nickname;
    @ViewInject (R.id.tv_label)
    private TextView tv_label;
    @ViewInject (R.id.tv_time)
    private TextView tv_time;
    @ViewInject (R.id.tv_detail)
    private TextView tv_detail;
    @ViewInject (R.id.nine_photo)
    private NineGridImageLayout nine_photo;
    @ViewInject (R.id.ll_state_process)
    private LinearLayout ll_state_process;
    @ViewInject (R.id.fl_server_girl)
    private FrameLayout fl_server_girl;
    @ViewInject (R.id.constraint_extra)
    private ConstraintLayout constraint_extra;
    @ViewInject (R.id.iv_address_line)
    private ImageView iv_address_line;
    @ViewInject (R.id.ll_cancel_time)
    private LinearLayout ll_cancel_time;
    @ViewInject (R.id.tv_tip)
    private TextView tv_tip;
    @ViewInject (R.id.tv_auto_cancle_time)
    private TextView tv_auto_cancle_time;
    @ViewInject (R.id.iv_task_state1)
    private ImageView iv_task_state1;
    @ViewInject (R.id.iv_task_state2)
    private ImageView iv_task_state2;
    @ViewInject (R.id.iv_task_state3)
    private ImageView iv_task_state3;
    @ViewInject (R.id.tv_task_state)
    private TextView tv_task_state;
    @ViewInject (R.id.tv_task_commit)
    private TextView tv_task_commit;
    @ViewInject (R.id.fl_container)
    private FrameLayout fl_container;
    @ViewInject (R.id.tv_process_detail)
    private TextView tv_process_detail;
    @ViewInject (R.id.tv_address_select)
    private TextView tv_address_select;
    @ViewInject (R.id.rl_address_detail)
    private RelativeLayout rl_address_detail;
    @ViewInject (R.id.iv_arrow)
    private ImageView iv_arrow;
    @ViewInject (R.id.tv_address_name)
    private TextView tv_address_name;
    @ViewInject (R.id.tv_address)
    private TextView tv_address;
    @ViewInject (R.id.tv_address_content)
    private TextView tv_address_content;
    @ViewInject (R.id.tv_address_phone)
    private TextView tv_address_phone;
    //订单支付信息
    private String address_id;
    // Delivery address state shared by showAddress, getOrderInfo and the map link. The task detail
    // fills it first, then getDefaultAddress and RxBus selections overwrite it. address_id above
    // is set only by those last two, so it stays null until one of them succeeds.
    private String address_consignee;
    private String address_mobile;
    @ViewInject (R.id.tv_name_extra)
    private TextView tv_name_extra;
    @ViewInject (R.id.tv_telphone_extra)
    private TextView tv_telphone_extra;
    // Full address text. The detail response builds it as address plus address_detail, and the
    // default-address response as city plus address plus address_detail, both joined with no
    // separator.
    private String address_name;
    // Coordinates handed to NavigationUtils when the address text is tapped. requestData and
    // getDefaultAddress set them, but the RxBus selection handler does not, so a newly picked
    // address keeps the coordinates already stored.
    private String address_lat;
    private String address_lng;
    @ViewInject (R.id.tv_money)
    private TextView tv_money;
    //底部操作
    @ViewInject (R.id.ll_operate)
    private LinearLayout ll_operate;
    @ViewInject (R.id.tv_pay)
    private TextView tv_pay;
    @ViewInject (R.id.tv_cancle)
    private TextView tv_cancle;
    //其他参数
    private TaskDetailJavaBean.ResponseParamBean.TaskDetailBean task_detail;
    // Arrives in the intent and is replaced by the id in each successful detail response, and
    // every request on this screen sends it. task_detail above stays null until the first
    // successful detail response, which is why the click handlers return early on null.
    private String task_id;
    // Purchase amount from the detail response, passed unchanged to the payment popup.
    private String task_bounty;
    // Type code from the detail. getOrderInfo maps it to a payment endpoint, and requestData maps
    // it to a label.
    private int task_type_code;
    // Defaults to true when the intent lacks the extra. True gives the single state-or-commit row
    // at the bottom, and false gives the cancel/pay bar. After a successful payment it is forced
    // to true before the reload.
    private boolean is_normal_task;
    // Disposed in onDestroy so the address subscription stops delivering into this activity.
    private Disposable disposable;//RxBus注册事件

    // Messages delivered through this hook are not handled on this screen.
    @Override
    protected void oberserMsg(String msg, JSONObject obj) {
    }

    // Runs the first load; everything task-specific on the screen waits for requestData's
    // response.
    @Override
    protected void initView() {
        Intent intent = getIntent();
        task_id = intent.getStringExtra("task_id");
        is_normal_task = intent.getBooleanExtra("is_normal_task", true);
        getToolBar().setTitle("任务详情");
        rl_task_detail.setBackgroundColor(Color.WHITE);
        requestData();
    }

    // Wires the listeners that do not depend on task status. The status-dependent handlers on
    // tv_task_commit are set later, by requestData and changeBottomState.
    @Override
    protected void initEvent() {
        // Each AddressSelectBusBean replaces the id, consignee, name and mobile, then shows the
        // address as editable, whatever status the task is in.
        disposable = RxBus.getDefault().toDefaultFlowable(AddressSelectBusBean.class, new Consumer<AddressSelectBusBean>() {
            @Override
            public void accept(AddressSelectBusBean addressSelectBusBean) throws Exception {
                address_id = addressSelectBusBean.address_id;
                address_consignee = addressSelectBusBean.consignee;
                address_name = addressSelectBusBean.address_name;
                address_mobile = addressSelectBusBean.mobile;
                showAddress(true, true);
            }
        });
        fl_server_girl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhoneUtils.call("400-0000000", Activity_TaskDetail_InProcess_Sale_Acceptor.this);
            }
        });
        tv_telphone_extra.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps before the detail has loaded, since the phone number comes from
                // task_detail.
                if (task_detail == null) {
                    return;
                }
                PhoneUtils.call(task_detail.mobile, Activity_TaskDetail_InProcess_Sale_Acceptor.this);
            }
        });
        tv_process_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (task_detail == null) {
                    return;
                }
                // Shows the task_course entries from the detail in a popup anchored on
                // fl_container.
                new TaskProcessPopwindow<>(Activity_TaskDetail_InProcess_Sale_Acceptor.this, task_detail.task_course, null).show(fl_container);
            }
        });
        head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (task_detail == null) {
                    return;
                }
                // Opens the profile for the task's user id. The same bundle is added to the intent
                // as extras and also passed as the startActivity options argument.
                Intent intent = new Intent(getContext(), FriendInfoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("user_id", task_detail.u_id);
                intent.putExtras(bundle);
                startActivity(intent, bundle);
            }
        });
        //进入地图导航
        tv_address_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the stored coordinates, which are still null if neither the detail nor a
                // default address has arrived.
                NavigationUtils.navigation(Activity_TaskDetail_InProcess_Sale_Acceptor.this, address_lat, address_lng);
            }
        });
    }

    // The annotation binds this to both the address prompt and the address row. The chosen address
    // comes back as an AddressSelectBusBean, which the subscription in initEvent handles.
    @Event ({R.id.rl_address_detail, R.id.tv_address_select})
    private void address(View view) {
        //地址列表
        startActivity(AddressListActivity.class, "我的收货地址");
    }

    //拉起支付界面
    private void getOrderInfo() {
        // Picks the payment endpoint from task_type_code. 10 and 20 map to the balance-payment
        // URLs for buy and travel tasks, and 11 maps to the accept-pay URL for sell tasks; 30 and
        // any other code leave the URL empty. Example: a sell task with code 11 opens the popup
        // with ACCEPT_PAY_RELEASE_SELL_TASK.
        String url = "";
        switch (task_type_code) {
            case 10:
                url = HttpUrls.BALANCE_PAY_RELEASE_BUY_TASK;
                break;
            case 20:
                url = HttpUrls.BALANCE_PAY_RELEASE_TRAVEL_TASK;
                break;
            case 30:
                break;
            case 11:
                url = HttpUrls.ACCEPT_PAY_RELEASE_SELL_TASK;
                break;
        }
        // The popup receives the task id, amount, address id and URL, and this code treats its
        // OnCallBack as a successful payment.
        AcceptSalePayPopwindow au = new AcceptSalePayPopwindow(getContext(), task_id, task_bounty, address_id, url, new OnCallBack() {
            @Override
            public void callBack() {
                final Dialog dialog = new Dialog(getContext(), R.style.MyDialog);
                dialog.setContentView(R.layout.dialog_success);
                Window window = dialog.getWindow();
                window.setGravity(Gravity.CENTER);
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                window.setAttributes(lp);
                dialog.show();
                // Outside touches do not close the dialog, so the user has to press the button
                // that triggers the reload.
                dialog.setCanceledOnTouchOutside(false);
                TextView tv_content = dialog.findViewById(R.id.content);
                tv_content.setText("支付成功");
                TextView sure = dialog.findViewById(R.id.sure);
                sure.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        JSONObject json = new JSONObject();
                        json.put("type", "tasksend");
                        // Broadcasts a tasksend refresh message through the app's RefreshSender so
                        // listeners elsewhere can refresh.
                        RefreshSender.getInstances().sendMessage(json.toJSONString());
                        dialog.dismiss();
                        // Switching to normal mode replaces the cancel/pay bar with the single
                        // row, and requestData then redraws the screen for the new status.
                        is_normal_task = true;
                        requestData();//重新加载详情数据
                    }
                });
            }
        });
        au.show(ll_main);
    }

    //获取订单进度信息
    private void requestData() {
        // Without a network connection it only warns and leaves the screen as it was.
        if (!SystemUtil.isNetworkConnected()) {
            showWarning("请检查网络环境");
            return;
        }
        // Posts task_id to the detail endpoint, and the callback builds the whole status-dependent
        // layout.
        OkhttpHelper
                .post(getContext())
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
                            TaskDetailJavaBean taskDetailJavaBean = JSON.parseObject(response, TaskDetailJavaBean.class);
                            String error_code = taskDetailJavaBean.error_code;
                            String error_message = taskDetailJavaBean.error_message;
                            // Only error code 0000 counts as success, and the constant-first
                            // equals also treats a null code as failure. Any other code goes to
                            // RequestResult.error with the server message.
                            if ("0000".equals(error_code)) {
                                TaskDetailJavaBean.ResponseParamBean response_param = taskDetailJavaBean.response_param;
                                task_detail = response_param.task_detail;
                                task_id = task_detail.id;
                                task_bounty = task_detail.task_bounty;//购买金额
                                task_type_code = task_detail.task_type_code;
                                int task_status_code = task_detail.task_status_code;
                                address_consignee = task_detail.address_consignee;
                                // Concatenated with no separator; the city is not included here.
                                address_name = task_detail.address + task_detail.address_detail;
                                address_mobile = task_detail.address_mobile;
                                address_lat = task_detail.address_lat;
                                address_lng = task_detail.address_lng;
                                // Set for every status, although its row is shown only for status
                                // 110.
                                tv_auto_cancle_time.setText(task_detail.auto_undo_time);
                                //完成状态显示
                                switch (task_status_code) {
                                    // 110 means the task has not been bought yet. This case shows
                                    // the process strip and the auto-cancel time, hides the rest
                                    // and offers a 购买 (buy) button. The listener set after
                                    // changeBottomState replaces the getOrderInfo listener
                                    // installed there, so a tap goes to acceptSellTask. When
                                    // is_normal_task is false the cancel/pay bar appears instead,
                                    // and this listener sits on a commit view whose visibility
                                    // that branch leaves unchanged.
                                    case 110:
                                        ll_state_process.setVisibility(View.VISIBLE);
                                        fl_server_girl.setVisibility(View.GONE);
                                        constraint_extra.setVisibility(View.GONE);
                                        iv_address_line.setVisibility(View.GONE);
                                        ll_cancel_time.setVisibility(View.VISIBLE);
                                        tv_address_select.setVisibility(View.GONE);
                                        changeBottomState(false, "购买");
                                        tv_task_commit.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                acceptSellTask();
                                            }
                                        });
                                        break;
                                    // 120 means the task is bought but no order has been
                                    // submitted. This case shows the address area and a 提交订单
                                    // (submit order) button that opens the payment popup in normal
                                    // mode. getDefaultAddress then fills in the address
                                    // asynchronously.
                                    case 120:
                                        ll_state_process.setVisibility(View.GONE);
                                        fl_server_girl.setVisibility(View.GONE);
                                        constraint_extra.setVisibility(View.GONE);
                                        iv_address_line.setVisibility(View.VISIBLE);
                                        ll_cancel_time.setVisibility(View.GONE);
                                        tv_address_select.setVisibility(View.VISIBLE);
                                        changeBottomState(false, "提交订单");
                                        getDefaultAddress();
                                        break;
                                    // Paid and waiting for shipment: the first step icon is
                                    // checked, only status text is shown and the address is
                                    // read-only.
                                    case 130://待发货
                                        ll_cancel_time.setVisibility(View.GONE);
                                        updateSateIcon(true, false, false);
                                        changeBottomState(true, "待发货");
                                        showAddress(true, false);//不能切换地址
                                        iv_arrow.setVisibility(View.GONE);
                                        break;
                                    // Shipped: two icons are checked, and the button's listener is
                                    // replaced after changeBottomState so a tap confirms receipt
                                    // instead of paying.
                                    case 140://待收货
                                        ll_cancel_time.setVisibility(View.GONE);
                                        updateSateIcon(true, true, false);
                                        changeBottomState(false, "确认收货");
                                        tv_task_commit.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                confirmGetGoods();//确认收货
                                            }
                                        });
                                        showAddress(true, false);
                                        iv_arrow.setVisibility(View.GONE);
                                        break;
                                    // Final state: all three icons are checked and no action
                                    // remains.
                                    case 150://已收货
                                        ll_cancel_time.setVisibility(View.GONE);
                                        updateSateIcon(true, true, true);
                                        changeBottomState(true, "已确认收货");
                                        showAddress(true, false);
                                        iv_arrow.setVisibility(View.GONE);
                                        break;
                                }
                                // Runs for every status, including codes the switch does not list.
                                // Those codes keep whatever visibility the layout or a previous
                                // load set.
                                ImageUtil.ShowHeader(head, task_detail.avatar);
                                nickname.setText(task_detail.nickname);
                                tv_name_extra.setText(task_detail.username);
                                tv_telphone_extra.setText(task_detail.mobile);
                                tv_time.setText(task_detail.before_time);
                                String label = "";
                                // Sets label text and colour by type code. Unknown codes leave the
                                // label empty and the background unchanged.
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
                                }
                                tv_label.setText(label);
                                // The label is passed along with the content to build the spanned
                                // description, and the 20 goes unchanged to RiceTextUtil.
                                tv_detail.setText(RiceTextUtil.getSpannableString(getContext(), label, task_detail.task_content, 20));
                                nine_photo.setIsShowAll(false);//是否显示全部图片
                                nine_photo.setSpacing(10);
                                nine_photo.setActivityInstance(Activity_TaskDetail_InProcess_Sale_Acceptor.this);
                                nine_photo.setUrlList(task_detail.task_images);
                                String money = task_detail.task_bounty;
                                // An empty or null amount hides the price. Otherwise a bounty of
                                // 12.50, for example, shows as ¥12.50.
                                if (TextUtils.isEmpty(money)) {
                                    tv_money.setVisibility(View.GONE);
                                } else {
                                    tv_money.setVisibility(View.VISIBLE);
                                    tv_money.setText("¥" + money);
                                }
                            } else {
                                RequestResult.error(Activity_TaskDetail_InProcess_Sale_Acceptor.this, error_code, error_message);
                            }
                        } catch (Exception e) {
                            // Parse or null-field failures are only logged, and views set before
                            // the failure keep their new values.
                            e.printStackTrace();
                        }
                    }
                });
    }

    //加载默认地址
    private void getDefaultAddress() {
        // Does nothing when no user is stored, so the address area keeps the prompt that case 120
        // made visible.
        JSONObject user = PreferencesUtil.getInstatnce(getContext()).getUser();
        if (user != null) {
            JSONObject common_header = user.getJSONObject("common_header");
            // Reads the token from the stored user's common_header and sends its own auth,
            // platform and version headers instead of going through OkhttpHelper.
            OkHttpUtils.get()
                    .url(HttpUrls.DEFAULT_ADDRESS)
                    .addHeader("Authorization", " Bearer " + common_header.getString("token"))
                    .addHeader("os_type", "android")
                    .addHeader("ver", APKVersionCodeUtils.getVerName(getContext()))
                    .build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    // On a network error only the loading indicator is dismissed, and the address
                    // area stays as it was.
                    dissmisLoging();
                }

                @Override
                public void onResponse(String response, int id) {
                    try {
                        dissmisLoging();
                        DefaultAddressBean entity = JSON.parseObject(response, DefaultAddressBean.class);
                        String error_code = entity.error_code;
                        // TextUtils.equals accepts a null error_code and treats it as a mismatch.
                        if (TextUtils.equals("0000", error_code)) {
                            DefaultAddressBean.ResponseParamBean response_param = entity.response_param;
                            List<DefaultAddressBean.ResponseParamBean.AddressListBean> address_list = response_param.address_list;
                            // Uses the first list entry. An empty or missing list makes this
                            // throw, which lands in the catch and shows the select prompt, the
                            // same result as a non-0000 code.
                            DefaultAddressBean.ResponseParamBean.AddressListBean addressListBean = address_list.get(0);
                            address_id = addressListBean.id;
                            address_name = addressListBean.city + addressListBean.address + addressListBean.address_detail;
                            address_consignee = addressListBean.consignee;
                            address_mobile = addressListBean.mobile;
                            address_lat = addressListBean.address_lat;
                            address_lng = addressListBean.address_lng;
                            // Shown as editable: the arrow appears and tapping the row opens the
                            // address list.
                            showAddress(true, true);
                        } else {
                            showAddress(false, true);
                        }
                    } catch (Exception e) {
                        showAddress(false, true);
                    }
                }
            });
        }
    }

    //展示或者隐藏地址
    private void showAddress(boolean isShow, boolean isEdit) {
        // isShow swaps the select prompt for the detail row, and isEdit controls the arrow and
        // whether the row opens the address list. Example: showAddress(true, false) from status
        // 130 shows the stored address with no arrow and removes the row's click listener.
        tv_address_select.setVisibility(isShow ? View.GONE : View.VISIBLE);
        rl_address_detail.setVisibility(isShow ? View.VISIBLE : View.GONE);
        iv_arrow.setVisibility(isEdit ? View.VISIBLE : View.GONE);
        // Text is written only when the row is shown, so a hidden row keeps its old text.
        if (isShow) {
            tv_address_name.setText(address_consignee);
            tv_address_content.setText(address_name);
            tv_address_phone.setText(address_mobile);
        }
        if (isEdit) {
            rl_address_detail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(AddressListActivity.class, "我的收货地址");
                }
            });
        } else {
            // Passing null replaces whatever listener the row had, so read-only statuses cannot
            // open the address list from the row.
            rl_address_detail.setOnClickListener(null);
        }
    }

    //确认接单
    private void acceptSellTask() {
        //二次确认对话框
        final Dialog dialog = new Dialog(getContext(), R.style.MyDialog);
        // Confirmation dialog built from the shared two-title layout. Its content line is hidden,
        // so only the title question 确定要购买吗? (confirm purchase) shows.
        dialog.setContentView(R.layout.dialog_two_title);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        dialog.show();
        // Outside touches cannot dismiss the dialog; only its two buttons close it.
        dialog.setCanceledOnTouchOutside(false);
        TextView tv_cancel = dialog.findViewById(R.id.cancel);
        TextView tv_sure = dialog.findViewById(R.id.sure);
        TextView tv_title = dialog.findViewById(R.id.title);
        TextView tv_content = dialog.findViewById(R.id.content);
        tv_title.setText("确定要购买吗?");
        tv_content.setVisibility(View.GONE);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the request is posted, so it is gone even if the
                // request fails.
                dialog.dismiss();
                EGRequestParams params = new EGRequestParams();
                params.addBodyParameter("task_id", task_id);
                // Sends task_id to the v2 accept endpoint. On success the whole screen reloads, so
                // the layout follows whatever status the server reports next.
                HttpHelper.post(Activity_TaskDetail_InProcess_Sale_Acceptor.this, HttpUrls.ACCEPT_SELL_TASK_V2, params, new HttpHelper.Ok() {
                    @Override
                    public void success(String result) {
                        try {
                            requestData();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Nothing runs on completion.
                    @Override
                    public void complete(String result) {
                    }
                });
            }
        });
    }

    //确认收货
    private void confirmGetGoods() {
        // Same dialog pattern as acceptSellTask, asking 确认已收货? (confirm receipt).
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
        TextView tv_cancel = dialog.findViewById(R.id.cancel);
        TextView sure = dialog.findViewById(R.id.sure);
        TextView tv_title = dialog.findViewById(R.id.title);
        TextView tv_content = dialog.findViewById(R.id.content);
        tv_title.setText("确认已收货?");
        tv_content.setVisibility(View.GONE);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The network check comes after the dismiss, so when offline the dialog closes and
                // only a warning appears.
                if (!SystemUtil.isNetworkConnected()) {
                    showWarning("请检查网络环境");
                    return;
                }
                // Reads the token from the stored user and sends the same three headers as
                // getDefaultAddress.
                JSONObject jsonObject = PreferencesUtil.getInstatnce(getContext()).getUser().getJSONObject("common_header");
                OkHttpUtils
                        .post()
                        .url(HttpUrls.ACCEPT_TAKE_SELL_TASK)
                        .addParams("task_id", task_id)
                        .addHeader("Authorization", " Bearer " + jsonObject.getString("token"))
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
                                try {
                                    JSONObject jsonObject1 = JSON.parseObject(response);
                                    String error_code = jsonObject1.getString("error_code");
                                    String error_message = jsonObject1.getString("error_message");
                                    if ("0000".equals(error_code)) {
                                        // On success only the bottom row changes to the 已确认收货
                                        // text. The step icons and other views keep their
                                        // status-140 look until the next requestData.
                                        Activity_TaskDetail_InProcess_Sale_Acceptor.this.showSuccess("已确认收货");
                                        changeBottomState(true, "已确认收货");
                                    } else {
                                        RequestResult.error(Activity_TaskDetail_InProcess_Sale_Acceptor.this, error_code, error_message);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
            }
        });
    }

    //底部显示状态或可操作按钮
    private void changeBottomState(boolean isShowState, String state) {
        // In normal mode the cancel/pay bar is hidden and one row shows either plain status text
        // or a commit button. Any commit button installed here opens payment, and callers may
        // replace that listener afterwards. Example: status 120 with is_normal_task true gives a
        // 提交订单 button that calls getOrderInfo.
        if (is_normal_task) {
            ll_operate.setVisibility(View.GONE);
            if (isShowState) {
                tv_task_state.setVisibility(View.VISIBLE);
                tv_task_commit.setVisibility(View.GONE);
                tv_task_state.setText(state);
            } else {
                tv_task_state.setVisibility(View.GONE);
                tv_task_commit.setVisibility(View.VISIBLE);
                tv_task_commit.setText(state);
                tv_task_commit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getOrderInfo();
                    }
                });
            }
        } else {
            // In the other mode the state argument and isShowState are ignored and neither
            // tv_task_state nor tv_task_commit is touched; cancel and pay buttons take over.
            ll_operate.setVisibility(View.VISIBLE);
            tv_cancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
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
                    TextView tv_cancel = dialog.findViewById(R.id.cancel);
                    TextView tv_sure = dialog.findViewById(R.id.sure);
                    TextView tv_title = dialog.findViewById(R.id.title);
                    TextView tv_content = dialog.findViewById(R.id.content);
                    // Asks 确定要取消支付吗? (cancel payment) before cancelling.
                    tv_title.setText("确定要取消支付吗?");
                    tv_content.setVisibility(View.GONE);
                    tv_cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    tv_sure.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // Passes task_id as it stands, which after a load is the id from the
                            // detail response.
                            cancleTask(task_id);
                        }
                    });
                }
            });
            tv_pay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getOrderInfo();
                }
            });
        }
    }

    //取消订单
    private void cancleTask(String id) {
        // Posts the task id to the cancel endpoint. The success dialog is the only feedback, and
        // its button closes this screen.
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("task_id", id);
        HttpHelper.post(this, HttpUrls.CANCEL_TASK, params, new HttpHelper.Ok() {
            @Override
            public void success(String result) {
                // 取消任务成功
                View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_success, null, false);
                final Dialog dialog = new AlertDialog.Builder(getContext(), R.style.MyDialog).create();
                WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                dialog.getWindow().setAttributes(lp);
                // show() runs before setContentView because AlertDialog installs its own layout
                // when first shown, so setting the view afterwards makes the custom layout the one
                // displayed.
                dialog.show();
                dialog.setContentView(dialogView);
                dialog.getWindow().clearFlags(
                        WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);// 点击输入框,显示弹出键盘
                TextView sure = dialogView.findViewById(R.id.sure);
                TextView tv_content = dialogView.findViewById(R.id.content);
                tv_content.setText("支付取消成功");
                sure.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        JSONObject json = new JSONObject();
                        json.put("type", "tasksend");
                        // Uses the library's RefreshSender by its full name, unlike the app's
                        // RefreshSender imported above and used after payment.
                        com.milanix.android.asukaandroid.comm.RefreshSender.getInstances().sendMessage(json.toJSONString());
                        dialog.dismiss();
                        // The activity finishes right after, so no reload is needed.
                        finish();
                    }
                });
            }

            @Override
            public void complete(String result) {
            }
        });
    }

    //更新状态图标
    private void updateSateIcon(boolean isPay, boolean isPush, boolean isGet) {
        // Used by statuses 130 to 150. It reveals the progress and extra-info sections, hides the
        // address prompt, then checks each step icon by its flag. Example: (true, true, false) for
        // status 140 checks pay and shipped and leaves received unchecked.
        constraint_extra.setVisibility(View.VISIBLE);
        ll_state_process.setVisibility(View.VISIBLE);
        fl_server_girl.setVisibility(View.VISIBLE);
        tv_address_select.setVisibility(View.GONE);
        iv_task_state1.setImageResource(isPay ? R.mipmap.ic_state_pay_checked : R.mipmap.ic_state_pay);
        iv_task_state2.setImageResource(isPush ? R.mipmap.ic_state_goods_push_checked : R.mipmap.ic_state_goods_push);
        iv_task_state3.setImageResource(isGet ? R.mipmap.ic_state_goods_get_checked : R.mipmap.ic_state_goods_get);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing stops the RxBus consumer from writing into the fields and views of a destroyed
        // activity. The null check covers the case where the subscription was never created.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }
}
