/*
 * Shows login records as a paged, pull-to-refresh, single-column list. getData posts the current
 * page number to HttpUrls.LOGIN_RECORD_LIST and appends the returned records to array. The
 * adapter's CardHolder renders one row per record. A refresh resets page to 1 and empties array
 * before fetching; a load-more fetches whatever page is current.
 */
package com.ralrarix.android.VientianeSpace.app.Setting.UI;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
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
import com.ralrarix.android.VientianeSpace.utils.DividerItemDecoration;
import com.ralrarix.android.VientianeSpace.utils.FullyGridLayoutManager;

@ContentView(R.layout.activity_login_record)
public class LoginRecordActivity extends MilanixActivity {


    @ViewInject(R.id.recyclerView)
    private MilanixPullRecyclerView recyclerView;
    /**
     * The next page to request, starting at 1. It advances only when a response returns at least
     * one record.
     */
    private int page;
    /**
     * All records loaded so far, accumulated across pages and passed to the list view after each
     * non-empty page.
     */
    private JSONArray array;

    @Override
    protected void initView() {
        array = new JSONArray();
        // A one-column grid with a vertical divider makes the view behave as a plain list.
        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 1));
        recyclerView.getRecyclerView().addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL, false));

        // The adapter field is set by its initializer when the activity object is constructed, so
        // it is already non-null here.
        recyclerView.setAdapter(adapter);
        recyclerView.setList(array);
        page = 1;
        getData();
    }

    @Override
    protected void initEvent() {
        recyclerView.setCallBack(new RefreshCallBack() {
            @Override
            public void onRefresh() {
                page = 1;
                // Clearing before the fetch makes a refresh replace the list rather than append to
                // it.
                array.clear();
                getData();
            }

            @Override
            public void onLoadMore() {
                // Uses the current page, which already points one past the last page that returned
                // data.
                getData();
            }
        });
    }

    private void getData() {
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("page", "" + page);

        HttpHelper.post(this, HttpUrls.LOGIN_RECORD_LIST, params, new HttpHelper.Ok() {
            @Override
            public void success(String result) {
                JSONObject object = JSON.parseObject(result);
                // This local array shadows the field, and records arrive under
                // login_record_list.data. An empty or missing data array leaves page unchanged, so
                // the next load-more asks for the same page again.
                JSONArray array = object.getJSONObject("login_record_list").getJSONArray("data");
                if (array != null && array.size() > 0) {
                    page++;
                    LoginRecordActivity.this.array.addAll(array);
                    recyclerView.setList(LoginRecordActivity.this.array);
                }
                // Ends the refresh or load-more animation after every parsed success, including
                // empty pages.
                recyclerView.endRefresh();
            }

            @Override
            public void complete(String result) {

            }
        });
    }

    @Override
    protected void oberserMsg(String s, JSONObject jsonObject) {

    }

    /**
     * Creates one CardHolder per row, backed by item_login_record.
     */
    BaseRecyclerAdapter adapter = new BaseRecyclerAdapter() {

        @Override
        public CommonHolder setViewHolder(ViewGroup parent) {
            return new CardHolder(parent.getContext(), parent);
        }

        class CardHolder extends CommonHolder<JSONObject> {
            private TextView name;
            private TextView address;
            private TextView date;

            public CardHolder(Context context, ViewGroup root) {
                super(context, root, R.layout.item_login_record);
                name = itemView.findViewById(R.id.name);
                address = itemView.findViewById(R.id.address);
                date = itemView.findViewById(R.id.date);
            }

            @Override
            public void bindData(JSONObject itemData) {
                // Each row shows the record's phone_model, position and created_at values.
                name.setText(itemData.getString("phone_model"));
                address.setText(itemData.getString("position"));
                date.setText(itemData.getString("created_at"));
            }
        }

    };


}
