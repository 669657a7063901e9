/*
 * Shows the same paged list as its parent but requests order "1", and draws each task as a payment
 * row with label, content and bounty. A tap on the row or on its pay button opens the payment
 * detail screen with three extras: the task id, the time text as the pay tip, and is_show_bottom
 * set to true. Paging, refreshing and the type badge all come from the parent.
 */
package com.ralrarix.android.VientianeSpace.app.Task.Fragment;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.milanix.android.asukaandroid.view.annotation.ContentView;
import com.milanix.android.asukaandroid.widget.listViews.CommonHolder;
import com.ralrarix.android.VientianeSpace.R;
import com.ralrarix.android.VientianeSpace.app.Task.UI.Activity_TaskDetail_ToPay;
import com.ralrarix.android.VientianeSpace.utils.RiceTextUtil;

/**
 * 我发布的待支付任务 (MINE_PUBLISH_TASKV2 order 1): a row or its 去支付 opens the payment screen, which
 * also cancels the payment.
 */
@ContentView(R.layout.comm_refresh_recycleview)
public class ToPayTaskFragment extends OngoingTaskFragment {
    /**
     * Hides the parent's field, so this class keeps its own single instance, separate from the
     * ongoing list's.
     */
    private static ToPayTaskFragment instance;

    public static ToPayTaskFragment getInstance() {
        if (instance == null) {
            instance = new ToPayTaskFragment();
        }
        return instance;
    }

    @Override
    protected String order() {
        return "1";
    }

    @Override
    protected CommonHolder<JSONObject> holder(ViewGroup parent) {
        return new PayHolder(parent.getContext(), parent);
    }

    private class PayHolder extends CommonHolder<JSONObject> {
        private final TextView tv_label = itemView.findViewById(R.id.tv_label);
        private final TextView tv_detail = itemView.findViewById(R.id.tv_detail);
        private final TextView tv_money = itemView.findViewById(R.id.tv_money);

        PayHolder(Context context, ViewGroup parent) {
            super(context, parent, R.layout.item_task_topay_pulled);
            // The cancel button in this layout is hidden.
            itemView.findViewById(R.id.tv_cancle).setVisibility(View.GONE);
        }

        @Override
        public void bindData(final JSONObject data) {
            String label = label(tv_label, data.getIntValue("task_type_code"));
            tv_detail.setText(RiceTextUtil.getSpannableString(getContext(), label, data.getString("task_content"), 20));
            // The bounty string is shown as the server sends it, prefixed with "¥".
            tv_money.setText("¥" + data.getString("task_bounty"));
            // A single listener serves both the row and the pay button, so both open the same
            // screen with the same extras.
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
}
