/*
 * Shows a full-screen popup that lists a task's progress steps as a vertical timeline. Each row
 * gets its text, time and a state icon chosen by the step's code. Items of either of two
 * task-course bean types are accepted. When the list is null or empty only a no-data message
 * shows. setData can build the list later, once data arrives.
 */
package com.ralrarix.android.VientianeSpace.app.Task.popwindow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralrarix.android.VientianeSpace.Entity.SocialTaskDetailJavaBean;
import com.ralrarix.android.VientianeSpace.Entity.TaskDetailJavaBean;
import com.ralrarix.android.VientianeSpace.R;
import com.ralrarix.android.VientianeSpace.app.Topic.Interface.OnCallBack;

import java.util.List;

public class TaskProcessPopwindow<T> extends PopupWindow {
    
    private View contentView;
    private Context context;
    private OnCallBack callBack;
    private TaskProcessAdapter mTaskProcessAdapter;
    /**
     * Shared with the adapter: convert uses data.size() to find the last row, and setData replaces
     * this reference.
     */
    List<T> data;

    @SuppressLint("InflateParams")
    public TaskProcessPopwindow(Context context, List<T> data, OnCallBack callBack) {
        this.callBack = callBack;
        this.context = context;
        this.data = data;
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = layoutInflater.inflate(R.layout.popwindow_task_process, null, false);
        setContentView(contentView);
        initRecyclerView();
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        update();
        
        ColorDrawable dw = new ColorDrawable(0x77000000);
        setBackgroundDrawable(dw);
        setAnimationStyle(R.style.ActionSheetDialogAnimation);
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    RecyclerView recyclerView;
    private TextView tv_no_data;

    private void initRecyclerView() {
        recyclerView = contentView.findViewById(R.id.recyclerview);
        tv_no_data = contentView.findViewById(R.id.tv_no_data);
        // The early return leaves the recycler without a layout manager or adapter.
        // mTaskProcessAdapter stays null, so a later setData call runs this method again.
        if(data == null || data.size() == 0){
            tv_no_data.setVisibility(View.VISIBLE);
            return;
        }
        tv_no_data.setVisibility(View.GONE);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(manager);
        // The adapter is given the same list object held in data.
        mTaskProcessAdapter = new TaskProcessAdapter(data);
        recyclerView.setAdapter(mTaskProcessAdapter);
    }

    /**
     * dismiss() first, so calling show while the popup is open re-opens it centered.
     */
    public void show(View view) {
        dismiss();
        showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    /**
     * Creates the list on the first non-empty data, hiding the empty message.
     */
    public void setData(List<T> data) {
        this.data = data;
        if (mTaskProcessAdapter == null) {
            initRecyclerView();
        }
        // the adapter stays unset while there is no data
        if (mTaskProcessAdapter != null) {
            mTaskProcessAdapter.setNewData(data);
        }
    }

    /**
     * An inner, non-static class, so convert can read the outer data list and context.
     */
    class TaskProcessAdapter extends BaseQuickAdapter<T, BaseViewHolder> {

        public TaskProcessAdapter(@Nullable List<T> data) {
            super(R.layout.item_process, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, T item) {
            View viewLineTop = helper.getView(R.id.view_line_top);
            View viewLineBottom = helper.getView(R.id.view_line_bottom);
            // The first step hides its top connector and the last hides its bottom one; other
            // rows show both, also when a recycled first or last row is reused.
            viewLineTop.setVisibility(helper.getAdapterPosition() == 0 ? View.GONE : View.VISIBLE);
            // With a single item both connectors are hidden, since position 0 is also data.size()
            // - 1.
            viewLineBottom.setVisibility(helper.getAdapterPosition() == data.size() - 1 ? View.GONE : View.VISIBLE);
            ImageView iv_state = helper.getView(R.id.iv_state);
            // An item of any other type gets only its connector lines set, with no text or icon
            // bound.
            if (item instanceof TaskDetailJavaBean.ResponseParamBean.TaskDetailBean.TaskCourseBean) {
                TaskDetailJavaBean.ResponseParamBean.TaskDetailBean.TaskCourseBean bean = (TaskDetailJavaBean.ResponseParamBean.TaskDetailBean.TaskCourseBean) item;
                inflateLayout(helper, iv_state, bean.text, bean.time, bean.code);
            } else if (item instanceof SocialTaskDetailJavaBean.ResponseParamBean.TaskDetailBean.TaskCourseBean) {
                SocialTaskDetailJavaBean.ResponseParamBean.TaskDetailBean.TaskCourseBean bean = (SocialTaskDetailJavaBean.ResponseParamBean.TaskDetailBean.TaskCourseBean) item;
                inflateLayout(helper, iv_state, bean.text, bean.time, bean.code);
            }

        }
    }

    /**
     * The icon is found by resource name, so code "2" resolves to drawable ic_task_state_2.
     * getIdentifier returns 0 when no drawable has that name.
     */
    private void inflateLayout(BaseViewHolder helper, ImageView iv_state, String text, String time, String code) {
        helper.setText(R.id.tv_sate, text);
        helper.setText(R.id.tv_time, time);
        iv_state.setImageResource(context.getResources().getIdentifier("ic_task_state_" + code, "drawable", context.getPackageName()));
    }

}
