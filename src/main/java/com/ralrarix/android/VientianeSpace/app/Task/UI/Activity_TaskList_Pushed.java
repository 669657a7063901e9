/*
 * Hosts the publisher's three task lists as tabs over a pager, using the shared fragment
 * instances. initView builds the pages through BuySaleTaskActivity.showPages, styles the tabs, and
 * selects the tab named by task_process_state. onNewIntent repeats that selection when the
 * activity is reused. A "tasksend" message makes the other resumed tabs refresh.
 */
package com.ralrarix.android.VientianeSpace.app.Task.UI;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.milanix.android.asukaandroid.MilanixActivity;
import com.milanix.android.asukaandroid.view.annotation.ContentView;
import com.milanix.android.asukaandroid.widget.TabLayout.CommonTabLayout;
import com.milanix.android.asukaandroid.widget.listViews.tkrefreshlayout.MilanixPullRecyclerView;
import com.ralrarix.android.VientianeSpace.R;
import com.ralrarix.android.VientianeSpace.app.Task.Fragment.EndTaskFragment;
import com.ralrarix.android.VientianeSpace.app.Task.Fragment.OngoingTaskFragment;
import com.ralrarix.android.VientianeSpace.app.Task.Fragment.ToPayTaskFragment;

/**
 * 我发布的任务: tabs 待支付, 进行中, 已结束 (MINE_PUBLISH_TASKV2 order 1 to 3); task_process_state picks the tab.
 */
@ContentView(R.layout.activity_task_list)
public class Activity_TaskList_Pushed extends MilanixActivity {
    private String[] mTitles = {"待支付", "进行中", "已结束"};
    /**
     * These come from each getInstance, so the same fragment objects are reused every time this
     * screen is built. Their order matches mTitles.
     */
    private Fragment[] fragments = {ToPayTaskFragment.getInstance(), OngoingTaskFragment.getInstance(), EndTaskFragment.getInstance()};
    private CommonTabLayout tabLayout;
    private ViewPager pager;

    @Override
    protected void initView() {
        getToolBar().setTitle("发布的任务");
        pager = BuySaleTaskActivity.showPages(this, mTitles, fragments);
        tabLayout = findViewById(R.id.tab_layout);
        tabLayout.setIndicatorColor(getResources().getColor(R.color.color_333));
        tabLayout.setTextSelectColor(getResources().getColor(R.color.color_333));
        tabLayout.setTextUnselectColor(getResources().getColor(R.color.black));
        tabLayout.setBackgroundColor(0xfff5f5f5);
        tabLayout.setIndicatorWidth(15);
        // Has to follow showPages and the tabLayout lookup, because it moves both views.
        getIntentInfo();
    }

    @Override
    protected void initEvent() {
    }

    @Override
    protected void oberserMsg(String type, JSONObject json) {
        if ("tasksend".equals(type)) {
            refreshOthers(fragments, pager.getCurrentItem());
        }
    }

    /**
     * "tasksend" (a task moved): the tabs in front other than the shown one reload. The shown tab reloads
     * after its own move, and behind a detail screen the tabs reload when they start again.
     */
    static void refreshOthers(Fragment[] fragments, int shown) {
        for (int i = 0; i < fragments.length; i++) {
            // Fragments that are not resumed are skipped. Each list is found by the recyclerView
            // id inside its fragment's own view.
            if (i != shown && fragments[i].isResumed()) {
                ((MilanixPullRecyclerView) fragments[i].getView().findViewById(R.id.recyclerView)).startRefresh();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the intent makes getIntentInfo read the new extras rather than those the
        // activity started with.
        setIntent(intent);
        getIntentInfo();
    }

    private void getIntentInfo() {
        // A missing extra gives 0, the 待支付 tab. Values 0 to 2 select the three tabs in order.
        int task_process_state = getIntent().getIntExtra("task_process_state", 0);
        tabLayout.setCurrentTab(task_process_state);
        pager.setCurrentItem(task_process_state);
    }
}
