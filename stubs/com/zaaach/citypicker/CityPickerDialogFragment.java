// Stand-in for citypicker's dialog: located city, hot cities and all cities by pinyin initial; a tap picks one.
package com.zaaach.citypicker;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zaaach.citypicker.adapter.OnPickListener;
import com.zaaach.citypicker.model.City;
import com.zaaach.citypicker.model.HotCity;
import com.zaaach.citypicker.model.LocatedCity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CityPickerDialogFragment extends DialogFragment {
    static final int LOCATING = 123, SUCCESS = 132;
    boolean animate;
    LocatedCity located;
    List<HotCity> hotCities;
    List<City> allCities;
    OnPickListener listener;
    private TextView locatedView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
        if (savedInstanceState != null) dismissAllowingStateLoss(); // listener and lists are not kept
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        LinearLayout bar = new LinearLayout(getContext());
        bar.setGravity(Gravity.CENTER_VERTICAL);
        Button cancel = new Button(getContext());
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) listener.onCancel();
            }
        });
        bar.addView(cancel);
        bar.addView(text("选择城市", 18));
        root.addView(bar);
        // The list has no search box or side letter index, both of which the library's dialog
        // offers.
        LinearLayout list = new LinearLayout(getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        list.addView(header("当前定位城市"));
        locatedView = text("", 16);
        locatedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (located != null) pick(0, located);
                else if (listener != null) {
                    showLocated(LOCATING);
                    listener.onLocate();
                }
            }
        });
        showLocated(located == null ? 0 : SUCCESS);
        list.addView(locatedView);
        if (hotCities != null && !hotCities.isEmpty()) {
            list.addView(header("热门城市"));
            LinearLayout row = null;
            for (int i = 0; i < hotCities.size(); i++) {
                if (i % 3 == 0) list.addView(row = new LinearLayout(getContext()));
                Button b = new Button(getContext());
                b.setText(hotCities.get(i).getName());
                b.setOnClickListener(pickOnClick(i, hotCities.get(i)));
                row.addView(b, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
        }
        List<City> sorted = new ArrayList<>(allCities == null ? new ArrayList<City>() : allCities);
        Collections.sort(sorted, new Comparator<City>() {
            @Override
            public int compare(City a, City b) {
                return initial(a).compareTo(initial(b)) != 0 ? initial(a).compareTo(initial(b)) : pinyin(a).compareTo(pinyin(b));
            }
        });
        String section = null;
        for (int i = 0; i < sorted.size(); i++) {
            City city = sorted.get(i);
            if (!initial(city).equals(section)) list.addView(header(section = initial(city)));
            TextView tv = text(city.getName(), 16);
            tv.setOnClickListener(pickOnClick(i, city));
            list.addView(tv);
        }
        ScrollView scroll = new ScrollView(getContext());
        scroll.addView(list);
        root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            if (animate) window.setWindowAnimations(android.R.style.Animation_InputMethod);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (listener != null) listener.onCancel();
    }

    void locationChanged(LocatedCity city, int state) {
        if (state == SUCCESS) located = city;
        showLocated(state);
    }

    private void showLocated(int state) {
        if (state != SUCCESS) located = null;
        if (locatedView == null) return;
        locatedView.setText(located != null ? located.getName() : state == LOCATING ? "正在定位…" : state == 0 ? "点击定位" : "定位失败，点击重新定位");
    }

    private void pick(int position, City city) {
        dismiss();
        if (listener != null) listener.onPick(position, city);
    }

    private View.OnClickListener pickOnClick(final int position, final City city) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pick(position, city);
            }
        };
    }

    private static String pinyin(City c) {
        return c.getPinyin() == null ? "" : c.getPinyin().toLowerCase();
    }

    private static String initial(City c) {
        String p = pinyin(c);
        return p.isEmpty() || !Character.isLetter(p.charAt(0)) ? "#" : p.substring(0, 1).toUpperCase();
    }

    private TextView header(String title) {
        TextView tv = text(title, 14);
        tv.setBackgroundColor(0xFFF0F0F0);
        return tv;
    }

    private TextView text(String s, int sp) {
        TextView tv = new TextView(getContext());
        tv.setText(s);
        tv.setTextSize(sp);
        int pad = (int) (10 * getResources().getDisplayMetrics().density);
        tv.setPadding(pad, pad, pad, pad);
        return tv;
    }
}
