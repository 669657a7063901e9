/*
 * Lists the user's addresses and acts on them. load fetches the list and replaces the adapter's
 * data; it runs in onResume and after any default or delete request through reload. Child clicks
 * set the default, open the edit form with the item as JSON, or delete after a confirm dialog.
 * Tapping a row posts the chosen address on RxBus and closes the screen.
 */
package com.ralrarix.android.VientianeSpace.app.address;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.milanix.android.asukaandroid.MilanixActivity;
import com.milanix.android.asukaandroid.http.EGRequestParams;
import com.milanix.android.asukaandroid.rxbus.RxBus;
import com.milanix.android.asukaandroid.view.annotation.ContentView;
import com.milanix.android.asukaandroid.view.annotation.Event;
import com.milanix.android.asukaandroid.view.annotation.ViewInject;
import com.ralrarix.android.VientianeSpace.Entity.AddressSelectBusBean;
import com.ralrarix.android.VientianeSpace.Entity.AddressesBean;
import com.ralrarix.android.VientianeSpace.R;
import com.ralrarix.android.VientianeSpace.app.adapter.AddressAdapter;
import com.ralrarix.android.VientianeSpace.http.HttpHelper;
import com.ralrarix.android.VientianeSpace.http.HttpUrls;

/**
 * 我的收货地址: the list (ADDRESS), default (DEFAULT_ADDRESS), delete (ADDRESS by DELETE), add and edit
 * (AddressEditActivity). A tapped address goes to the screen that opened the list as AddressSelectBusBean.
 */
@ContentView(R.layout.activity_address_list)
public class AddressListActivity extends MilanixActivity {
    @ViewInject(R.id.rv_address)
    private RecyclerView rv_address;
    private AddressAdapter adapter;

    @Override
    protected void initView() {
        // Starts with no data. load fills it, and the empty view shows until then or when the list
        // is empty.
        adapter = new AddressAdapter(null);
        rv_address.setLayoutManager(new LinearLayoutManager(this));
        rv_address.setAdapter(adapter);
        TextView empty = new TextView(this);
        empty.setText("暂无收货地址");
        adapter.setEmptyView(empty);
    }

    @Override
    protected void initEvent() {
        // address_name joins city, address and address_detail with no separator.
        adapter.setOnItemClickListener((a, view, position) -> {
            AddressesBean.ResponseParamBean.AddressListBean item = adapter.getItem(position);
            AddressSelectBusBean bean = new AddressSelectBusBean();
            bean.address_id = item.id;
            bean.address_name = item.city + item.address + item.address_detail;
            bean.consignee = item.consignee;
            bean.mobile = item.mobile;
            RxBus.getDefault().post(bean);
            finish();
        });
        // One id parameter serves both the default and the delete requests.
        adapter.setOnItemChildClickListener((a, view, position) -> {
            final AddressesBean.ResponseParamBean.AddressListBean item = adapter.getItem(position);
            final EGRequestParams params = new EGRequestParams();
            params.addBodyParameter("id", item.id);
            switch (view.getId()) {
                // Sets this address as the default, then reloads the list to show the new state.
                case R.id.iv_state:
                    HttpHelper.post(this, HttpUrls.DEFAULT_ADDRESS, params, reload);
                    break;
                // Passes the item as JSON, which AddressEditActivity parses back.
                case R.id.iv_edit:
                    Bundle bundle = new Bundle();
                    bundle.putString("address", JSON.toJSONString(item));
                    startActivity(AddressEditActivity.class, "编辑收货地址", bundle);
                    break;
                case R.id.iv_del:
                    // The delete request is sent only when the user confirms. It uses HTTP DELETE
                    // on the same ADDRESS URL that load posts to.
                    new AlertDialog.Builder(this).setMessage("确定删除该地址？").setNegativeButton("取消", null)
                            .setPositiveButton("删除", (d, w) -> HttpHelper.delete(this, HttpUrls.ADDRESS, params, reload)).show();
                    break;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading on every resume means returning from the edit form shows any change.
        load();
    }

    @Override
    protected void oberserMsg(String type, JSONObject json) {
    }

    @Event(R.id.add_address)
    private void onAdd(View v) {
        startActivity(AddressEditActivity.class, "新增收货地址");
    }

    /**
     * Reloads the list after a default or delete request succeeds.
     */
    private final HttpHelper.Ok reload = new HttpHelper.Ok() {
        @Override
        public void success(String response) {
            load();
        }

        @Override
        public void complete(String response) {
        }
    };

    private void load() {
        // Sends no parameters. The body is parsed as ResponseParamBean, and its address_list
        // replaces the adapter's data.
        HttpHelper.post(this, HttpUrls.ADDRESS, new EGRequestParams(), new HttpHelper.Ok() {
            @Override
            public void success(String body) {
                adapter.setNewData(JSON.parseObject(body, AddressesBean.ResponseParamBean.class).address_list);
            }

            @Override
            public void complete(String body) {
            }
        });
    }
}
