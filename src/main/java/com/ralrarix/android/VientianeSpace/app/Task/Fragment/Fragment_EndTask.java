/*
 * Shows a pull-to-refresh, paged list of tasks the user has accepted, requested from the server
 * with order 3, and opens a detail screen when a row is tapped. initView sets up the list and
 * adapter and loads page 1. initEvent wires pull-to-refresh, load-more and taps on the empty view
 * to getData. getData posts the current page, replaces or extends the shared array depending on
 * whether page is 1, advances page and hands the array back to the list. Each row's holder picks a
 * label, background and target screen from the task's type and status codes.
 */
package com.ralrarix.android.VientianeSpace.app.Task.Fragment;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.milanix.android.asukaandroid.MilanixActivity;
import com.milanix.android.asukaandroid.MilanixFragment;
import com.milanix.android.asukaandroid.http.EGRequestParams;
import com.milanix.android.asukaandroid.view.annotation.ContentView;
import com.milanix.android.asukaandroid.view.annotation.ViewInject;
import com.milanix.android.asukaandroid.widget.listViews.BaseRecyclerAdapter;
import com.milanix.android.asukaandroid.widget.listViews.CommonHolder;
import com.milanix.android.asukaandroid.widget.listViews.RefreshCallBack;
import com.milanix.android.asukaandroid.widget.listViews.tkrefreshlayout.MilanixPullRecyclerView;
import com.ralrarix.android.VientianeSpace.R;
import com.ralrarix.android.VientianeSpace.app.Task.UI.Activity_TaskDetail_End;
import com.ralrarix.android.VientianeSpace.app.Task.UI.Activity_TaskDetail_InProcess_Buy_Acceptor;
import com.ralrarix.android.VientianeSpace.app.Task.UI.Activity_TaskDetail_InProcess_GoOut_Acceptor;
import com.ralrarix.android.VientianeSpace.app.Task.UI.Activity_TaskDetail_InProcess_Sale_Acceptor;
import com.ralrarix.android.VientianeSpace.app.Task.UI.Activity_TaskDetail_InProcess_Social_Acceptor;
import com.ralrarix.android.VientianeSpace.http.HttpHelper;
import com.ralrarix.android.VientianeSpace.http.HttpUrls;
import com.ralrarix.android.VientianeSpace.utils.FullyGridLayoutManager;
import com.ralrarix.android.VientianeSpace.utils.RiceTextUtil;

@ContentView(R.layout.comm_refresh_recycleview)
public class Fragment_EndTask extends MilanixFragment {

    /**
     * 显示列表
     */
    @ViewInject(R.id.recyclerView)
    private MilanixPullRecyclerView recyclerView;

    /**
     * Held statically so getInstance hands back the same fragment on every call after the first.
     */
    private static Fragment_EndTask instance;
    /**
     * Rows gathered across all loaded pages; it is the object given to setList, so clearing or
     * appending here changes what the list shows after the next setList call.
     */
    private JSONArray array;
    /**
     * Next page to request, counted from 1; it grows only after a page parses, so a failed request
     * asks for the same page again on the next load-more.
     */
    private int page = 1;

    @Override
    protected void initView(View view) {
        array = new JSONArray();
        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(getActivity(), 1));
        recyclerView.setAdapter(adapter);


        // Registers the image and message shown while the array holds no rows.
        recyclerView.setList(array, R.mipmap.ic_no_task, "暂无接受的任务,快来接受您的\n第一条任务吧!");

