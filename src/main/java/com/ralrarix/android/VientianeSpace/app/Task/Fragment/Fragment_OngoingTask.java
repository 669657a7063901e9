/*
 * Shows the accepted tasks that are still in progress as a paged list, and lets the acceptor open
 * a task's detail screen or act on the task from its row. Each row is bound from a JSON object:
 * the task type code picks the label, its colour and the detail activity, and the task status code
 * picks the state button's text and what tapping it does. getData posts the current page, then
 * either replaces or extends the shared array, and the pull view redraws from that array.
 * Pull-to-refresh, a tap on the empty view, onStart and each successful row action set page back
 * to 1 before reloading.
 */
package com.ralrarix.android.VientianeSpace.app.Task.Fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.milanix.android.asukaandroid.MilanixActivity;
import com.milanix.android.asukaandroid.MilanixFragment;
import com.milanix.android.asukaandroid.comm.RefreshSender;
import com.milanix.android.asukaandroid.http.EGRequestParams;
import com.milanix.android.asukaandroid.view.annotation.ContentView;
import com.milanix.android.asukaandroid.view.annotation.ViewInject;
import com.milanix.android.asukaandroid.widget.listViews.BaseRecyclerAdapter;
import com.milanix.android.asukaandroid.widget.listViews.CommonHolder;
import com.milanix.android.asukaandroid.widget.listViews.RefreshCallBack;
import com.milanix.android.asukaandroid.widget.listViews.tkrefreshlayout.MilanixPullRecyclerView;
import com.ralrarix.android.VientianeSpace.R;
import com.ralrarix.android.VientianeSpace.app.Task.UI.Activity_TaskDetail_InProcess_Buy_Acceptor;
import com.ralrarix.android.VientianeSpace.app.Task.UI.Activity_TaskDetail_InProcess_GoOut_Acceptor;
import com.ralrarix.android.VientianeSpace.app.Task.UI.Activity_TaskDetail_InProcess_Sale_Acceptor;
import com.ralrarix.android.VientianeSpace.app.Task.UI.Activity_TaskDetail_InProcess_Social_Acceptor;
import com.ralrarix.android.VientianeSpace.http.HttpHelper;
import com.ralrarix.android.VientianeSpace.http.HttpUrls;
import com.ralrarix.android.VientianeSpace.http.OkhttpHelper;
import com.ralrarix.android.VientianeSpace.http.RequestResult;
import com.ralrarix.android.VientianeSpace.utils.FullyGridLayoutManager;
import com.ralrarix.android.VientianeSpace.utils.RiceTextUtil;
import com.ralrarix.android.VientianeSpace.utils.SystemUtil;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * 进行中的已接任务
 */
@ContentView(R.layout.comm_refresh_recycleview)
public class Fragment_OngoingTask extends MilanixFragment {
    /**
     * Filled on the first getInstance call and returned unchanged on every later call.
     */
    private static Fragment_OngoingTask instance;
    @ViewInject(R.id.recyclerView)
    private MilanixPullRecyclerView recyclerView;
    /**
     * Next page to request. getData raises it after each parsed response, so after a refresh loads
     * page 1, the next load-more asks for page 2.
     */
    private int page = 1;
    /**
     * Created once in initView and handed to the pull view, so getData changes this same object in
     * place instead of assigning a new array.
     */
    private JSONArray array;

