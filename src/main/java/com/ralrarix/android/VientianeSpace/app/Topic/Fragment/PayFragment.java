/*
 * Shows the payment page: a single-column list of three payment methods, exactly one marked as
 * selected, plus a pay button. Tapping a row moves the selection there and rebinds the list.
 * Pressing pay sends a message, typed by the has_select_pay_way argument, that carries the 1-based
 * index of the selected row. A "pay_order_success" message fills in the gift name and the amount
 * on the button, and cancel or a release above the panel sends "close".
 */
package com.ralrarix.android.VientianeSpace.app.Topic.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.milanix.android.asukaandroid.MilanixFragment;
import com.milanix.android.asukaandroid.view.annotation.ContentView;
import com.milanix.android.asukaandroid.view.annotation.Event;
import com.milanix.android.asukaandroid.view.annotation.ViewInject;
import com.milanix.android.asukaandroid.widget.recycleView.BaseViewHolder;
import com.milanix.android.asukaandroid.widget.recycleView.RecyclerView;
import com.milanix.android.asukaandroid.widget.recycleView.UITableViewDelegate;
import com.ralrarix.android.VientianeSpace.R;
import com.ralrarix.android.VientianeSpace.utils.FullyGridLayoutManager;

/**
 * 支付
 */
@ContentView(R.layout.fragment_pay)
public class PayFragment extends MilanixFragment implements UITableViewDelegate {

    @ViewInject(R.id.linMain)
    private View linMain;

    @ViewInject(R.id.contentView)
    private View contentView;

    @ViewInject(R.id.name)
    private TextView title;

    @ViewInject(R.id.recyclerView)
    RecyclerView recyclerView;

    @ViewInject(R.id.pay)
    private Button pay;
    private Context context;

    private String has_select_pay_way;

    @Override
    protected void initView(View view) {
        Bundle bundle = getArguments();
        // Without arguments, the list is never built and array stays null.
        if (bundle == null) {
            return;
        }
        has_select_pay_way = bundle.getString("has_select_pay_way");

        initArray();
        // A grid with span count 1 lays the rows out as a single column; this fragment is the
        // delegate that creates and binds each row.
        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(getActivity(), 1));
        recyclerView.setDelegate(this);
        recyclerView.setDataSource(array);

    }

    @Override
    protected void initEvent() {
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int top = linMain.getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < top) {
                        sendObseverMsg("close", new JSONObject());
                    }
                }
                return true;
            }
        });
    }

    @Event(value = R.id.cancel)
    private void onClose(View view) {
        sendObseverMsg("close", new JSONObject());
    }

    @Event(value = R.id.pay)
    private void onPay(View view) {

        // Sends only the first selected row. pay_way is the row index plus one, so the first row
        // gives 1 and the third gives 3; if no row is selected, nothing is sent.
        for (int x = 0; x < array.size(); x++) {
            JSONObject o = (JSONObject) array.get(x);
            boolean isSelect = o.getBooleanValue("isSelect");
            if (isSelect) {
                JSONObject object = new JSONObject();
                object.put("pay_way", x + 1);
                sendObseverMsg(has_select_pay_way, object);
                return;
            }
        }
    }


    @Override
    protected void oberserMsg(String message, JSONObject object) {
        // Checks the "type" field inside the payload, not the message argument; with a pay_amount
        // of "9.9", the button reads 确认支付￥9.9元.
        if ("pay_order_success".equals(object.getString("type"))) {
            title.setText(object.getString("gift_name"));
            pay.setText("确认支付￥" + object.getString("pay_amount") + "元");
        }
    }


    private JSONArray array;

    /**
     * Parallel arrays: row i gets name[i] and icon[i]. initArray loops over name.length, so icon
     * must be at least as long as name.
     */
    private String name[] = {"微信支付", "支付宝支付", "我的零钱支付"};
    private int icon[] = {R.drawable.icon_wechat, R.drawable.icon_alipay, R.drawable.icon_money};

    /**
     * Each row is a JSON object with a name, an icon resource id and isSelect; only row 0 starts
     * selected, which makes it the default method.
     */
    private void initArray() {
        array = new JSONArray();
        for (int i = 0; i < name.length; i++) {
            JSONObject item = new JSONObject();
            item.put("name", name[i]);
            item.put("icon", icon[i]);
            if (i == 0) {
                item.put("isSelect", true);
            } else {
                item.put("isSelect", false);
            }
            array.add(item);
        }
    }

    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_pay, null, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindData(BaseViewHolder holder, final int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        final JSONObject object = (JSONObject) array.get(position);
        viewHolder.name.setText(object.getString("name"));
        viewHolder.icon.setImageResource(object.getIntValue("icon"));
        boolean isSelect = object.getBooleanValue("isSelect");
        // The check marker is shown only on the selected row and is removed from layout on the
        // others.
        if (isSelect) {
            viewHolder.select.setVisibility(View.VISIBLE);
        } else {
            viewHolder.select.setVisibility(View.GONE);
        }
        // The listener captures this row's object and position. Tapping an unselected row sets
        // isSelect to true there and false on all the others, then resets the data source to
        // redraw. If row 0 is selected and row 2 is tapped, the flags become false, false, true;
        // tapping the row that is already selected does nothing.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!object.getBooleanValue("isSelect")) {
                    for (int i = 0; i < array.size(); i++) {
                        JSONObject o = (JSONObject) array.get(i);
                        if (i == position) {
                            o.put("isSelect", true);
                        } else {
                            o.put("isSelect", false);
                        }
                    }
                    recyclerView.setDataSource(array);
                }
            }
        });
    }

    /**
     * Holds the row's icon, name and marker views. Its own click handlers do nothing, because row
     * taps are handled by the listener set in onBindData.
     */
    private class ViewHolder extends BaseViewHolder {
        private ImageView icon;
        private TextView name;
        private ImageView select;

        public ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            name = itemView.findViewById(R.id.name);
            select = itemView.findViewById(R.id.select);
        }

        @Override
        public boolean onLongClick(View v) {
            return false;
        }

        @Override
        public void onClick(View v) {

        }
    }
}
