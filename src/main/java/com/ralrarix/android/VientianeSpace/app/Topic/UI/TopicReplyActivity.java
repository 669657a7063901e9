/*
 * Shows a paged, pull-to-refresh list of replies for one item whose id comes from the launching
 * intent's extras. initView reads the id, sets up the single-column layout, divider and adapter,
 * binds the shared array and requests the first page. getData posts the id and current page,
 * appends any returned rows to that same array and advances page only when rows came back. Refresh
 * empties the array and resets page to 1 before fetching, while load-more just fetches the next
 * page. The refresh indicator is ended from the request's complete callback.
 */
package com.ralrarix.android.VientianeSpace.app.Topic.UI;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import com.ralrarix.android.VientianeSpace.utils.ImageUtil;
import com.ralrarix.android.VientianeSpace.views.Emoji.EmojiconTextView;

@ContentView(R.layout.comm_refresh_recycleview)
public class TopicReplyActivity extends MilanixActivity {

    @ViewInject(R.id.recyclerView)
    private MilanixPullRecyclerView recyclerView;
    /**
     * The one list the pull view renders: getData appends to it and onRefresh clears it, so every
     * setList call passes this same instance.
     */
    private JSONArray array;
    /**
     * Next page to request. It starts at 1, goes up after each non-empty page and is reset to 1 on
     * refresh. Example: after pages 1 and 2 returned rows it is 3, so load-more asks for 3, and an
     * empty page 3 leaves it at 3.
     */
    private int page = 1;
    private String id;

    /**
     * Creates one CardHolder per row; the items it binds are the JSONObjects held in array.
     */
    public BaseRecyclerAdapter adapter = new BaseRecyclerAdapter(){
        @Override
        public CommonHolder setViewHolder(ViewGroup parent) {
            return new CardHolder(parent.getContext(), parent);
        }

        class CardHolder extends CommonHolder<JSONObject> {
            private ImageView head = itemView.findViewById(R.id.head);
            private TextView name = itemView.findViewById(R.id.name);
            private EmojiconTextView content = itemView.findViewById(R.id.content);

            public CardHolder(Context context, ViewGroup parent) {
                super(context, parent, R.layout.item_topic_reply);
            }

            /**
             * Fills one row from a reply object: the avatar URL goes to head, the nickname to
             * name, and the content to the emoji-capable text view.
             */
            @Override
            public void bindData(JSONObject o) {
                ImageUtil.ShowHeader(head, o.getString("avatar"));
                name.setText(o.getString("nickname"));
                // Content is set inside try, so an exception while rendering it is printed and the
                // row still shows the avatar and name.
                try {
                    content.setText(o.getString("content"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    protected void initEvent() {
        recyclerView.setCallBack(new RefreshCallBack() {
            @Override
            public void onRefresh() {
                // Clearing and resetting page before getData makes the refill start from page 1
                // instead of appending to the old rows. page must be reset first because getData
                // reads it when it builds the request.
                array.clear();
                recyclerView.setList(array);
                page = 1;
                getData();
            }

            @Override
            public void onLoadMore() {
                getData();
            }
        });
    }

    @Override
    protected void initView() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            id = bundle.getString("id");
        }
        array = new JSONArray();
        // A grid with a span count of 1 lays rows out as a single vertical column.
        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 1));
        recyclerView.getRecyclerView().addItemDecoration(
                new DividerItemDecoration(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        recyclerView.setList(array);
        // The first load comes after array is created, because the success callback appends to it.
        getData();
    }

    private void getData() {
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("tease_id", id);
        params.addBodyParameter("page", page + "");
        // The body sends tease_id and page, and the reply is read as an object whose comment_list
        // holds a data array.
        HttpHelper.post(this, HttpUrls.GET_TEASE_COMMENT, params, new HttpHelper.Ok() {
            @Override
            public void success(String val_str) {
                JSONObject val = JSON.parseObject(val_str).getJSONObject("comment_list");
                JSONArray result = val.getJSONArray("data");
                // A null or empty data array leaves both array and page unchanged, so load-more at
                // the end of the list keeps asking for the same page.
                if (null != result && result.size() > 0) {
                    array.addAll(result);
                    page++;
                    recyclerView.setList(array);
                }
            }

            @Override
            public void complete(String val_str) {
                // Runs from complete rather than success, so the refresh or load-more indicator is
                // ended here.
                recyclerView.endRefresh();
            }
        });
    }

    @Override
    protected void oberserMsg(String msgStr, JSONObject msgObject) {

    }
}
