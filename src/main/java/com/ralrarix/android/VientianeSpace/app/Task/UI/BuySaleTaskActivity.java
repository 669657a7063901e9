/*
 * Hosts the buy and sell forms as two pages under tabs, and broadcasts a commit request. showPages
 * is a shared helper, also used by the published task list: it fills the pager with a
 * FragmentPagerAdapter over the given fragments, builds one tab for each title, and links tab taps
 * and page swipes in both directions. Pressing commit posts a BuySaleCommitBusBean carrying the
 * current page index on the default RxBus, for the pages to pick up.
 */
package com.ralrarix.android.VientianeSpace.app.Task.UI;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.milanix.android.asukaandroid.MilanixActivity;
import com.milanix.android.asukaandroid.listener.CustomTabEntity;
import com.milanix.android.asukaandroid.listener.OnTabSelectListener;
import com.milanix.android.asukaandroid.rxbus.RxBus;
import com.milanix.android.asukaandroid.view.annotation.ContentView;
import com.milanix.android.asukaandroid.view.annotation.Event;
import com.milanix.android.asukaandroid.widget.TabLayout.CommonTabLayout;
import com.ralrarix.android.VientianeSpace.Entity.BuySaleCommitBusBean;
import com.ralrarix.android.VientianeSpace.Entity.TabEntity;
import com.ralrarix.android.VientianeSpace.R;
import com.ralrarix.android.VientianeSpace.app.Task.Fragment.BuyFragment;
import com.ralrarix.android.VientianeSpace.app.Task.Fragment.SaleFragment;

import java.util.ArrayList;

/**
 * 买卖 (publish menu choice 2): the buy (求购) and sell (出售) forms; 发布 asks the page shown to commit
 * through RxBus BuySaleCommitBusBean (0 buy, 1 sell).
 */
@ContentView(R.layout.activity_buy_sale_task)
public class BuySaleTaskActivity extends MilanixActivity {
    private ViewPager pager;

    @Override
    protected void initView() {
        pager = showPages(this, new String[]{"求购", "出售"}, new Fragment[]{BuyFragment.getInstance(), SaleFragment.getInstance()});
    }

    /** Tabs (tab_layout) over a pager (pager) of the given pages, kept in step both ways. */
    static ViewPager showPages(MilanixActivity activity, String[] titles, final Fragment[] pages) {
        // Both views are looked up by fixed ids, so any calling activity's layout must contain
        // tab_layout and pager.
        final CommonTabLayout tabLayout = activity.findViewById(R.id.tab_layout);
        final ViewPager pager = activity.findViewById(R.id.pager);
        // Uses the activity's support fragment manager, and returns the given fragment object for
        // each position. Tabs follow titles and pages follow pages, index for index.
        pager.setAdapter(new FragmentPagerAdapter(activity.getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }
        });
        ArrayList<CustomTabEntity> tabs = new ArrayList<>();
        for (String title : titles) {
            tabs.add(new TabEntity(title));
        }
        tabLayout.setTabData(tabs);
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // A tab tap moves the pager, and a reselect does nothing.
                pager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // A swipe moves the tab indicator, which keeps the tabs and the pager in step.
                tabLayout.setCurrentTab(position);
            }
        });
        return pager;
    }

    @Override
    protected void initEvent() {
    }

    @Event(R.id.commit)
    private void onCommit(View view) {
        BuySaleCommitBusBean bean = new BuySaleCommitBusBean();
        // Index of the page that is visible when the button is pressed.
        bean.currentItem = pager.getCurrentItem();
        RxBus.getDefault().post(bean);
    }

    @Override
    protected void oberserMsg(String type, JSONObject json) {
    }
}
