/*
 * Shows the detail of a buy-type task the current user published, and lets them act on it
 * according to its status. initView reads task_id and calls requestData, which posts it to the
 * task detail endpoint and stores the parsed reply in task_detail. The reply's task_status_code
 * then drives updateSateIcon, changeBottomState and changePusherInfo before the shared views are
 * filled. The listeners from initEvent and the bottom buttons read task_detail and task_id. The
 * bottom buttons open confirm dialogs: commitFinish posts completion and reloads through
 * requestData, while removetask posts revocation and, once its success dialog is confirmed,
 * broadcasts a refresh message and finishes.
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
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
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
 * 任务详情及任务进行中:我发布的(买类)
 */
@ContentView(R.layout.activity_task_detail_in_process_buy_pusher)
public class Activity_TaskDetail_InProcess_Buy_Pusher extends MilanixActivity implements BDLocationListener {
  //橙色文字颜色
  private static final int ORANGE = 0xFFF2992F;
  @ViewInject(R.id.tv_process_detail)
  private TextView tv_process_detail;
  @ViewInject(R.id.fl_container)
  private FrameLayout fl_container;

  @ViewInject(R.id.fl_server_girl)
  private FrameLayout fl_server_girl;

  @ViewInject(R.id.tv_cancle)
  private TextView tv_cancle;

  @ViewInject(R.id.tv_cancle_tip)
  private TextView tv_cancle_tip;

  @ViewInject(R.id.ll_operate)
  private LinearLayout ll_operate;

  @ViewInject(R.id.tv_task_commit)
  private TextView tv_task_commit;

  @ViewInject(R.id.tv_telphone_extra)
  private TextView tv_telphone_extra;

  @ViewInject(R.id.tv_name)
  private TextView tv_name;

  @ViewInject(R.id.tv_name_extra)
  private TextView tv_name_extra;

  @ViewInject(R.id.tv_phone)
  private TextView tv_phone;

  @ViewInject(R.id.tv_address)
  private TextView tv_address;

  @ViewInject(R.id.tv_address1)
  private TextView tv_address1;

  @ViewInject(R.id.tv_address2)
  private TextView tv_address2;

  @ViewInject(R.id.tv_auto_cancle_time)
  private TextView tv_auto_cancle_time;


  @ViewInject(R.id.iv_task_state1)
  private ImageView iv_task_state1;

  @ViewInject(R.id.iv_task_state2)
  private ImageView iv_task_state2;

  @ViewInject(R.id.iv_task_state3)
  private ImageView iv_task_state3;


  @ViewInject(R.id.ll_user_info1)
  private LinearLayout ll_user_info1;
  @ViewInject(R.id.ll_user_info2)
  private LinearLayout ll_user_info2;

  @ViewInject(R.id.iv_head_extra)
  private ImageView iv_head_extra;

  @ViewInject(R.id.iv_head)
  private ImageView head;

  @ViewInject(R.id.tv_nickname)
  private TextView nickname;

  @ViewInject(R.id.tv_label)
  private TextView tv_label;

  @ViewInject(R.id.tv_time)
  private TextView tv_time;

  @ViewInject(R.id.tv_detail)
  private TextView tv_detail;

  @ViewInject(R.id.nine_photo)
  private NineGridImageLayout nine_photo;

  @ViewInject(R.id.tv_money)
  private TextView tv_money;

  @ViewInject(R.id.tv_tip)
  private TextView tv_tip;
  /**
   * Read from the launching intent in initView; requestData, commitFinish and removetask all send
   * it as the task_id parameter.
   */
  private String task_id;
  /**
   * Null until the first reply whose code is "0000". changePusherInfo dereferences it, and
   * requestData only calls it after this field is set.
   */
  private TaskDetailJavaBean.ResponseParamBean.TaskDetailBean task_detail;

  /**
   * Left empty, so observer messages cause no change on this screen.
   */
  @Override
  protected void oberserMsg(String observerString, final JSONObject jObject) {

  }

  @Override
  protected void initView() {
    // Must be read before requestData, because the request sends it; getStringExtra gives null
    // when the extra is absent.
    task_id = getIntent().getStringExtra("task_id");
    getToolBar().setTitle("任务详情");
    requestData();
  }

