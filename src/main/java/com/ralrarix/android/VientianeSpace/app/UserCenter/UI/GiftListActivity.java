/*
 * Shows a paged list of gift records fetched from the server in a pull-to-refresh recycler view.
 * initView creates the shared array, wires the adapter and loads the first page. The refresh
 * callback clears the array and resets the page before fetching, while load-more fetches the
 * current page. getData posts the page number, appends the rows from the reply to the shared array
 * and hands it back to the list. The holder renders each record's description, creation time and
 * gift count.
 */
package com.ralrarix.android.VientianeSpace.app.UserCenter.UI;

import android.content.Context;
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
import com.ralrarix.android.VientianeSpace.utils.FullyGridLayoutManager;

/**
 * 礼物明细
 */
@ContentView(R.layout.comm_refresh_recycleview)
public class GiftListActivity extends MilanixActivity {

	@ViewInject(R.id.recyclerView)
	private MilanixPullRecyclerView recyclerView;
    /**
     * Accumulates the records of every page loaded since the last refresh; it is the list given to
     * the recycler view.
     */
    private JSONArray array;
    /**
     * Next page to request; starts at 1 and rises by one only after a reply that held rows.
     */
    private int page = 1;


    @Override
    protected void oberserMsg(String msg, JSONObject data) {

    }

    @Override
    protected void initView() {
        array = new JSONArray();
        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this,1));

        recyclerView.setAdapter(adapter);
        // Registers the array together with the image and text given for the case of no records.
        recyclerView.setList(array, R.mipmap.ic_no_gift, "暂无礼物哦~");
        getData();

    }

    @Override
    protected void initEvent() {
           recyclerView.setCallBack(new RefreshCallBack() {
               @Override
               public void onRefresh() {
                   // Clearing before resetting the page makes the page-1 reply replace the old
                   // rows instead of being appended after them.
                   array.clear();
                   page=1;
                   getData();
               }

               @Override
               public void onLoadMore() {
                   getData();
               }
           });
    }
    public BaseRecyclerAdapter adapter = new BaseRecyclerAdapter() {

        public CommonHolder setViewHolder(final ViewGroup parent) {
            return new CardHolder(parent.getContext(), parent);
        }

        class CardHolder extends CommonHolder<JSONObject> {
            private TextView title, date, num;

            public CardHolder(Context context, ViewGroup root) {
                super(context, root, R.layout.item_gift);
                title = itemView.findViewById(R.id.title);
                date = itemView.findViewById(R.id.date);
                num = itemView.findViewById(R.id.num);
            }

            @Override
            public void bindData(final JSONObject object) {
                title.setText(object.getString("description"));
                date.setText(object.getString("created_at"));
                // The count gets a leading plus, so a gift_number of 5 reads "+5".
                num.setText("+" + object.getString("gift_number"));


            }
        }
    };


    private void getData() {
        EGRequestParams eGRequestParams = new EGRequestParams();
        eGRequestParams.addBodyParameter("page", page + "");
        HttpHelper.post(GiftListActivity.this, HttpUrls.GIFT_DETAIL_LIST, eGRequestParams, new HttpHelper.Ok() {
            @Override
            public void complete(String result) {
                // Stops the pull indicator once the request has finished.
                recyclerView.endRefresh();
            }

            @Override
            public void success(String body) {

                JSONArray data = JSON.parseObject(body).getJSONObject("gift_list").getJSONArray("data");
                // An empty page leaves page unchanged, so the next load-more asks for it again;
                // after pages 1 and 2 held rows, page is 3 and stays 3 while page 3 comes back
                // empty.
                if (data.size() > 0) {
                    array.addAll(data);
                    page++;
                }
                recyclerView.setList(array);
            }
        });
    }
}
