/*
 * Shows the tasks a user has published as a paged, pull-to-refresh list, with the user id taken
 * from the "user_id" extra. Each resume resets to page 1 and starts a refresh. A refresh clears
 * the shared array and reloads page 1, while load-more raises page and appends. Each response's
 * publish_task_list.data array is added to the array that backs the adapter, and the refresh
 * indicator is ended in the complete callback. Each card shows one task's title, content, bounty,
 * creation time and status text.
 */
package com.ralrarix.android.VientianeSpace.app.Task.UI;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.milanix.android.asukaandroid.MilanixActivity;
import com.milanix.android.asukaandroid.http.EGRequestParams;
import com.milanix.android.asukaandroid.view.annotation.ContentView;
import com.milanix.android.asukaandroid.view.annotation.ViewInject;
import com.milanix.android.asukaandroid.widget.listViews.BaseRecyclerAdapter;
import com.milanix.android.asukaandroid.widget.listViews.CommonHolder;
import com.milanix.android.asukaandroid.widget.listViews.RefreshCallBack;
import com.milanix.android.asukaandroid.widget.listViews.tkrefreshlayout.MilanixPullRecyclerView;
import com.ralrarix.android.VientianeSpace.R;
import com.ralrarix.android.VientianeSpace.http.HttpHelper;
import com.ralrarix.android.VientianeSpace.http.HttpUrls;
import com.ralrarix.android.VientianeSpace.utils.FullyGridLayoutManager;

@ContentView(R.layout.comm_refresh_recycleview)
public class OtherUserTaskActivity extends MilanixActivity{
    @ViewInject(R.id.recyclerView)
    private MilanixPullRecyclerView recyclerView;
    /**
     * Page number sent to the server; 1 is the first page.
     */
    private int page = 1;
    private String user_id;
    /**
     * Backs the adapter; refresh replaces its contents and load-more appends to it.
     */
    private JSONArray array;
    @Override
    protected void initView() {
        Bundle b=getIntent().getExtras();
        if (b!=null){
            // With no extras, user_id stays null and is sent as is.
            user_id=b.getString("user_id");
        }
        array=new JSONArray();
        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 1));
        recyclerView.setAdapter(adapter);
        recyclerView.setList(array);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resetting page here makes each return to this screen begin again at page 1.
        page = 1;
        recyclerView.startRefresh();
    }
    /**
     * isRefresh is true for a refresh, where the list is replaced, and false for load-more, where the
     * new page is appended.
     */
    private void getData(final boolean isRefresh){
        EGRequestParams params=new EGRequestParams();
        params.addBodyParameter("page",""+page);
        params.addBodyParameter("user_id",user_id);
        HttpHelper.post(this, HttpUrls.USER_PIBLISH_TASK, params, new HttpHelper.Ok() {
            @Override
            public void success(String result) {
                try {
                    // Any parse failure, such as a missing publish_task_list or data key, is
                    // caught below and leaves array unchanged.
                    JSONArray other=JSONObject.parseObject(result).getJSONObject("publish_task_list").getJSONArray("data");
                    if (isRefresh){
                        array.clear();
                        array.addAll(other);
                    }else {
                        array.addAll(other);
                    }
                    recyclerView.setList(array);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            @Override
            public void complete(String result) {
                // Runs in complete so the refresh or load-more indicator ends whether or not the
                // page could be parsed.
                recyclerView.endRefresh();
            }
        });
    }
    @Override
    protected void initEvent() {
        recyclerView.setCallBack(new RefreshCallBack() {
            @Override
            public void onRefresh() {
                page = 1;
                array.clear();
                getData(true);
            }

            @Override
            public void onLoadMore() {
                // Load-more asks for the next page after the last one fetched, e.g. page 1 then 2.
                page++;
                getData(false);
            }
        });
    }
    /**
     * Builds a CardHolder for each row and lets it bind one JSONObject from array.
     */
    private BaseRecyclerAdapter adapter = new BaseRecyclerAdapter() {

        @Override
        public CommonHolder setViewHolder(ViewGroup parent) {
            return new CardHolder(parent.getContext(), parent);
        }


        class CardHolder extends CommonHolder<JSONObject> {
            /**
             * These lookups run after the super constructor has inflated item_ongoing_task, so
             * itemView is already set.
             */
            private final TextView title = itemView.findViewById(R.id.title);
            private final TextView content = itemView.findViewById(R.id.content);
            private final TextView money = itemView.findViewById(R.id.money);
            private final TextView date =itemView.findViewById(R.id.date);
            private final TextView state = itemView.findViewById(R.id.state);

            public CardHolder(Context context, ViewGroup root) {
                super(context, root, R.layout.item_ongoing_task);
            }

            @Override
            public void bindData(JSONObject object) {
                // Each text comes from its own key in the task object: task_title, task_content,
                // task_bounty, tasks_created_at and des_for_app_unpub.
                title.setText(object.getString("task_title"));
                content.setText(object.getString("task_content"));
                money.setText(object.getString("task_bounty"));
                date.setText(object.getString("tasks_created_at"));
                state.setText(object.getString("des_for_app_unpub"));
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle=new Bundle();
                        bundle.putString("is_sell",object.getString("is_sell"));
                        bundle.putString("id",object.getString("id"));
                    }
                });
            }
        }
    };

    @Override
    protected void oberserMsg(String oberserKey, JSONObject msg) {

    }
}