        // Resetting before the first load makes the request ask for page 1, whatever paging this
        // reused instance did before.
        page = 1;
        getData();
    }

    public static Fragment_EndTask getInstance() {
        if (instance == null) {
            instance = new Fragment_EndTask();
        }
        return instance;
    }


    @Override
    protected void initEvent() {
        // Refresh restarts at page 1, while load-more sends the page already advanced by the last
        // success.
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

        // Tapping the empty placeholder reloads from the first page.
        recyclerView.emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                page = 1;
                getData();
            }
        });
    }

    /**
     * Example: after the first success page is 2; load-more sends page 2, appends its rows and
     * sets page to 3; a refresh then sends page 1, and the success clears the array before adding.
     */
    private void getData() {
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("order", "3");
        params.addBodyParameter("page", page + "");
        HttpHelper.post((MilanixActivity) getActivity(), HttpUrls.MINE_ACCEPT_TASKV2, params, new HttpHelper.Ok() {
            @Override
            public void success(String s) {

                try {

                    // fastjson returns null for a missing key, so a reply without tasks or data
                    // throws here, is caught below, and leaves the array and page unchanged.
                    JSONObject jsonObject = JSONObject.parseObject(s);
                    JSONObject tasksObject = jsonObject.getJSONObject("tasks");
                    JSONArray jsonArray = tasksObject.getJSONArray("data");
                    // Clearing only for page 1 makes a refresh replace the rows instead of
                    // duplicating them.
                    if (page == 1)
                        array.clear();
                    array.addAll(jsonArray);
                    page += 1;
                    recyclerView.setList(array);
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void complete(String s) {
                // Stops the refresh or load-more indicator once the request finishes.
                recyclerView.endRefresh();

            }
        });

    }

    /**
     * Built as a field initializer, so the adapter already exists when initView passes it to the
     * list.
     */
    private BaseRecyclerAdapter adapter = new BaseRecyclerAdapter() {
        @Override
        public CommonHolder setViewHolder(ViewGroup parent) {
            return new CardHolder(parent.getContext(), parent);
        }

        class CardHolder extends CommonHolder<JSONObject> {

            /**
             * Rebuilt on every bindData; a task_type_code outside 10, 11, 20 and 30 leaves it null,
             * so tapping that row opens nothing.
             */
            Intent intent = null;

            private final TextView tv_label, tv_detail, tv_state_desc, tv_state;

            public CardHolder(Context context, ViewGroup parent) {
                super(context, parent, R.layout.item_task_end);

                tv_label = itemView.findViewById(R.id.tv_label);
                tv_detail = itemView.findViewById(R.id.tv_detail);
                tv_state_desc = itemView.findViewById(R.id.tv_state_desc);
                tv_state = itemView.findViewById(R.id.tv_state);

            }

            @Override
            public void bindData(final JSONObject jsonObject) {

                // The colour value is used directly as an Android color int; when the key is
                // missing getIntValue gives 0, which is fully transparent.
                tv_state_desc.setText(jsonObject.getString("finish_time"));
                tv_state.setText(jsonObject.getString("time_text"));
                tv_state.setTextColor(jsonObject.getIntValue("colour"));


                String label = "";

                // Missing codes read as 0, which matches no case below, so the label stays empty
                // and the intent stays null.
                int type = jsonObject.getIntValue("task_type_code");
                int status_code = jsonObject.getIntValue("task_status_code");
                intent = null;

                // Buy and outing tasks open their in-process screen only at status 50, and sale
                // tasks only at 150; other statuses open the end screen. Social tasks open their
                // screen for any status. Example: type 11 with status 160 opens the end screen
                // carrying task_status_code 160.
                switch (type) {
                    case 10:
                        label = "买类";
                        tv_label.setBackgroundResource(R.drawable.shape_solide_orange);
                        if (status_code == 50)
                            intent = new Intent(getContext(), Activity_TaskDetail_InProcess_Buy_Acceptor.class);
                        else
                            intent = new Intent(getContext(), Activity_TaskDetail_End.class);

                        break;
                    case 11:
                        label = "卖类";
                        tv_label.setBackgroundResource(R.drawable.shape_solide_pink);
                        if (status_code == 150)
                            intent = new Intent(getContext(), Activity_TaskDetail_InProcess_Sale_Acceptor.class);
                        else {
                            intent = new Intent(getContext(), Activity_TaskDetail_End.class);
                            intent.putExtra("task_status_code", status_code);
                        }

                        break;
                    case 20:
                        label = "出行";
                        tv_label.setBackgroundResource(R.drawable.shape_solide_green);

                        if (status_code == 50)
                            intent = new Intent(getContext(), Activity_TaskDetail_InProcess_GoOut_Acceptor.class);
                        else
                            intent = new Intent(getContext(), Activity_TaskDetail_End.class);

                        break;
                    case 30:
                        label = "社交";
                        tv_label.setBackgroundResource(R.drawable.shape_solide_blue);
                        intent = new Intent(getContext(), Activity_TaskDetail_InProcess_Social_Acceptor.class);

                        break;
                }
                tv_label.setText(label);

                // The detail text is built from the type label and the task content.
                tv_detail.setText(RiceTextUtil.getSpannableString(getContext(), label, jsonObject.getString("task_content"), 20));

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The intent is the one built by the last bindData call for this holder,
                        // so the click opens the screen for the row currently bound.
                        if (intent != null) {
                            // The task id is added at tap time; putting the same key again on a
                            // reused intent replaces the earlier value.
                            intent.putExtra("task_id", jsonObject.getString("task_id"));
                            startActivity(intent);
                        }
                    }
                });
            }
        }
    };

    /**
     * 添加msg监听
     *
     * @param msgTag
     * @param msgData
     */
    @Override
    protected void oberserMsg(String msgTag, JSONObject msgData) {

    }

    /**
     * Does nothing beyond the superclass; data loads only from initView and the refresh callbacks.
     */
    @Override
    public void onStart() {
        super.onStart();

    }
}
