/*
 * Hosts four fragments in R.id.main_content and switches between them only through showPage. That
 * method clamps the index, stores it in the static MainPageBean.pageInMainActivity, attaches the
 * chosen fragment and detaches the others, recolours the tab labels and sets the toolbar title.
 * The page comes from the launch extra on start, from onNewIntent, from RxBus events and from tab
 * clicks. initEvent also shows the intro popup on the first run, and the "+" button opens a menu
 * whose choice starts one publish screen.
 */
package com.ralrarix.android.VientianeSpace.app.Main.UI;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.milanix.android.asukaandroid.MilanixActivity;
import com.milanix.android.asukaandroid.rxbus.RxBus;
import com.milanix.android.asukaandroid.view.annotation.ContentView;
import com.milanix.android.asukaandroid.view.annotation.Event;
import com.ralrarix.android.VientianeSpace.Entity.MainPageBean;
import com.ralrarix.android.VientianeSpace.Entity.RxMainTabBean;
import com.ralrarix.android.VientianeSpace.R;
import com.ralrarix.android.VientianeSpace.app.Main.Fragment.Fragment1;
import com.ralrarix.android.VientianeSpace.app.Main.Fragment.Fragment2;
import com.ralrarix.android.VientianeSpace.app.Main.Fragment.Fragment4;
import com.ralrarix.android.VientianeSpace.app.Main.Popwindow.AddPopwindow;
import com.ralrarix.android.VientianeSpace.app.Main.Popwindow.DescribePopWindow;
import com.ralrarix.android.VientianeSpace.app.Message.MessageFragment;
import com.ralrarix.android.VientianeSpace.app.Topic.UI.AddTopicActivity;
import com.ralrarix.android.VientianeSpace.app.Task.UI.BuySaleTaskActivity;
import com.ralrarix.android.VientianeSpace.app.Task.UI.SocialTaskActivity;
import com.ralrarix.android.VientianeSpace.app.Task.UI.TravelTaskActivity;
import com.ralrarix.android.VientianeSpace.utils.PreferencesUtil;

import io.reactivex.functions.Consumer;

/**
 * 首页: four pages at the bottom (MainPageBean.pageInMainActivity 0 to 3), the "+" publish menu and
 * the first-run intro. Extra "fragmentTabHost4Main" and RxBus RxMainTabBean choose the page.
 */
@ContentView(R.layout.activity_main)
public class MainActivity extends MilanixActivity {
    /**
     * TITLES, tabs and pages are parallel arrays indexed by page number, so they must keep the
     * same length and order.
     */
    private static final String[] TITLES = {"首页", "好友", "消息", "我的"};
    private final int[] tabs = {R.id.tab_home, R.id.tab_friend, R.id.tab_message, R.id.tab_mine};
    /**
     * The fragments are created once per activity instance and reused on every switch.
     */
    private final Fragment[] pages = {new Fragment1(), new Fragment2(), new MessageFragment(), new Fragment4()};

    @Override
    protected void initView() {
        // The root screen shows no up arrow.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        // With no extra, the remembered static page is used, so a recreated activity reopens where
        // the user last was.
        showPage(getIntent().getIntExtra("fragmentTabHost4Main", MainPageBean.pageInMainActivity));
    }

    @Override
    protected void initEvent() {
        // An RxMainTabBean posted from anywhere switches the page; its index is clamped by
        // showPage.
        addSubscribe(RxBus.getDefault().toDefaultFlowable(RxMainTabBean.class, new Consumer<RxMainTabBean>() {
            @Override
            public void accept(RxMainTabBean bean) {
                showPage(bean.fragmentTabHost4Main);
            }
        }));
        final PreferencesUtil preferences = PreferencesUtil.getInstatnce(this);
        // A null value means the key was never saved. Saving before the popup appears makes it
        // show at most once.
        if (preferences.getString("describe_shown") == null) {
            preferences.save("describe_shown", "1");
            final View root = findViewById(R.id.main_content);
            // post defers the popup until after the current layout pass, so the root view it
            // anchors to is attached.
            root.post(new Runnable() {
                @Override
                public void run() {
                    new DescribePopWindow(MainActivity.this).show(root);
                }
            });
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without the extra, a new intent keeps the current page rather than resetting it to 0.
        if (intent.hasExtra("fragmentTabHost4Main")) {
            showPage(intent.getIntExtra("fragmentTabHost4Main", 0));
        }
    }

    @Override
    protected void oberserMsg(String type, JSONObject json) {
    }

    @Event({R.id.tab_home, R.id.tab_friend, R.id.tab_message, R.id.tab_mine})
    private void onTab(View v) {
        // Maps the clicked view id to its index in tabs.
        for (int i = 0; i < tabs.length; i++) {
            if (tabs[i] == v.getId()) {
                showPage(i);
            }
        }
    }

    @Event(R.id.tab_add)
    private void onAdd(View v) {
        new AddPopwindow(this, new AddPopwindow.CallBack() {
            @Override
            public void onBack(int type) {
                // Menu codes 1 to 4 each open one publish screen; any other code does nothing.
                switch (type) {
                    case 1:
                        startActivity(AddTopicActivity.class, "发布吐槽");
                        break;
                    case 2:
                        startActivity(BuySaleTaskActivity.class, "买卖");
                        break;
                    case 3:
                        startActivity(TravelTaskActivity.class, "出行");
                        break;
                    case 4:
                        startActivity(SocialTaskActivity.class, "社交");
                        break;
                }
            }
        }).show(v);
    }

    private void showPage(int page) {
        // Out-of-range pages are clamped: 7 becomes 3 and -1 becomes 0.
        page = Math.max(0, Math.min(page, pages.length - 1));
        MainPageBean.pageInMainActivity = page;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < pages.length; i++) {
            // pages are attached only while shown (as a FragmentTabHost does), so each loads when opened
            if (i == page) {
                // A fragment detached earlier is re-attached; one never added is added. The shown
                // page is therefore added at most once.
                if (pages[i].isDetached()) {
                    transaction.attach(pages[i]);
                } else if (!pages[i].isAdded()) {
                    transaction.add(R.id.main_content, pages[i]);
                }
            } else if (pages[i].isAdded()) {
                // Detaching tears down the fragment's views but keeps it in the manager, ready for
                // a later attach.
                transaction.detach(pages[i]);
            }
            ((TextView) findViewById(tabs[i])).setTextColor(getResources().getColor(i == page ? R.color.colorPrimary : R.color.color_333));
        }
        // Runs synchronously so the fragment state is final before the title changes. Allowing
        // state loss lets a switch go through even after the state was saved, for example on an
        // RxBus event while the app is in the background.
        transaction.commitNowAllowingStateLoss();
        getToolBar().setTitle(TITLES[page]);
    }
}
