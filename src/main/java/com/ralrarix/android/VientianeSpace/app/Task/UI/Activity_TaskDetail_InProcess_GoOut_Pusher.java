package com.ralrarix.android.VientianeSpace.app.Task.UI;

import com.alibaba.fastjson.JSONObject;
import com.milanix.android.asukaandroid.MilanixActivity;

public class Activity_TaskDetail_InProcess_GoOut_Pusher extends MilanixActivity {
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