  /**
   * 事件绑定
   */
  @Override
  protected void initEvent() {
    // Opens a popup with the task's course list, anchored on fl_container; a tap before the detail
    // has loaded does nothing.
    tv_process_detail.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (task_detail == null) {
          return;
        }
        new TaskProcessPopwindow<>(Activity_TaskDetail_InProcess_Buy_Pusher.this, task_detail.task_course,null).show(fl_container);
      }
    });
    fl_server_girl.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // ACTION_DIAL only fills the dialer with the fixed service number; the user still has to
        // start the call.
        Intent intent = new Intent(Intent.ACTION_DIAL,
                Uri.parse("tel:400-0000000"));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
      }
    });

    tv_telphone_extra.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (task_detail == null) {
          return;
        }
        // Dials the accepter's mobile, the same value requestData writes into this view's text.
        Intent intent = new Intent(Intent.ACTION_DIAL,
                Uri.parse("tel:" + task_detail.accept_mobile));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
      }
    });

    // The publisher's avatar leads to their profile by u_id, while iv_head_extra below uses
    // accept_id for the accepter.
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
        // The bundle is attached as extras and also passed as the options argument of
        // startActivity.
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

    // tv_address1 and tv_address2 sit in the two panels switched by changePusherInfo, so only one
    // is visible at a time; both navigate to the same task coordinates.
    tv_address1.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        NavigationUtils.navigation(Activity_TaskDetail_InProcess_Buy_Pusher.this,task_detail.address_lat,task_detail.address_lng);
      }
    });

    tv_address2.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        NavigationUtils.navigation(Activity_TaskDetail_InProcess_Buy_Pusher.this,task_detail.address_lat,task_detail.address_lng);
      }
    });
  }

  /**
   * 请求数据
   */
  private void requestData() {
    // Returns before any request, so the screen keeps its layout defaults when offline.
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
                  // Any exception in this block, from parsing or from a missing response_param, is
                  // caught and only printed, leaving the views as they were.
                  TaskDetailJavaBean taskDetailJavaBean = JSON.parseObject(response, TaskDetailJavaBean.class);
                  String error_code = taskDetailJavaBean.error_code;
                  String error_message = taskDetailJavaBean.error_message;
                  // "0000" is the success code; any other code, null included, goes to
                  // RequestResult.error with the server's message.
                  if ("0000".equals(error_code)) {
                    TaskDetailJavaBean.ResponseParamBean responseParamBean = taskDetailJavaBean.response_param;
                    // task_detail is written only here, after a "0000" reply. The click listeners
                    // bound in initEvent read it; those on views shown before the first successful
                    // load do nothing until then.
                    task_detail = responseParamBean.task_detail;
                    int current_code = task_detail.task_status_code;
                    // Each status sets icons, bottom bar and top panel together. For 30, the first
                    // step lights, ll_operate shows tv_cancle reading "确认完成", whose click opens
                    // commitFinish, and the consignee panel is shown. Status 10, or a code not
                    // listed, leaves all three as they were.
                    switch (current_code) {
                      case 10:
                        break;
                      case 20:
                        updateSateIcon(false, false, false);
                        changeBottomState(true, false, "撤销", -1);
                        changePusherInfo(false);
                        break;
                      case 30:
                        updateSateIcon(true, false, false);
                        changeBottomState(true, false, "确认完成", -1);
                        changePusherInfo(true);
                        break;
                      case 40:
                        updateSateIcon(true, true, false);
                        changeBottomState(false, false, "确认完成", -1);
                        changePusherInfo(true);
                        break;
                      case 50:
                        updateSateIcon(true, true, true);
                        changeBottomState(false, true, "任务已完成", ORANGE);
                        changePusherInfo(true);
                        break;
                    }
                    //给各基础控件赋值
                    ImageUtil.ShowHeader(head, task_detail.avatar);
                    nickname.setText(task_detail.nickname);
                    tv_time.setText(task_detail.before_time);

                    ImageUtil.ShowHeader(iv_head_extra, task_detail.accept_avatar);
                    tv_name_extra.setText(task_detail.accept_username);
                    tv_telphone_extra.setText(task_detail.accept_mobile);
                    //设置类型和图标
                    String type = "";
                    int task_type_code = task_detail.task_type_code;
                    switch (task_type_code) {
                      case 10:
                        type = "买类";
                        tv_label.setBackgroundResource(R.drawable.shape_solide_orange);
                        break;
                      case 11:
                        type = "卖类";
                        tv_label.setBackgroundResource(R.drawable.shape_solide_pink);
                        break;
                      case 20:
                        type = "出行";
                        tv_label.setBackgroundResource(R.drawable.shape_solide_green);
                        break;
                      case 30:
                        type = "社交";
                        tv_label.setBackgroundResource(R.drawable.shape_solide_blue);
                        break;
                    }
                    tv_label.setText(type);
                    // Uses the same type string as the label, so an unlisted type code passes an
                    // empty string here too.
                    tv_detail.setText(RiceTextUtil.getSpannableString(getContext(),type,task_detail.task_content,20));
                    nine_photo.setIsShowAll(false);//是否全部显示图片
                    nine_photo.setSpacing(10);
                    nine_photo.setActivityInstance(Activity_TaskDetail_InProcess_Buy_Pusher.this);
                    nine_photo.setUrlList(task_detail.task_images);
                    String task_bounty = task_detail.task_bounty;
                    // Null or empty bounty hides the amount entirely; otherwise it is prefixed
                    // with the yuan sign, e.g. "15" shows "¥15".
                    if (TextUtils.isEmpty(task_bounty)) {
                      tv_money.setVisibility(View.GONE);
                    } else {
                      tv_money.setVisibility(View.VISIBLE);
                      tv_money.setText("¥" + task_bounty);
                    }
                  } else {
                    RequestResult.error(Activity_TaskDetail_InProcess_Buy_Pusher.this, error_code, error_message);
                  }
                } catch (Exception e) {
                  e.printStackTrace();
                }
              }
            });
  }


  /**
   * 底部状态的切换
   *
   * @param operate true ,展示两个按钮;false只有一个按钮
   */
  private void changeBottomState(boolean operate, boolean isDisable, String text, int color) {
    if (operate) {
      ll_operate.setVisibility(View.VISIBLE);
      tv_cancle.setText(text);
      // The action is chosen by comparing the label string. "撤销" binds removetask, and any other
      // text binds commitFinish, so changing the text passed in requestData also changes what the
      // button does.
      if (TextUtils.equals("撤销", text)) {
        fl_server_girl.setVisibility(View.GONE);
        tv_cancle_tip.setText("");
        tv_cancle.setBackgroundResource(R.drawable.shape_border_circle_gray);
        // A new listener replaces the old one on each call, so a reload after a status change
        // rebinds the button to match.
        tv_cancle.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            removetask();
          }
        });
      } else {
        fl_server_girl.setVisibility(View.VISIBLE);
        tv_cancle_tip.setText("任务进行中");
        tv_cancle.setBackgroundResource(R.drawable.shape_border_circle_orange);
        // Only this branch sets the text color; the revoke branch leaves tv_cancle with its layout
        // color.
        tv_cancle.setTextColor(ORANGE);
        tv_cancle.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            commitFinish();
          }
        });
      }
    } else {
      ll_operate.setVisibility(View.GONE);
      // In single-button mode, the service entry is always visible.
      fl_server_girl.setVisibility(View.VISIBLE);
      if (isDisable) {
        tv_task_commit.setBackgroundColor(Color.WHITE);
        // Clearing the listener makes the completed-state button inert, so it cannot open
        // commitFinish again.
        tv_task_commit.setOnClickListener(null);
      } else {
        tv_task_commit.setBackgroundResource(R.drawable.shape_rec);
        tv_task_commit.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {

            commitFinish();
          }
        });
      }
      // color is an ARGB int: -1 is 0xFFFFFFFF, opaque white, as used for status 40 on the
      // shape_rec background; status 50 passes ORANGE.
      tv_task_commit.setTextColor(color);
      tv_task_commit.setText(text);
    }
  }


  /**
   * 更新任务状态图标显示
   *
   * @param isGet true为彩色;false为灰色
   */
  private void updateSateIcon(boolean isGet, boolean isCommit, boolean isConfirm) {
    // isGet, isCommit and isConfirm light the three progress steps in order; each false shows the
    // gray icon for that step.
    iv_task_state1.setImageResource(isGet == true ? R.mipmap.ic_state_get_checked : R.mipmap.ic_state_get);
    iv_task_state2.setImageResource(isCommit == true ? R.mipmap.ic_state_commit_checked : R.mipmap.ic_state_commit);
    iv_task_state3.setImageResource(isConfirm == true ? R.mipmap.ic_state_confirm_checked : R.mipmap.ic_state_confirm);
  }

  /**
   * 切换匹配状态时,对应的顶部展示内容不同:可展示联系人信息,下单人信息
   *
   * @param show true 展示联系人信息
   */
  private void changePusherInfo(boolean show) {
    // true shows the consignee panel with name, phone and full address; false shows the other
    // panel with the address and the auto-undo time. The address text is address followed directly
    // by address_detail.
    if (show) {
      ll_user_info1.setVisibility(View.VISIBLE);
      ll_user_info2.setVisibility(View.GONE);
      tv_name.setText(task_detail.address_consignee);
      tv_phone.setText(task_detail.address_mobile);
      tv_address1.setText(task_detail.address + "" + task_detail.address_detail);
    } else {
      ll_user_info1.setVisibility(View.GONE);
      ll_user_info2.setVisibility(View.VISIBLE);
      tv_address2.setText(task_detail.address + "" + task_detail.address_detail);
      tv_auto_cancle_time.setText(task_detail.auto_undo_time);
    }
  }

  /**
   * Asks for confirmation of completion. Only the sure button sends the request, and a success
   * reloads the whole screen through requestData, so icons and bottom bar redraw from the new
   * status.
   */
  private void commitFinish() {
    final Dialog dialog = new Dialog(getContext(), R.style.MyDialog);
    dialog.setContentView(R.layout.dialog_two_title);

    Window window = dialog.getWindow();
    window.setGravity(Gravity.CENTER);
    WindowManager.LayoutParams lp = window.getAttributes();
    lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
    lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
    // The changed width and height take effect only once the attributes are set back on the
    // window.
    window.setAttributes(lp);

    dialog.show();
    // Touching outside no longer closes the dialog, so the user must use cancel or sure.
    dialog.setCanceledOnTouchOutside(false);

    TextView cancel = dialog.findViewById(R.id.cancel);
    TextView sure = dialog.findViewById(R.id.sure);

    TextView t = dialog.findViewById(R.id.title);
    TextView content = dialog.findViewById(R.id.content);
    t.setText("确定此任务已完成了吗?");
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
        // The dialog is dismissed before the network check, so it closes even when the request is
        // skipped for being offline.
        dialog.dismiss();
        if (!SystemUtil.isNetworkConnected()) {
          showWarning("请检查网络环境");
          return;
        }
        OkhttpHelper.post(Activity_TaskDetail_InProcess_Buy_Pusher.this).url(HttpUrls.PUBLISH_CONFIRM_BUY_FINISH)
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
                      // The reply is read as a generic JSON object; only error_code and
                      // error_message are used.
                      JSONObject jsonObject = JSON.parseObject(response);
                      String error_code = jsonObject.getString("error_code");
                      String error_message = jsonObject.getString("error_message");
                      if ("0000".equals(error_code)) {
                        showSuccess("已提交完成");
                        requestData();
                      } else {
                        RequestResult.error(Activity_TaskDetail_InProcess_Buy_Pusher.this, error_code, error_message);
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
   * Location callbacks are received but ignored.
   */
  @Override
  public void onReceiveLocation(BDLocation bdLocation) {

  }

  /**
   * Same confirm dialog as commitFinish, but the request goes through HttpHelper with an
   * EGRequestParams body, and no connectivity check comes before it. On success, the screen is not
   * reloaded; a second dialog ends the flow.
   */
  private void removetask() {
    final Dialog dialog = new Dialog(getContext(), R.style.MyDialog);
    dialog.setContentView(R.layout.dialog_two_title);

    Window window = dialog.getWindow();
    window.setGravity(Gravity.CENTER);
    WindowManager.LayoutParams lp = window.getAttributes();
    lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
    lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
    window.setAttributes(lp);

    dialog.show();
    dialog.setCanceledOnTouchOutside(false);

    TextView cancel = dialog.findViewById(R.id.cancel);
    TextView sure = dialog.findViewById(R.id.sure);

    TextView t = dialog.findViewById(R.id.title);
    TextView content = dialog.findViewById(R.id.content);
    t.setText("确定要撤销此任务吗?");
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
        final EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("task_id",task_id);
        HttpHelper.post(Activity_TaskDetail_InProcess_Buy_Pusher.this, HttpUrls.REMOVE_TASK_V2, params, new HttpHelper.Ok() {
          @Override
          public void success(String response) {
            // This dialog shadows the outer one, which was already dismissed before the request
            // was sent.
            final Dialog dialog = new Dialog(getContext(), R.style.MyDialog);
            dialog.setContentView(R.layout.dialog_success);
            Window window = dialog.getWindow();
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);

            dialog.show();
            dialog.setCanceledOnTouchOutside(false);

            TextView sure = dialog.findViewById(R.id.sure);
            TextView content = dialog.findViewById(R.id.content);
            content.setText("任务撤销成功");

            sure.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                // Sends the message {"type":"tasksend"} through RefreshSender before dismissing
                // and finishing, so the broadcast goes out while this screen still exists.
                JSONObject jb=new JSONObject();
                jb.put("type","tasksend");
                RefreshSender.getInstances().sendMessage(jb.toJSONString());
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
    });
  }
}
