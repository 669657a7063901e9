/*
 * Lists the user's published tasks for one order value in a paged pull-to-refresh list, and opens
 * a detail screen when a row is tapped. A refresh, a tap on the empty view and every onStart reset
 * page to 1 and call getData. Load-more calls getData with the current page. getData posts the
 * order and page, clears the shared array only when page is 1, appends the new tasks, advances
 * page and hands the array back to the list. A subclass changes what is listed by overriding order
 * and holder, and can reuse label to draw the type badge.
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
import com.ralrarix.android.VientianeSpace.app.Task.UI.Activity_TaskDetail_InProcess_Buy_Pusher;
import com.ralrarix.android.VientianeSpace.app.Task.UI.Activity_TaskDetail_InProcess_GoOut_Pusher;
import com.ralrarix.android.VientianeSpace.app.Task.UI.Activity_TaskDetail_InProcess_Sale_Pusher;
import com.ralrarix.android.VientianeSpace.app.Task.UI.Activity_TaskDetail_InProcess_Social_Pusher;
import com.ralrarix.android.VientianeSpace.http.HttpHelper;
import com.ralrarix.android.VientianeSpace.http.HttpUrls;
import com.ralrarix.android.VientianeSpace.utils.FullyGridLayoutManager;
import com.ralrarix.android.VientianeSpace.utils.RiceTextUtil;

/**
 * 我发布的进行中任务 (MINE_PUBLISH_TASKV2 order 2): a row opens the publisher's detail screen of its type.
 */
@ContentView(R.layout.comm_refresh_recycleview)
public class OngoingTaskFragment extends MilanixFragment {
    /**
     * One lazily built instance of this exact class; a subclass keeps its own static field and its
     * own getInstance.
     */
    private static OngoingTaskFragment instance;
    @ViewInject(R.id.recyclerView)
    private MilanixPullRecyclerView recyclerView;
    /**
     * Rows of every page loaded so far. The same JSONArray object is given to the list in initView
     * and again after each successful load.
     */
    private JSONArray array;
    /**
     * Next page to request, starting at 1. It advances only inside the success callback.
     */
    private int page = 1;

    public static OngoingTaskFragment getInstance() {
        if (instance == null) {
            instance = new OngoingTaskFragment();
        }
        return instance;
    }

    @Override
    protected void initView(View root) {
        array = new JSONArray();
        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(getActivity(), 1));
        // adapter is a field initializer, so it already exists here. Its rows come from the
        // overridable holder method.
        recyclerView.setAdapter(adapter);
        recyclerView.setList(array, R.mipmap.ic_no_task, "暂无发布的任务,快来发布您的\n第一条任务吧!");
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
    protected void oberserMsg(String type, JSONObject json) {
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloading from page 1 on each start brings the list up to date after the user returns
        // from a detail screen.
        page = 1;
        getData();
    }

    private void getData() {
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("order", order());
        params.addBodyParameter("page", page + "");
        HttpHelper.post((MilanixActivity) getActivity(), HttpUrls.MINE_PUBLISH_TASKV2, params, new HttpHelper.Ok() {
            @Override
            public void success(String json) {
                // The rows are read from tasks.data in the response body.
                JSONArray tasks = JSONObject.parseObject(json).getJSONObject("tasks").getJSONArray("data");
                // Page 1 means a fresh load, so the old rows are dropped before the new ones are
                // added; any later page only appends.
                if (page == 1) {
                    array.clear();
                }
                array.addAll(tasks);
                // After page 1 loads, page becomes 2, so the next load-more asks for page 2.
                page++;
                recyclerView.setList(array);
            }

            @Override
            public void complete(String json) {
                // Stops the list's pull or load-more animation once the request completes.
                recyclerView.endRefresh();
            }
        });
    }

    /** The MINE_PUBLISH_TASKV2 order this tab lists. */
    protected String order() {
        return "2";
    }

    /** The row of one task. */
    protected CommonHolder<JSONObject> holder(ViewGroup parent) {
        return new RunningHolder(parent.getContext(), parent);
    }

    /** Sets the type's label and colour on tv_label and returns the label (empty for an unknown type). */
    static String label(TextView tv_label, int type) {
        String[] labels = {"买类", "卖类", "出行", "社交"};
        int[] colours = {R.drawable.shape_solide_orange, R.drawable.shape_solide_pink, R.drawable.shape_solide_green, R.drawable.shape_solide_blue};
        // Maps the server type code to an index into labels and colours: 10 is buy, 11 is sell, 20
        // is travel and 30 is social. Any other code gives -1, which leaves the text empty and the
        // background untouched. For example, code 20 gives index 2, the text "出行" and the green
        // shape.
        int i = type == 10 ? 0 : type == 11 ? 1 : type == 20 ? 2 : type == 30 ? 3 : -1;
        tv_label.setText(i < 0 ? "" : labels[i]);
        if (i >= 0) {
            tv_label.setBackgroundResource(colours[i]);
        }
        return i < 0 ? "" : labels[i];
    }

    private BaseRecyclerAdapter adapter = new BaseRecyclerAdapter<JSONObject>() {
        @Override
        public CommonHolder<JSONObject> setViewHolder(ViewGroup parent) {
            // Delegates to holder, so a subclass's row replaces RunningHolder in this shared
            // adapter.
            return holder(parent);
        }
    };

    private class RunningHolder extends CommonHolder<JSONObject> {
        private final TextView tv_label = itemView.findViewById(R.id.tv_label);
        private final TextView tv_detail = itemView.findViewById(R.id.tv_detail);
        private final TextView tv_state_desc = itemView.findViewById(R.id.tv_state_desc);

        RunningHolder(Context context, ViewGroup parent) {
            super(context, parent, R.layout.item_task_running);
            // This row layout's state text is hidden in this list.
            itemView.findViewById(R.id.tv_state).setVisibility(View.GONE);
        }

        @Override
        public void bindData(final JSONObject data) {
            final int type = data.getIntValue("task_type_code");
            String label = label(tv_label, type);
            // The detail text joins the type label with task_content through RiceTextUtil.
            tv_detail.setText(RiceTextUtil.getSpannableString(getContext(), label, data.getString("task_content"), 20));
            tv_state_desc.setText(data.getString("time_text"));
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Type 11 opens the sell screen, 20 the travel screen and 30 the social
                    // screen. Any other code, 10 included, opens the buy screen, and each screen
                    // receives the row's id as "task_id".
                    Class<?> screen = type == 11 ? Activity_TaskDetail_InProcess_Sale_Pusher.class
                            : type == 20 ? Activity_TaskDetail_InProcess_GoOut_Pusher.class
                            : type == 30 ? Activity_TaskDetail_InProcess_Social_Pusher.class
                            : Activity_TaskDetail_InProcess_Buy_Pusher.class;
                    Intent intent = new Intent(getContext(), screen);
                    intent.putExtra("task_id", data.getString("id"));
                    startActivity(intent);
                }
            });
        }
    }
}
