/*
 * Shows the tasks the user has accepted in three tabs: to pay, ongoing and ended. A
 * CommonTabLayout and a ViewPager are kept in step through listeners in both directions. The
 * starting tab comes from the "task_process_state" intent extra, and onNewIntent applies it again
 * when the activity is reused. A "tasksend" message hands the fragments and the current page to
 * Activity_TaskList_Pushed.refreshOthers.
 */
package com.ralrarix.android.VientianeSpace.app.Task.UI;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.milanix.android.asukaandroid.MilanixActivity;
import com.milanix.android.asukaandroid.listener.CustomTabEntity;
import com.milanix.android.asukaandroid.listener.OnTabSelectListener;
import com.milanix.android.asukaandroid.view.annotation.ContentView;
import com.milanix.android.asukaandroid.widget.TabLayout.CommonTabLayout;
import com.ralrarix.android.VientianeSpace.Entity.TabEntity;
import com.ralrarix.android.VientianeSpace.R;
import com.ralrarix.android.VientianeSpace.app.Task.Fragment.Fragment_EndTask;
import com.ralrarix.android.VientianeSpace.app.Task.Fragment.Fragment_OngoingTask;
import com.ralrarix.android.VientianeSpace.app.Task.Fragment.Fragment_ToPayTask;

import java.util.ArrayList;

/**
 * 我接受的里面的，有待支付的
 */

@ContentView(R.layout.activity_task_list)
public class Activity_TaskList_Pulled extends MilanixActivity {
    /**
     * The titles must stay in the same order as the fragments array, because tab index and page
     * index are used interchangeably.
     */
    private String[] mTitles = {"待支付", "进行中", "已结束"};
    private CommonTabLayout tabLayout;
    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();
    private ViewPager pager;
    /**
     * The three fragments are created once when the activity is built, and the adapter returns
     * these same instances.
     */
    private Fragment[] fragments = new Fragment[]{Fragment_ToPayTask.getInstance(), Fragment_OngoingTask.getInstance(), Fragment_EndTask.getInstance()};

    @Override
    protected void initView() {
        getToolBar().setTitle("接受的任务");

        tabLayout = findViewById(R.id.tab_layout);
        tabLayout.setIndicatorColor(getResources().getColor(R.color.color_333));
        tabLayout.setTextSelectColor(getResources().getColor(R.color.color_333));
        tabLayout.setTextUnselectColor(getResources().getColor(R.color.black));
        tabLayout.setBackgroundColor(0xfff5f5f5);
        tabLayout.setIndicatorWidth(15);

        pager = findViewById(R.id.pager);
        pager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));

        // One tab entry is made per title, so the tab count matches the page count of three.
        for (int i = 0; i < mTitles.length; i++) {
            mTabEntities.add(new TabEntity(mTitles[i]));
        }
        tabLayout.setTabData(mTabEntities);

        // This runs after the adapter and the tab data are set, so selecting a tab or page by
        // index has something to select.
        getIntentInfo();
    }

    @Override
    protected void initEvent() {
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                pager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {
            }
        });

        // Tab selection moves the pager, and page swipes move the tab, so both always show the
        // same index.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                tabLayout.setCurrentTab(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }


    @Override
    protected void oberserMsg(String receiveName, JSONObject msg) {
        if ("tasksend".equals(receiveName)) {
            // The refresh is handed off with the current page index.
            Activity_TaskList_Pushed.refreshOthers(fragments, pager.getCurrentItem());
        }
    }

    private class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles[position];
        }

        @Override
        public Fragment getItem(int position) {
            return fragments[position];
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent lets getIntentInfo read the new extras instead of the ones
        // that first started the activity.
        setIntent(intent);
        getIntentInfo();
    }

    private void getIntentInfo() {
        // The extra is used directly as a tab and page index. For example, 1 selects "进行中", and a
        // missing extra selects 0, "待支付".
        int task_process_state = getIntent().getIntExtra("task_process_state", 0);
        tabLayout.setCurrentTab(task_process_state);
        pager.setCurrentItem(task_process_state);
    }
}
