/*
 * Shows a pull-to-refresh list of question and answer pairs loaded page by page from the server.
 * One JSONArray is handed to the list view once in initView and then grown in place. Refresh
 * clears it and resets the page counter, while load-more appends the next page. getData posts the
 * current page number and advances the counter only after a non-empty page arrives.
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

@ContentView(R.layout.comm_refresh_recycleview)
public class AnswerQuestionActivity extends MilanixActivity {

    @ViewInject(R.id.recyclerView)
    private MilanixPullRecyclerView recyclerView;

    /**
     * Holds every item loaded so far; the same instance is passed to the list view, so it is
     * cleared rather than replaced on refresh.
     */
    private JSONArray array;
    /**
     * Next page to request, starting at 1.
     */
    private int page=1;
    /**
     * Each row uses a CardHolder that binds the question_title and answer_content strings of one
     * JSON item.
     */
    BaseRecyclerAdapter adapter = new BaseRecyclerAdapter() {

        @Override
        public CommonHolder setViewHolder(ViewGroup parent) {
            return new CardHolder(parent.getContext(), parent);
        }

        class CardHolder extends CommonHolder<JSONObject> {
            private TextView question;
            private TextView answer;

            public CardHolder(Context c, ViewGroup p) {
                super(c, p, R.layout.item_question_answer);
                this.question = itemView.findViewById(R.id.question);
                this.answer=itemView.findViewById(R.id.answer);
            }

            public void bindData(JSONObject data) {
                question.setText(data.getString("question_title"));
                answer.setText(data.getString("answer_content"));
            }
        }
    };


    @Override
    protected void initView() {
        array=new JSONArray();
        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 1));
        recyclerView.getRecyclerView().addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        // Binding the still-empty array first lets later addAll calls show up through the same
        // list.
        recyclerView.setList(array);
        getData();
    }

    @Override
    protected void initEvent() {
        recyclerView.setCallBack(new RefreshCallBack() {
            @Override
            public void onRefresh() {
                // Resetting page and clearing the array before fetching makes the refresh reload
                // from page 1 instead of appending duplicates.
                page=1;
                array.clear();
                getData();
            }

            @Override
            public void onLoadMore() {
                getData();
            }
        });
    }

    @Override
    protected void oberserMsg(String path, JSONObject jsonObject) {

    }

    /**
     * 分页获取问答列表
     */
    private void getData() {
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("page",page+"");
        HttpHelper.post(this, HttpUrls.QUESTION_ANSWER, params, new HttpHelper.Ok() {
            @Override
            public void success(String result) {
                JSONObject jsonObject= JSON.parseObject(result);
                JSONArray list=jsonObject.getJSONObject("answer_question_list")
                        .getJSONArray("data");
                //加载更多 获取之后设置page
                if(list!=null&&list.size()>0){
                    // Advancing only on a non-empty page means an empty reply leaves page as it
                    // was, so another load-more asks for the same page again. Example: after pages
                    // 1 and 2 have arrived, page is 3.
                    page++;
                    array.addAll(list);
                    recyclerView.setList(array);
                }
            }
            @Override
            public void complete(String result) {
                // Stops the refresh or load-more indicator; this is the only place the indicator
                // is ended.
                recyclerView.endRefresh();
            }
        });
    }

}
