/*
 * Fills the form from an address passed in as JSON, or leaves it empty for a new one. On save it
 * checks the required fields in order, builds one request from parallel name and field arrays, and
 * posts it to ADDRESS. The screen closes only when the request succeeds.
 */
package com.ralrarix.android.VientianeSpace.app.address;

import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.milanix.android.asukaandroid.MilanixActivity;
import com.milanix.android.asukaandroid.http.EGRequestParams;
import com.milanix.android.asukaandroid.view.annotation.ContentView;
import com.milanix.android.asukaandroid.view.annotation.Event;
import com.milanix.android.asukaandroid.view.annotation.ViewInject;
import com.ralrarix.android.VientianeSpace.Entity.AddressesBean;
import com.ralrarix.android.VientianeSpace.R;
import com.ralrarix.android.VientianeSpace.http.HttpHelper;
import com.ralrarix.android.VientianeSpace.http.HttpUrls;

/** Adds an address, or edits the one passed as the JSON extra "address", posting its fields to ADDRESS. */
@ContentView(R.layout.activity_address_edit)
public class AddressEditActivity extends MilanixActivity {
    @ViewInject(R.id.et_consignee)
    private EditText et_consignee;
    @ViewInject(R.id.et_mobile)
    private EditText et_mobile;
    @ViewInject(R.id.et_city)
    private EditText et_city;
    @ViewInject(R.id.et_address)
    private EditText et_address;
    @ViewInject(R.id.et_address_detail)
    private EditText et_address_detail;
    @ViewInject(R.id.cb_default)
    private CheckBox cb_default;
    /**
     * Null when adding. In edit mode it holds the parsed address, whose id is sent on save.
     */
    private AddressesBean.ResponseParamBean.AddressListBean address;

    @Override
    protected void initView() {
        // AddressListActivity puts the item here as a JSON string when editing.
        String json = getIntent().getStringExtra("address");
        if (json != null) {
            address = JSON.parseObject(json, AddressesBean.ResponseParamBean.AddressListBean.class);
            et_consignee.setText(address.consignee);
            et_mobile.setText(address.mobile);
            et_city.setText(address.city);
            et_address.setText(address.address);
            et_address_detail.setText(address.address_detail);
            // is_default of 1 checks the box, and any other value leaves it unchecked.
            cb_default.setChecked(address.is_default == 1);
        }
    }

    @Override
    protected void initEvent() {
    }

    @Override
    protected void oberserMsg(String type, JSONObject json) {
    }

    @Event(R.id.save)
    private void onSave(View v) {
        EGRequestParams params = new EGRequestParams();
        // names[i] is the request key for fields[i], so both arrays must keep the same order.
        String[] names = {"consignee", "mobile", "city", "address", "address_detail"};
        EditText[] fields = {et_consignee, et_mobile, et_city, et_address, et_address_detail};
        for (int i = 0; i < fields.length; i++) {
            String value = fields[i].getText().toString().trim();
            // Every field except address_detail is required. The first empty one shows its hint as
            // the warning, and nothing is sent. For example, an empty mobile field stops the save
            // with et_mobile's hint.
            if (TextUtils.isEmpty(value) && fields[i] != et_address_detail) {
                showWarning(fields[i].getHint().toString());
                return;
            }
            params.addBodyParameter(names[i], value);
        }
        // The check box is sent as "1" or "0".
        params.addBodyParameter("is_default", cb_default.isChecked() ? "1" : "0");
        // In add mode no id is sent.
        if (address != null) {
            params.addBodyParameter("id", address.id);
        }
        HttpHelper.post(this, HttpUrls.ADDRESS, params, new HttpHelper.Ok() {
            @Override
            public void success(String response) {
                // Closes the screen after the server accepts the save. The list screen reloads in
                // onResume.
                finish();
            }

            @Override
            public void complete(String response) {
            }
        });
    }
}
