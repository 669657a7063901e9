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
import com.ralrarix.android.VientianeSpace.app.Task.UI.Activity_TaskDetail_ToPay;
import com.ralrarix.android.VientianeSpace.http.HttpHelper;
import com.ralrarix.android.VientianeSpace.http.HttpUrls;
import com.ralrarix.android.VientianeSpace.utils.FullyGridLayoutManager;
import com.ralrarix.android.VientianeSpace.utils.RiceTextUtil;

/**
 * 我发布的待支付任务 (MINE_PUBLISH_TASKV2 order 1): a row or its 去支付 opens the payment screen, which
 * also cancels the payment.
 */
@ContentView(R.layout.comm_refresh_recycleview)
public class ToPayTaskFragment extends MilanixFragment {
    private static ToPayTaskFragment instance;
    @ViewInject(R.id.recyclerView)
    private MilanixPullRecyclerView recyclerView;
    private JSONArray array;
    private int page = 1;

    public static ToPayTaskFragment getInstance() {
        if (instance == null) {
            instance = new ToPayTaskFragment();
        }
        return instance;
    }

    @Override
    protected void initView(View root) {
        array = new JSONArray();
        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(getActivity(), 1));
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
        page = 1;
        getData();
    }

    private void getData() {
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("order", "1");
        params.addBodyParameter("page", page + "");
        HttpHelper.post((MilanixActivity) getActivity(), HttpUrls.MINE_PUBLISH_TASKV2, params, new HttpHelper.Ok() {
            @Override
            public void success(String json) {
                JSONArray tasks = JSONObject.parseObject(json).getJSONObject("tasks").getJSONArray("data");
                if (page == 1) {
                    array.clear();
                }
                array.addAll(tasks);
                page++;
                recyclerView.setList(array);
            }

            @Override
            public void complete(String json) {
                recyclerView.endRefresh();
            }
        });
    }

    private BaseRecyclerAdapter adapter = new BaseRecyclerAdapter<JSONObject>() {
        @Override
        public CommonHolder<JSONObject> setViewHolder(ViewGroup parent) {
            return new CardHolder(parent.getContext(), parent);
        }

        class CardHolder extends CommonHolder<JSONObject> {
            private final TextView tv_label = itemView.findViewById(R.id.tv_label);
            private final TextView tv_detail = itemView.findViewById(R.id.tv_detail);
            private final TextView tv_money = itemView.findViewById(R.id.tv_money);

            CardHolder(Context context, ViewGroup parent) {
                super(context, parent, R.layout.item_task_topay_pulled);
                itemView.findViewById(R.id.tv_cancle).setVisibility(View.GONE);
            }

            @Override
            public void bindData(final JSONObject data) {
                String label = OngoingTaskFragment.label(tv_label, data.getIntValue("task_type_code"));
                tv_detail.setText(RiceTextUtil.getSpannableString(getContext(), label, data.getString("task_content"), 20));
                tv_money.setText("¥" + data.getString("task_bounty"));
                View.OnClickListener pay = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), Activity_TaskDetail_ToPay.class);
                        intent.putExtra("task_id", data.getString("id"));
                        intent.putExtra("task_pay_tip", data.getString("time_text"));
                        intent.putExtra("is_show_bottom", true);
                        startActivity(intent);
                    }
                };
                itemView.setOnClickListener(pay);
                itemView.findViewById(R.id.tv_pay).setOnClickListener(pay);
            }
        }
    };
}