    private BaseRecyclerAdapter adapter = new BaseRecyclerAdapter() {

        @Override
        public CommonHolder setViewHolder(ViewGroup parent) {
            // Every row in the list uses the same CardHolder layout.
            return new CardHolder(parent.getContext(), parent);
        }

        // Holders are recycled across rows, so every field here that depends on a row, intent
        // included, must be set again on each bindData call.
        class CardHolder extends CommonHolder<JSONObject> {
            Intent intent = null;
            private final TextView tv_label;
            private final TextView tv_detail;
            private final TextView tv_state_desc;
            private final TextView tv_state;

            public CardHolder(Context context, ViewGroup group) {
                super(context, group, R.layout.item_task_running);
                tv_label = itemView.findViewById(R.id.tv_label);
                tv_detail = itemView.findViewById(R.id.tv_detail);
                tv_state_desc = itemView.findViewById(R.id.tv_state_desc);
                tv_state = itemView.findViewById(R.id.tv_state);
            }

            @Override
            public void bindData(JSONObject jsonData) {
                tv_state_desc.setText(jsonData.getString("time_text"));
                final String taskId = jsonData.getString("task_id");
                int taskTypeCode = jsonData.getIntValue("task_type_code");//类型
                int task_status_code = jsonData.getIntValue("task_status_code");
                String label = "";
                // Cleared first so a recycled holder cannot open the previous row's detail
                // activity when the new row's type code is unknown.
                intent = null;
                switch (taskTypeCode) {
                    case 10://买类任务
                        label = "买类";
                        tv_label.setBackgroundResource(R.drawable.shape_solide_orange);
                        intent = new Intent(getContext(), Activity_TaskDetail_InProcess_Buy_Acceptor.class);
                        break;
                    case 11://卖类任务
                        label = "卖类";
                        tv_label.setBackgroundResource(R.drawable.shape_solide_pink);
                        intent = new Intent(getContext(), Activity_TaskDetail_InProcess_Sale_Acceptor.class);
                        // The sale detail screen is the only one given the status code as well as
                        // the task id.
                        intent.putExtra("task_status_code", task_status_code);
                        break;
                    case 20://出行任务
                        label = "出行";
                        tv_label.setBackgroundResource(R.drawable.shape_solide_green);
                        intent = new Intent(getContext(), Activity_TaskDetail_InProcess_GoOut_Acceptor.class);

                        break;
                    // An unknown type code leaves intent null, so tapping that row opens nothing.
                    case 30://社交任务
                        label = "社交";
                        tv_label.setBackgroundResource(R.drawable.shape_solide_blue);
                        intent = new Intent(getContext(), Activity_TaskDetail_InProcess_Social_Acceptor.class);
                        break;
                }
                tv_label.setText(label);
                // The label computed above is passed in too, so an unknown type gives an empty
                // label both in the badge and in the detail text.
                tv_detail.setText(RiceTextUtil.getSpannableString(getContext(), label, jsonData.getString("task_content"), 20));
                // taskId is captured as a final local, so each click sends the id of the row that
                // was bound most recently.
                itemView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The same Intent object is reused on every click of this binding, so
                        // task_id overwrites the previous value.
                        if (intent != null) {
                            intent.putExtra("task_id", taskId);
                            startActivity(intent);
                        }
                    }
                });
                // Stays empty unless a status case matches, and an empty value hides the state
                // button further down.
                String buttonTxt = "";

