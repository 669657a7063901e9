/*
 * Shows a full-screen bottom sheet listing three payment choices and records the user's pick in
 * pay_way. initArray builds a JSONArray of name, icon and isSelect entries from the parallel name
 * and icon arrays. That array becomes the list's data source, and the window acts as the list's
 * delegate, creating rows in getItemViewHolder and filling them in onBindData. A row tap moves the
 * single isSelect flag to that row, updates pay_way and hands the array back to the list so it
 * redraws.
 */
package com.ralrarix.android.VientianeSpace.app.Main.Popwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.milanix.android.asukaandroid.widget.recycleView.BaseViewHolder;
import com.milanix.android.asukaandroid.widget.recycleView.RecyclerView;
import com.milanix.android.asukaandroid.widget.recycleView.UITableViewDelegate;
import com.ralrarix.android.VientianeSpace.R;
import com.ralrarix.android.VientianeSpace.app.Topic.Interface.OnCallBack;
import com.ralrarix.android.VientianeSpace.utils.FullyGridLayoutManager;

/**
 * 支付方式选择弹窗
 */

public class AcceptPayPopwindow extends PopupWindow implements UITableViewDelegate {
    private OnCallBack callBack;
    private Context context;
    private View contentView;
    RecyclerView recyclerView;
    private JSONArray array;
    /**
     * Labels for the rows, in display order; must stay the same length as icon because initArray
     * indexes both with one counter.
     */
    private String[] name = {"微信支付", "支付宝支付", "我的零钱支付"};
    /**
     * Drawable ids matching name by index.
     */
    private int[] icon = {R.drawable.icon_wechat, R.drawable.icon_alipay, R.drawable.icon_money};
    /**
     * 1-based number of the chosen row: row 0 gives 1, row 2 gives 3. It starts at 1 because
     * initArray marks row 0 selected.
     */
    public int pay_way = 1;

    public AcceptPayPopwindow(Context context) {
        this.callBack = callBack;
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.pay_popwindow, null, false);
        // The view must be set before findViewById and the list setup below, which all look inside
        // contentView.
        setContentView(contentView);
        initArray();
        recyclerView = contentView.findViewById(R.id.recyclerView);
        // A one-column grid, so the options stack vertically.
        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(context, 1));
        recyclerView.setDelegate(this);
        recyclerView.setDataSource(array);

        ImageView icon_close = contentView.findViewById(R.id.close);
        icon_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        update();
        // A translucent black backdrop fills the full-screen window behind the panel.
        setBackgroundDrawable(new ColorDrawable(0x77000000));
        setAnimationStyle(R.style.ActionSheetDialogAnimation); //设置加载动画
        setFocusable(true);
        // Every touch is consumed; on finger-up, a point above the top edge of linMain (the dimmed
        // area) closes the sheet, while touches inside the panel pass to the list untouched.
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int height = contentView.findViewById(R.id.linMain).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                return true;
            }
        });
    }

    /**
     * Rebuilds array from scratch, with exactly one entry (index 0) flagged isSelect so the list
     * opens with the first option ticked.
     */
    private void initArray() {
        array = new JSONArray();
        for (int i = 0; i < name.length; i++) {
            JSONObject object = new JSONObject();
            object.put("name", name[i]);
            object.put("icon", icon[i]);
            if (i == 0) {
                object.put("isSelect", true);
            } else {
                object.put("isSelect", false);
            }
            array.add(object);
        }
    }

    /**
     * Dismisses any current showing first, then anchors the sheet to the bottom centre of the
     * anchor view's window.
     */
    public void show(View view) {
        dismiss();
        showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER, 0, 0);
    }

    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
        // The row layout is inflated without a parent, so its root layout params are not taken
        // from the list.
        View view = LayoutInflater.from(context).inflate(R.layout.item_pay, null, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindData(BaseViewHolder holder, int position) {
        AcceptPayPopwindow.ViewHolder holder1 = (AcceptPayPopwindow.ViewHolder) holder;
        JSONObject object = (JSONObject) array.get(position);
        holder1.name.setText(object.getString("name"));
        holder1.icon.setImageResource(object.getIntValue("icon"));
        if (object.getBooleanValue("isSelect")) {
            holder1.select.setVisibility(View.VISIBLE);
        } else {
            holder1.select.setVisibility(View.GONE);
        }
        holder1.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping an already selected row does nothing. Otherwise the loop clears every
                // other flag and sets this one, so only one row stays selected; tapping row 1 sets
                // pay_way to 2.
                if (!object.getBooleanValue("isSelect")) {
                    for (int i = 0; i < array.size(); i++) {
                        JSONObject object = (JSONObject) array.get(i);
                        if (i == position) {
                            object.put("isSelect", true);
                            pay_way = position + 1;
                        } else {
                            object.put("isSelect", false);
                        }
                    }
                    // Passing the same array again makes the list rebind, so the tick moves to the
                    // tapped row.
                    recyclerView.setDataSource(array);
                }

            }
        });
    }

    /**
     * Holds the icon, label and tick views of one row. Clicks are handled by the listener set in
     * onBindData, not by these overrides.
     */
    private class ViewHolder extends BaseViewHolder {
        private ImageView icon;
        private TextView name;
        private ImageView select;

        public ViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.icon);
            name = view.findViewById(R.id.name);
            select = view.findViewById(R.id.select);
        }

        @Override
        public void onClick(View view) {

        }

        @Override
        public boolean onLongClick(View view) {
            return false;
        }
    }
}
