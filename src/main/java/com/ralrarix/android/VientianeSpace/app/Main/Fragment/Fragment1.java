/*
 * Shows two child pages in a swipeable pager under a tab strip, with the strip titles taken from
 * mTitles. A tab tap and a swipe each update the other widget and write the selected index into
 * the shared RxMainTabBean instance. onStart reads that index back, so the page chosen last is
 * shown again when the fragment returns. The root view is inflated and wired once, then reused by
 * later onCreateView calls, and onStart depends on that setup having run already.
 */
package com.ralrarix.android.VientianeSpace.app.Main.Fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.milanix.android.asukaandroid.MilanixFragment;
import com.milanix.android.asukaandroid.listener.CustomTabEntity;
import com.milanix.android.asukaandroid.listener.OnTabSelectListener;
import com.milanix.android.asukaandroid.widget.TabLayout.CommonTabLayout;
import com.ralrarix.android.VientianeSpace.Entity.RxMainTabBean;
import com.ralrarix.android.VientianeSpace.Entity.TabEntity;
import com.ralrarix.android.VientianeSpace.R;
import com.ralrarix.android.VientianeSpace.app.Task.Fragment.Fragment_Task;
import com.ralrarix.android.VientianeSpace.app.Topic.Fragment.Fragment_Complain;

import java.util.ArrayList;

public class Fragment1 extends MilanixFragment {
    private View rootView;              //缓存页面
    private CommonTabLayout tabLayout;
    private String[] mTitles = {"吐槽", "任务"};
    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();
    /**
     * Built once per Fragment1 instance, and the adapter hands out these same objects by index, so
     * the order here must match mTitles: page 0 is the first title, page 1 the second.
     */
    private Fragment[] fragments = new Fragment[]{Fragment_Complain.getInstance(),Fragment_Task.getInstance()};
    private ViewPager pager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView appends to mTabEntities, so running it again on a recreated view would double
        // the tabs; inflating once also keeps the pager and listener wiring intact.
        if (rootView == null) {
            rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment1, null, false);
            initView(rootView);
            initEvent();
        }
        // A view can have only one parent, so the cached view is detached from its old container
        // before being returned for attachment to a new one.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    protected void initView(View view) {
        tabLayout = view.findViewById(R.id.tab_layout);
        tabLayout.setIndicatorColor(getResources().getColor(R.color.color_333));
        tabLayout.setTextSelectColor(getResources().getColor(R.color.color_333));
        tabLayout.setTextUnselectColor(getResources().getColor(R.color.black));
        tabLayout.setBackgroundColor(Color.WHITE);
        tabLayout.setIndicatorWidth(8);
        // viewpager
        pager = view.findViewById(R.id.pager);
        // The child fragment manager is used because the pages are nested inside this fragment
        // rather than owned by the activity.
        pager.setAdapter(new MyPagerAdapter(getChildFragmentManager()));
        // Tab entities are added in title order, so tab index i and pager page i always refer to
        // the same page.
        for (int i = 0; i < mTitles.length; i++) {
            mTabEntities.add(new TabEntity(mTitles[i]));
        }
        tabLayout.setTabData(mTabEntities);
    }

    @Override
    protected void initEvent() {
        // The first tab is only the initial choice; onStart replaces it with the stored index.
        tabLayout.setCurrentTab(0);
        // TabLayout点击监听
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int tab4OrderFragment) {
                // Tab index and page index are the same number, so the pager follows the tapped
                // tab directly.
                pager.setCurrentItem(tab4OrderFragment);
                RxMainTabBean.instance().tab4OrderFragment = tab4OrderFragment;
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
        // ViewPager滑动监听
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the tab strip and the stored index in step when the page changes by
                // swiping rather than by tapping a tab.
                tabLayout.setCurrentTab(position);
                RxMainTabBean.instance().tab4OrderFragment = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void oberserMsg(String code, JSONObject message) {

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
    public void onStart() {
        super.onStart();
        // The tab and the pager are both set from the stored index; if the second page was last
        // selected, both return to index 1 when the fragment is shown again.
        tabLayout.setCurrentTab(RxMainTabBean.instance().tab4OrderFragment);
        pager.setCurrentItem(RxMainTabBean.instance().tab4OrderFragment);
    }

}