                // Only 230, 30 and 140 make the button actionable. 230 posts completion to the
                // social-finish URL, 30 posts it to the buy-finish URL, and 140 asks to confirm
                // receipt. The codes 240, 40, 130 and 220 only show text. For example, status 30
                // shows the button and sends a tap to commitFinish with ACCEPT_BUY_FINISH_TASK.
                switch (task_status_code) {
                    case 230: //提交完成
                        buttonTxt = "提交完成";
                        tv_state.setBackgroundResource(R.drawable.shape_border_circle_orange);
                        tv_state.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                commitFinish(HttpUrls.ACCEPT_SOCIAL_FINISH_V2, taskId);
                            }
                        });
                        break;
                    case 240: //等待确认完成
                        buttonTxt = "等待确认完成";
                        // The listener and background are cleared so that a recycled view does not
                        // keep the clickable style or action of an earlier actionable row.
                        tv_state.setOnClickListener(null);
                        tv_state.setBackgroundResource(0);
                        break;
                    case 30:
                        buttonTxt = "提交完成";
                        tv_state.setBackgroundResource(R.drawable.shape_border_circle_orange);
                        tv_state.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                commitFinish(HttpUrls.ACCEPT_BUY_FINISH_TASK, taskId);
                            }
                        });
                        break;
                    case 40:
                        buttonTxt = "等待确认";
                        tv_state.setOnClickListener(null);
                        tv_state.setBackgroundResource(0);
                        break;
                    case 130:
                        buttonTxt = "待发货";
                        tv_state.setOnClickListener(null);
                        tv_state.setBackgroundResource(0);
                        break;
                    case 220:
                        buttonTxt = "竞标中";
                        tv_state.setOnClickListener(null);
                        tv_state.setBackgroundResource(0);
                        break;
                    case 140:
                        buttonTxt = "确认收货";
                        tv_state.setBackgroundResource(R.drawable.shape_border_circle_orange);
                        tv_state.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                confirmGetGoods(taskId);
                            }
                        });
                        break;
                }
                // A status with no case leaves buttonTxt empty, so the button is hidden.
                if (TextUtils.isEmpty(buttonTxt)) {
                    tv_state.setVisibility(View.GONE);
                } else {
                    tv_state.setVisibility(View.VISIBLE);
                    tv_state.setText(buttonTxt);
                }
            }

        }
    };


    @Override
    protected void initView(View view) {
        array = new JSONArray();
        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(getActivity(), 1));
        recyclerView.setAdapter(adapter);
        recyclerView.setList(array, R.mipmap.ic_no_task, "暂无接受的任务,快去接受您的\n第一条任务吧!");
    }

    @Override
    protected void initEvent() {
        recyclerView.setCallBack(new RefreshCallBack() {
            @Override
            public void onRefresh() {
                page = 1;
                getData();
            }

            @Override
            public void onLoadMore() {
                getData();
            }

        });
        recyclerView.emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                page = 1;
                getData();
            }
        });
    }

    @Override
    protected void oberserMsg(String type, JSONObject object) {

    }


    /**
     * Creates the fragment lazily, so every caller receives the same fragment object.
     */
    public static Fragment_OngoingTask getInstance() {
        if (instance == null) {
            instance = new Fragment_OngoingTask();
        }
        return instance;
    }


    /**
     * Posts order "2" with the current page and expects the rows under tasks.data. Page 1 replaces
     * the list and later pages are appended to it.
     */
    private void getData() {
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("order", "2");
        params.addBodyParameter("page", page + "");
        HttpHelper.post((MilanixActivity) getActivity(), HttpUrls.MINE_ACCEPT_TASKV2, params, new HttpHelper.Ok() {
            @Override
            public void success(String json) {
                try {
                    JSONObject object = JSONObject.parseObject(json);
                    JSONArray jsonArray = object.getJSONObject("tasks").getJSONArray("data");
                    // Clearing on page 1 keeps a refresh from stacking a second copy of the rows
                    // already shown.
                    if (page == 1) {
                        array.clear();
                    }
                    array.addAll(jsonArray);
                    // Raised only after the rows are added. If parsing fails, page stays the same
                    // and the next load-more asks for that page again.
                    page++;
                    recyclerView.setList(array);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void complete(String json) {
                // Stops the pull view's refresh or load-more indicator. This happens here, not in
                // success, so a failed parse does not leave the indicator running.
                recyclerView.endRefresh();
            }
        });
    }

    /**
     * Asks for confirmation, then posts task_id to the url chosen by the row's status:
     * social-finish for 230, buy-finish for 30.
     */
    private void commitFinish(final String url, final String id) {
        final Dialog dialog = new Dialog(getContext(), R.style.MyDialog);
        dialog.setContentView(R.layout.dialog_two_title);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams attr = window.getAttributes();
        attr.width = WindowManager.LayoutParams.MATCH_PARENT;
        attr.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attr);
        dialog.show();
        // Tapping outside does not close the dialog, so the user must pick cancel or sure.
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
                // The dialog closes before the network check, so when offline the user sees a
                // warning and must tap the row button again to retry.
                dialog.dismiss();
                if (!SystemUtil.isNetworkConnected()) {
                    showWarning("请检查网络环境");
                    return;
                }
                OkhttpHelper.post(getContext())
                        .url(url)
                        .addParams("task_id", id)
                        .build()
                        .execute(new com.zhy.http.okhttp.callback.StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int i) {
                                // A failed request is only printed. No message is shown and the
                                // list is not reloaded.
                                System.out.println("=============");
                            }

                            @Override
                            public void onResponse(String s, int i) {
                                try {
                                    JSONObject json = JSON.parseObject(s);
                                    String error_code = json.getString("error_code");
                                    String error_message = json.getString("error_message");
                                    // "0000" is the code these responses treat as success. On
                                    // success the list reloads from page 1 so the row shows its
                                    // new status.
                                    if ("0000".equals(error_code)) {
                                        showSuccess("已提交完成");
                                        page = 1;
                                        getData();
                                    } else {
                                        // Any other code goes to RequestResult.error together with
                                        // the server's message.
                                        RequestResult.error(getActivity(), error_code, error_message);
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
     * Same confirm-then-post flow as commitFinish, but it posts to ACCEPT_TAKE_SELL_TASK for
     * status 140. On success it also broadcasts a "tasksend" message before reloading.
     */
    private void confirmGetGoods(final String taskId) {
        final Dialog dialog = new Dialog(getContext(), R.style.MyDialog);
        dialog.setContentView(R.layout.dialog_two_title);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams attr = window.getAttributes();
        attr.width = WindowManager.LayoutParams.MATCH_PARENT;
        attr.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attr);
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        TextView cancel = dialog.findViewById(R.id.cancel);
        TextView sure = dialog.findViewById(R.id.sure);
        TextView title = dialog.findViewById(R.id.title);
        TextView content = dialog.findViewById(R.id.content);
        title.setText("确认已收货?");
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
                if (!SystemUtil.isNetworkConnected()) {
                    showWarning("请检查网络环境");
                    return;
                }
                // The network check above runs before this post, so no request is built while
                // offline.
                OkhttpHelper.post(getContext())
                        .url(HttpUrls.ACCEPT_TAKE_SELL_TASK)
                        .addParams("task_id", taskId)
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int i) {
                                System.out.println("=============");
                            }

                            @Override
                            public void onResponse(String s, int i) {
                                try {
                                    JSONObject json = JSON.parseObject(s);
                                    String error_code = json.getString("error_code");
                                    String error_message = json.getString("error_message");
                                    if ("0000".equals(error_code)) {
                                        showSuccess("已确认收货");
                                        // The {"type":"tasksend"} message goes out through
                                        // RefreshSender to whatever listens for it. This
                                        // fragment's own oberserMsg ignores it, so the getData
                                        // call below is what refreshes this list.
                                        JSONObject object = new JSONObject();
                                        object.put("type", "tasksend");
                                        RefreshSender.getInstances().sendMessage(object.toJSONString());
                                        dialog.dismiss();
                                        page = 1;
                                        getData();
                                    } else {
                                        // A failure code leaves the list as it is and reports the
                                        // code and message through RequestResult.error.
                                        RequestResult.error(getActivity(), error_code, error_message);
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
     * Posts task_id to PUB_SEND_SELL_TASK through HttpHelper. On success it shows a one-button
     * dialog, and the refresh broadcast and reload wait until that button is tapped.
     */
    private void pushGoods(String taskId) {
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("task_id", taskId);
        HttpHelper.post((MilanixActivity) getActivity(), HttpUrls.PUB_SEND_SELL_TASK, params, new HttpHelper.Ok() {
            @Override
            public void success(String json) {
                final Dialog dialog = new Dialog(getContext(), R.style.MyDialog);
                dialog.setContentView(R.layout.dialog_success);
                Window window = dialog.getWindow();
                window.setGravity(Gravity.CENTER);
                WindowManager.LayoutParams attr = window.getAttributes();
                attr.width = WindowManager.LayoutParams.MATCH_PARENT;
                attr.height = WindowManager.LayoutParams.WRAP_CONTENT;
                window.setAttributes(attr);
                dialog.show();
                dialog.setCanceledOnTouchOutside(false);
                TextView sure = dialog.findViewById(R.id.sure);
                TextView content = dialog.findViewById(R.id.content);
                // The success layout has only a sure button, so it is the only way to dismiss the
                // dialog and trigger the reload.
                content.setText("发货提交成功");
                sure.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        JSONObject object = new JSONObject();
                        object.put("type", "tasksend");
                        // Sends the same "tasksend" message as confirmGetGoods, followed by a
                        // reload from page 1.
                        RefreshSender.getInstances().sendMessage(object.toJSONString());
                        dialog.dismiss();
                        page = 1;
                        getData();
                    }
                });
            }

            @Override
            public void complete(String json) {

            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        page = 1;
        getData();
    }


}
