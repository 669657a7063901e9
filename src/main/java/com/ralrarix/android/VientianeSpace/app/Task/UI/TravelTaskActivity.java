package com.ralrarix.android.VientianeSpace.app.Task.UI;

import android.support.v4.app.Fragment;

import com.alibaba.fastjson.JSONObject;
import com.milanix.android.asukaandroid.MilanixActivity;
import com.milanix.android.asukaandroid.view.annotation.ContentView;
import com.ralrarix.android.VientianeSpace.R;
import com.ralrarix.android.VientianeSpace.app.Task.Fragment.FindCarFragment;
import com.ralrarix.android.VientianeSpace.app.Task.Fragment.GoFragment;

/**
 * 出行 (publish menu choice 3): the travel form (出行, type 20) and the find-car form (找车, type 21),
 * each with its own commit.
 */
@ContentView(R.layout.activity_task_list)
public class TravelTaskActivity extends MilanixActivity {
    @Override
    protected void initView() {
        // Uses the same tab and pager wiring as BuySaleTaskActivity. The find-car page is a new
        // instance each time, while GoFragment comes from getInstance.
        BuySaleTaskActivity.showPages(this, new String[]{"出行", "找车"}, new Fragment[]{GoFragment.getInstance(), new FindCarFragment()});
    }

    @Override
    protected void initEvent() {
    }

    @Override
    protected void oberserMsg(String type, JSONObject json) {
    }
}
