package com.ralrarix.android.VientianeSpace.app.Wallet.UI;

import com.alibaba.fastjson.JSONObject;
import com.milanix.android.asukaandroid.MilanixActivity;

public class WalletActivity extends MilanixActivity {
    @Override
    protected void initView() {
    }

    @Override
    protected void initEvent() {
    }

    @Override
    protected void oberserMsg(String type, JSONObject json) {
    }
}
