/*
 * Shows a pull-to-refresh, paged list of the user's accepted tasks that are waiting for payment,
 * loaded from the server. Starting the fragment, pulling down or tapping the empty view resets
 * page to 1 and calls getData; load-more calls getData with the page left by the last successful
 * load. getData replaces or extends the shared array and hands it back to the list view. Each
 * card's cancel button asks for confirmation, posts the cancellation, then shows a success dialog
 * whose button broadcasts a refresh message and reloads page 1.
 */
package com.ralrarix.android.VientianeSpace.app.Task.Fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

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
import com.ralrarix.android.VientianeSpace.app.Task.UI.Activity_TaskDetail_InProcess_Sale_Acceptor;
import com.ralrarix.android.VientianeSpace.http.HttpHelper;
import com.ralrarix.android.VientianeSpace.http.HttpUrls;
import com.ralrarix.android.VientianeSpace.utils.FullyGridLayoutManager;
import com.ralrarix.android.VientianeSpace.utils.RiceTextUtil;

@ContentView(value = R.layout.comm_refresh_recycleview)
public class Fragment_ToPayTask extends MilanixFragment {

    //列表页当前页
    private int page = 1;
    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static Fragment_ToPayTask instance;
    /**
     * Backs the list view: created in initView, cleared when page 1 arrives, appended to for later
     * pages, and passed back to setList after each load.
     */
    private JSONArray array;
    /**
     * Shared by all cards: each bind of type 10, 11 or 20 overwrites it, while other types leave
     * whatever value the previous bind set.
     */
    String payUrl = "";

    @ViewInject(value = R.id.recyclerView)
    private MilanixPullRecyclerView recyclerView;
    @ViewInject(value = R.id.framelayout)
    private FrameLayout framelayout;


    /**
     * Receives messages by type from the base fragment; this screen ignores all of them.
     */
    @Override
    protected void oberserMsg(String type, JSONObject msg) {

    }

