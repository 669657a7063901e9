/*
 * Lists the user's published tasks in a pull-to-refresh list, fetching them page by page from the
 * server, and opens a detail screen chosen by task type and status when a row is tapped. One
 * JSONArray backs the adapter and is changed in place, while a page counter tracks which page to
 * request next. onStart, pull-down refresh and a tap on the empty view all reset the page to 1 and
 * call getData. Load-more calls getData with the current page. A successful response clears the
 * list when page is 1, appends the rows and advances the page. The request's complete callback
 * then stops the list's refresh indicator.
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
import com.ralrarix.android.VientianeSpace.app.Task.UI.Activity_TaskDetail_InProcess_Buy_Pusher;
import com.ralrarix.android.VientianeSpace.app.Task.UI.Activity_TaskDetail_InProcess_GoOut_Pusher;
import com.ralrarix.android.VientianeSpace.app.Task.UI.Activity_TaskDetail_InProcess_Sale_Pusher;
import com.ralrarix.android.VientianeSpace.app.Task.UI.Activity_TaskDetail_InProcess_Social_Pusher;
import com.ralrarix.android.VientianeSpace.http.HttpHelper;
import com.ralrarix.android.VientianeSpace.http.HttpUrls;
import com.ralrarix.android.VientianeSpace.utils.FullyGridLayoutManager;
import com.ralrarix.android.VientianeSpace.utils.RiceTextUtil;

@ContentView(R.layout.comm_refresh_recycleview)
public class EndTaskFragment extends MilanixFragment {


    @ViewInject(R.id.recyclerView)
    private MilanixPullRecyclerView recyclerView;
    /**
     * Created once in initView and handed to setList. Every load clears or appends to this same
     * object and then passes it to setList again.
     */
    private JSONArray array;
    /**
     * Filled lazily by getInstance, so each caller of that method gets the same fragment object.
     */
    private static EndTaskFragment instance;
    /**
     * Points at the next page to ask for. It moves forward only after a response parses, so a
     * failed load-more asks for the same page again.
     */
    private int page = 1;

    @Override
    protected void initView(View view) {
        array = new JSONArray();
        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(getActivity(), 1));
        recyclerView.setAdapter(adapter);
        // Sets the empty-state icon and message that appear while the array holds no rows.
        recyclerView.setList(array, R.mipmap.ic_no_task, "暂无发布的任务,快来发布您的\n第一条任务吧!");
    }

    public static EndTaskFragment getInstance() {
        if (instance == null) {
            instance = new EndTaskFragment();
        }
        return instance;
    }

    @Override
    protected void oberserMsg(String Type, JSONObject jsonMsg) {

    }

    @Override
    protected void initEvent() {
        recyclerView.setCallBack(new RefreshCallBack() {
            @Override
            public void onRefresh() {
                // With page set back to 1, the next success clears the old rows instead of
                // appending to them.
                page = 1;
                getData();
            }

            @Override
            public void onLoadMore() {
                // The page number is not changed here: the previous success already advanced it to
                // the next page.
                getData();
            }
        });
        // Tapping the empty view reloads from the first page, just as a pull-down refresh does.
        recyclerView.emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                page = 1;
                getData();
            }
        });

    }

    private void getData() {
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("order", "3");
        // Example: after a refresh, page 1 is requested, and on success page becomes 2, so the
        // next load-more asks for page 2.
        params.addBodyParameter("page", page + "");
        HttpHelper.post(((MilanixActivity) getActivity()), HttpUrls.MINE_PUBLISH_TASKV2, params, new HttpHelper.Ok() {
            @Override
            public void success(String response) {
                try {
                    // Expects the response to have the shape {"tasks":{"data":[...]}}. If a key is
                    // missing, an exception jumps to the catch before the page increment and
                    // before setList are reached.
                    JSONArray jsonArray = JSONObject.parseObject(response).getJSONObject("tasks").getJSONArray("data");
                    // Only the first page replaces the list; every later page is added after the
                    // rows already shown.
                    if (page == 1) {
                        array.clear();
                    }
                    array.addAll(jsonArray);
                    page++;
                    recyclerView.setList(array);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void complete(String result) {
                // Stops the pull or load-more indicator in this callback, separate from the
                // success path.
                recyclerView.endRefresh();
            }
        });

    }

    /**
     * Set up as a field initializer, so the adapter already exists when initView passes it to the
     * list.
     */
    private BaseRecyclerAdapter adapter = new BaseRecyclerAdapter() {
        @Override
        public CommonHolder setViewHolder(ViewGroup parent) {
            return new CardHolder(parent.getContext(), parent);
        }

        class CardHolder extends CommonHolder<JSONObject> {
            private final TextView tv_label, tv_detail, tv_state_desc, tv_state;
            /**
             * The intent is rebuilt on every bindData because rows are reused. A task type outside
             * 10, 11, 20 and 30 leaves it null, so tapping that row opens nothing.
             */
            Intent intent = null;

            public CardHolder(Context context, ViewGroup root) {
                super(context, root, R.layout.item_task_end);
                tv_label = itemView.findViewById(R.id.tv_label);
                tv_detail = itemView.findViewById(R.id.tv_detail);
                tv_state_desc = itemView.findViewById(R.id.tv_state_desc);
                tv_state = itemView.findViewById(R.id.tv_state);

            }

            @Override
            public void bindData(JSONObject t) {
                tv_state_desc.setText(t.getString("finish_time"));
                tv_state.setText(t.getString("time_text"));
                // The "colour" value is used directly as an int color, with no parsing or resource
                // lookup.
                tv_state.setTextColor(t.getIntValue("colour"));
                String content = "";
                int task_type = t.getIntValue("task_type_code");
                int task_status_code = t.getIntValue("task_status_code");
                intent = null;
                switch (task_type) {
                    case 10:
                        content = "买类";
                        tv_label.setBackgroundResource(R.drawable.shape_solide_orange);
                        // Status routing: buy and go-out use 50, sell uses 150, and social uses
                        // 250 or 270 to open the in-process screen for the publisher. Any other
                        // status opens the end screen. For example, type 11 with status 150 opens
                        // the sale screen, while type 11 with status 80 opens the end screen.
                        if (task_status_code == 50) {
                            intent = new Intent(getContext(), Activity_TaskDetail_InProcess_Buy_Pusher.class);
                        } else {
                            intent = new Intent(getContext(), Activity_TaskDetail_End.class);
                        }
                        break;
                    case 11:
                        //卖类
                        content = "卖类";
                        tv_label.setBackgroundResource(R.drawable.shape_solide_pink);
                        if (task_status_code == 150) {
                            intent = new Intent(getContext(), Activity_TaskDetail_InProcess_Sale_Pusher.class);
                        } else {
                            intent = new Intent(getContext(), Activity_TaskDetail_End.class);
                            // Of the four end-screen cases, only sell adds the status code as an
                            // extra and only social adds the type code; buy and go-out add
                            // neither.
                            intent.putExtra("task_status_code",task_status_code);
                        }
                        break;
                    case 20:
                        //出行
                        content = "出行";
                        tv_label.setBackgroundResource(R.drawable.shape_solide_green);
                        if (task_status_code == 50) {
                            intent = new Intent(getContext(), Activity_TaskDetail_InProcess_GoOut_Pusher.class);
                        } else {
                            intent = new Intent(getContext(), Activity_TaskDetail_End.class);
                        }
                        break;
                    case 30:
                        content = "社交";
                        tv_label.setBackgroundResource(R.drawable.shape_solide_blue);
                        //social
                        if (task_status_code == 250 || task_status_code == 270) {
                            intent = new Intent(getContext(), Activity_TaskDetail_InProcess_Social_Pusher.class);
                        } else {
                            intent = new Intent(getContext(), Activity_TaskDetail_End.class);
                            intent.putExtra("task_type_code", task_type);
                        }
                        break;
                }
                tv_label.setText(content);
                // Builds the detail text from the type label and the "task_content" field, passing
                // 20 as the last argument.
                tv_detail.setText(RiceTextUtil.getSpannableString(getContext(), content, t.getString("task_content"), 20));
                // A new listener is set on every bind. It reads the holder's intent field when the
                // row is clicked, so it always uses the intent from the most recent bind.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (intent != null) {
                            // task_id is added at click time. Clicking the same row again just
                            // overwrites the extra on the same intent.
                            intent.putExtra("task_id", t.getString("id"));
                            startActivity(intent);
                        }
                    }
                });
            }
        }
    };

    /**
     * Reloads the first page every time the fragment starts, so returning from a detail screen
     * shows fresh data.
     */
    @Override
    public void onStart() {
        super.onStart();
        page = 1;
        getData();
    }

}
