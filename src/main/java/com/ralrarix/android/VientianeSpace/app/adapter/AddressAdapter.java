/*
 * Binds each address entry to an item_address row in a BaseQuickAdapter list, filling the
 * consignee name, phone, full address and a default-state icon. The three icon views are
 * registered as child clicks, so taps on them go to the adapter's child click listener, which is
 * set up by the host screen.
 */
package com.ralrarix.android.VientianeSpace.app.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralrarix.android.VientianeSpace.Entity.AddressesBean;
import com.ralrarix.android.VientianeSpace.R;

import java.util.List;

/**
 * 地址Adapter
 */

public class AddressAdapter extends BaseQuickAdapter<AddressesBean.ResponseParamBean.AddressListBean, BaseViewHolder> {
    public AddressAdapter(@Nullable List<AddressesBean.ResponseParamBean.AddressListBean> data) {
        super(R.layout.item_address, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, AddressesBean.ResponseParamBean.AddressListBean item) {
        helper.setText(R.id.tv_username, item.consignee);
        helper.setText(R.id.tv_phone, item.mobile);
        // Address and detail are joined with no separator, so "A" and "B" show as "AB". A null
        // part shows as the text "null" through string concatenation.
        helper.setText(R.id.tv_address, item.address + item.address_detail);
        // Only is_default equal to 1 shows the checked icon. Any other value shows the unchecked
        // one.
        helper.setImageResource(R.id.iv_state,
                item.is_default == 1 ? R.mipmap.ic_state_checked : R.mipmap.ic_state_unchecked);
        helper.addOnClickListener(R.id.iv_state);
        helper.addOnClickListener(R.id.iv_edit);
        helper.addOnClickListener(R.id.iv_del);
    }
}
