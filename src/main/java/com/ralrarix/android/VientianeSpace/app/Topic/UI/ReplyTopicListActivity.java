/*
 * Lists the signed-in user's replies in a pull-to-refresh, load-more view. All rows live in one
 * JSONArray that is given to the view, and page holds the next page to request. getData posts that
 * page, appends the rows it gets and advances page only when rows came back; its complete callback
 * ends the refresh state. A pull to refresh clears the array and resets page to 1 before fetching.
 */
package com.ralrarix.android.VientianeSpace.app.Topic.UI;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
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
import com.ralrarix.android.VientianeSpace.utils.FullyGridLayoutManager;
import com.ralrarix.android.VientianeSpace.utils.ImageUtil;
import com.ralrarix.android.VientianeSpace.views.Emoji.EmojiconTextView;

/**
 * 我的评论: my replies, newest first, each with the topic it answers; a tap opens that topic.
 */
@ContentView(R.layout.comm_refresh_recycleview)
public class ReplyTopicListActivity extends MilanixActivity {

    @ViewInject(R.id.recyclerView)
    private MilanixPullRecyclerView recyclerView;
    /**
     * The one row store for the view; refresh clears it and each fetch appends to it.
     */
    private final JSONArray array = new JSONArray();
    /**
     * The next page to request, starting at 1.
     */
    private int page = 1;

    public BaseRecyclerAdapter adapter = new BaseRecyclerAdapter() {
        @Override
        public CommonHolder setViewHolder(ViewGroup parent) {
            return new CardHolder(parent.getContext(), parent);
        }
    };

    /**
     * Binds one reply: the avatar comes from the reply row, and the title pairs the topic author's
     * nickname with the topic text.
     */
    class CardHolder extends CommonHolder<JSONObject> {
        private ImageView head = itemView.findViewById(R.id.head);
        private TextView name = itemView.findViewById(R.id.name);
        private EmojiconTextView content = itemView.findViewById(R.id.content);

        CardHolder(Context context, ViewGroup parent) {
            super(context, parent, R.layout.item_topic_reply);
        }

        @Override
        public void bindData(final JSONObject o) {
            // The topic being answered is nested under "tease" in each reply row.
            JSONObject tease = o.getJSONObject("tease");
            ImageUtil.ShowHeader(head, o.getString("avatar"));
            name.setText(tease.getString("nickname") + "：" + tease.getString("tease_text"));
            content.setText(o.getString("content"));
            // A tap opens the answered topic, passing tease_id as the detail screen's id.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("id", o.getString("tease_id"));
                    startActivity(TopicDetailActivity.class, "吐槽详情", bundle);
                }
            });
        }
    }

    @Override
    protected void initView() {
        // One column, i.e. a plain list.
        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 1));
        recyclerView.setAdapter(adapter);
        recyclerView.setList(array);
        // Loads page 1 as soon as the screen is built.
        getData();
    }

    @Override
    protected void initEvent() {
        recyclerView.setCallBack(new RefreshCallBack() {
            @Override
            public void onRefresh() {
                // Clearing and resetting before fetching keeps page 1 rows from being appended
                // twice.
                array.clear();
                page = 1;
                getData();
            }

            @Override
            public void onLoadMore() {
                // Asks for the current value of page, which the last successful fetch already
                // moved past the rows on screen.
                getData();
            }
        });
    }

    private void getData() {
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("page", page + "");
        HttpHelper.post(this, HttpUrls.MY_REPLY_TOPIC, params, new HttpHelper.Ok() {
            @Override
            public void success(String response) {
                // Rows are read from comment_list.data in the response.
                JSONArray rows = JSON.parseObject(response).getJSONObject("comment_list").getJSONArray("data");
                // page advances only when rows came back: after pages 1 and 2 return rows, page is
                // 3, and an empty page 3 leaves it at 3, so the next load-more asks for page 3
                // again.
                if (rows != null && rows.size() > 0) {
                    array.addAll(rows);
                    page++;
                }
                // Rebinds the array, with an empty-state image and text for when it has no rows.
                recyclerView.setList(array, R.mipmap.ic_empty, "还没有评论过吐槽");
            }

            @Override
            public void complete(String error) {
                // Ends the pull or load-more spinner.
                recyclerView.endRefresh();
            }
        });
    }

    @Override
    protected void oberserMsg(String type, JSONObject json) {
    }
}