    /**
     * Binds each task JSONObject to a CardHolder built on the item_task_topay_pulled layout.
     */
    private BaseRecyclerAdapter adapter = new BaseRecyclerAdapter<JSONObject>() {
        @Override
        public CommonHolder<JSONObject> setViewHolder(ViewGroup parent) {
            return new CardHolder(parent.getContext(), parent);
        }


        class CardHolder extends CommonHolder<JSONObject> {
            /**
             * Field initializers run after the super constructor, so these views are found in the
             * layout passed to it.
             */
            private final TextView tv_label = itemView.findViewById(R.id.tv_label);
            private final TextView tv_detail = itemView.findViewById(R.id.tv_detail);
            private final TextView tv_money = itemView.findViewById(R.id.tv_money);
            private final TextView tv_pay = itemView.findViewById(R.id.tv_pay);
            private final TextView tv_cancle = itemView.findViewById(R.id.tv_cancle);


            public CardHolder(Context mContext, ViewGroup parent) {
                super(mContext, parent, R.layout.item_task_topay_pulled);
            }

            /**
             * 引用对象赋值
             */
            @Override
            public void bindData(JSONObject data) {
                // Final because the click listeners below capture it.
                final String task_id = data.getString("task_id");
                String bounty = data.getString("task_bounty");

                tv_money.setText("¥" + bounty);
                // getIntValue gives 0 for a missing key, so no case matches, the label text is
                // empty and its background keeps whatever the previous bind set.
                int task_type_code = data.getIntValue("task_type_code");//任务标签
                String type = "";
                tv_pay.setOnClickListener(null);
                itemView.setOnClickListener(null);
                // For example, code 20 gives the label "出行", a green background, the travel pay
                // URL and no click handlers.
                switch (task_type_code) {
                    case 10://买类
                        type = "买类";
                        tv_label.setBackgroundResource(R.drawable.shape_solide_orange);
                        payUrl = HttpUrls.BALANCE_PAY_RELEASE_BUY_TASK;
                        break;
                    case 11://卖类
                        type = "卖类";
                        tv_label.setBackgroundResource(R.drawable.shape_solide_pink);
                        payUrl = HttpUrls.ACCEPT_PAY_RELEASE_SELL_TASK;
                        // Only sell-type cards (code 11) get click handlers, on both the pay
                        // button and the whole card. Other types open nothing, as the handlers
                        // of a reused card are cleared above.
                        tv_pay.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                jump(task_id);
                            }
                        });
                        itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                jump(task_id);
                            }
                        });
                        break;
                    case 20://出行
                        type = "出行";
                        tv_label.setBackgroundResource(R.drawable.shape_solide_green);
                        payUrl = HttpUrls.BALANCE_PAY_RELEASE_TRAVEL_TASK;
                        break;
                    // Social tasks set only the label, leaving payUrl as it was.
                    case 30://社交
                        type = "社交";
                        tv_label.setBackgroundResource(R.drawable.shape_solide_blue);
                        break;
                }
                tv_label.setText(type);
                String taskContent = data.getString("task_content");

                // Builds the detail text from the type label and the task content.
                tv_detail.setText(RiceTextUtil.getSpannableString(getContext(), type, taskContent, 20));
                // Set on every bind whatever the type, so each card can be cancelled with its own
                // task_id.
                tv_cancle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // A new dialog is built for each tap.
                        Dialog dialog = new Dialog(getContext(), R.style.MyDialog);
                        dialog.setContentView(R.layout.dialog_two_title);

                        Window window = dialog.getWindow();
                        window.setGravity(Gravity.CENTER);

                        WindowManager.LayoutParams lp = window.getAttributes();
                        // Stretches the dialog to full width while its height follows the content.
                        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                        window.setAttributes(lp);

                        dialog.show();
                        // Outside touches no longer close it, so the user must pick cancel or
                        // sure.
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
                                // Closes the dialog first, then sends the cancellation for this
                                // card's task.
                                dialog.dismiss();
                                cancleTask(task_id);
                            }
                        });
                    }
                });

            }
        }
    };

    @Override
    protected void initView(View view) {
        // The array must exist before any getData call, since success writes into it.
        array = new JSONArray();
        // One column, so the grid lays cards out as a single list.
        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(getActivity(), 1));
        recyclerView.setAdapter(adapter);
        // Shows the given image and message while the list is empty.
        recyclerView.setList(array, R.mipmap.ic_no_task, "暂无接受的任务,快去接受您的\n第一条任务吧!");

    }

    @Override
    protected void initEvent() {

        // Refresh restarts from page 1; load-more reuses page, which the last successful load
        // already advanced.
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
        // Tapping the empty view reloads from page 1.
        recyclerView.emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                page = 1;
                getData();
            }
        });
    }

    public static Fragment_ToPayTask getInstance() {
        if (instance == null) {
            instance = new Fragment_ToPayTask();
        }
        return instance;
    }

    /**
     * Posts the page request; success merges the result into array, complete ends the refresh
     * indicator.
     */
    private void getData() {
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("order", "1");
        params.addBodyParameter("page", page + "");

        // Requires the host activity to be a MilanixActivity, or the cast throws.
        HttpHelper.post((MilanixActivity) getActivity(), HttpUrls.MINE_ACCEPT_TASKV2, params, new HttpHelper.Ok() {
            @Override
            public void success(String data) {
                try {
                    // Expects a body shaped like {"tasks":{"data":[...]}}; a parse failure or
                    // missing key is caught, leaving the list and page unchanged.
                    JSONArray tasks = JSONObject.parseObject(data).getJSONObject("tasks").getJSONArray("data");

                    // For example, page 1 clears and fills the list, then page becomes 2; the next
                    // load-more appends page 2 and sets page to 3.
                    if (page == 1) {
                        array.clear();
                    }
                    array.addAll(tasks);
                    // Advanced only after a successful parse, so a failed load repeats the same
                    // page next time.
                    page++;
                    recyclerView.setList(array);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void complete(String data) {
                // Stops the pull-down or load-more indicator started by the list view.
                recyclerView.endRefresh();
            }
        });
    }


    /**
     * Opens the sale-task detail screen for the acceptor, passing the id and is_normal_task set to
     * false.
     */
    private void jump(String id) {
        Intent intent = new Intent(getContext(), Activity_TaskDetail_InProcess_Sale_Acceptor.class);
        intent.putExtra("task_id", id);
        intent.putExtra("is_normal_task", false);
        startActivity(intent);
    }


    /**
     * 取消支付
     */
    private void cancleTask(String id) {
        // Posts the task_id of the card whose cancel was confirmed.
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("task_id", id);

        // Only success has an action here; complete is left empty.
        HttpHelper.post((MilanixActivity) getActivity(), HttpUrls.CANCEL_TASK, params, new HttpHelper.Ok() {
            @Override
            public void success(String data) {
                Dialog dialog = new Dialog(getContext(), R.style.MyDialog);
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

                        // Broadcasts a "tasksend" message through RefreshSender so other listeners
                        // can refresh, then reloads this list from page 1.
                        JSONObject msgData = new JSONObject();
                        msgData.put("type", "tasksend");
                        RefreshSender.getInstances().sendMessage(msgData.toJSONString());

                        dialog.dismiss();
                        page = 1;
                        getData();

                    }
                });

            }

            @Override
            public void complete(String data) {

            }
        });
    }


    @Override
    public void onStart() {
        super.onStart();
        // Each start reloads from page 1, so the list is replaced rather than extended.
        page = 1;
        getData();
    }
}
