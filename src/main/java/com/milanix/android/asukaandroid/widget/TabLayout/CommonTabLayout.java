/*
 * Shows a horizontal strip of equal-width text tabs with a bar under the selected one. setTabData
 * rebuilds one TextView per entity, and a click either reports a reselect or moves the selection
 * and reports it. setCurrentTab is the one place that recolours labels and requests a redraw, so
 * the colour setters reapply through it. dispatchDraw then paints the bar under child number
 * currentTab. currentTab and the two colours are the state shared by clicks, setters and drawing.
 */
package com.milanix.android.asukaandroid.widget.TabLayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.milanix.android.asukaandroid.listener.CustomTabEntity;
import com.milanix.android.asukaandroid.listener.OnTabSelectListener;

import java.util.ArrayList;

/** A row of equal tabs built from CustomTabEntity, with an indicator under the current one. */
public class CommonTabLayout extends LinearLayout {

    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ArrayList<CustomTabEntity> tabs = new ArrayList<>();
    private OnTabSelectListener listener;
    /**
     * currentTab is a child index into this layout. The text colours only reach the labels through
     * setCurrentTab.
     */
    private int currentTab, textSelectColor = Color.BLACK, textUnselectColor = Color.GRAY;
    /**
     * Kept in dp and converted with the display density at draw time, so a width set before attach
     * still draws at the right pixel size.
     */
    private float indicatorWidth = 20;

    public CommonTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        indicatorPaint.setColor(Color.BLACK);
    }

    public void setTabData(ArrayList<CustomTabEntity> tabEntities) {
        tabs = tabEntities;
        removeAllViews();
        for (int i = 0; i < tabs.size(); i++) {
            // Each listener captures its own copy of the loop index, so tab i always reports i.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setText(tabs.get(i).getTabTitle());
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click on the tab already selected leaves the colours alone and only fires
                    // onTabReselect.
                    if (position == currentTab) {
                        if (listener != null) listener.onTabReselect(position);
                    } else {
                        setCurrentTab(position);
                        if (listener != null) listener.onTabSelect(position);
                    }
                }
            });
            // A width of 0 with weight 1 makes each tab an equal share of the width, whatever its
            // title length.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // Keeps the old selection when it still exists and otherwise takes the last tab. For
        // example, currentTab 3 with 2 new tabs gives min(3, 1) = 1. An empty list gives
        // min(currentTab, 0); for the usual non-negative index that is 0, and dispatchDraw then
        // finds no child.
        setCurrentTab(Math.min(currentTab, Math.max(tabs.size() - 1, 0)));
    }

    public void setCurrentTab(int position) {
        // No range check is done. A position with no child leaves every label unselected, and no
        // bar is drawn because dispatchDraw gets null.
        currentTab = position;
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            boolean selected = i == position;
            tab.setTextColor(selected ? textSelectColor : textUnselectColor);
        }
        invalidate();
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    public void setIndicatorColor(int color) {
        indicatorPaint.setColor(color);
        invalidate();
    }

    /** Width of the indicator in dp. */
    public void setIndicatorWidth(float dp) {
        indicatorWidth = dp;
        invalidate();
    }

    public void setTextSelectColor(int color) {
        textSelectColor = color;
        // Re-running setCurrentTab repaints the labels with the new colour at once.
        setCurrentTab(currentTab);
    }

    public void setTextUnselectColor(int color) {
        textUnselectColor = color;
        setCurrentTab(currentTab);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawing after the children puts the bar on top of the tab labels.
        super.dispatchDraw(canvas);
        View tab = getChildAt(currentTab);
        // getChildAt returns null for an index outside the children, as with an empty tab list.
        if (tab == null) return;
        float density = getResources().getDisplayMetrics().density;
        // The bar is centred on the tab. For example, a tab from 0 to 200 px with width 20 dp at
        // density 2 gives center 100 and half 20, so the rect spans 80 to 120. It is 2 dp (4 px)
        // tall at the bottom edge.
        float center = (tab.getLeft() + tab.getRight()) / 2f, half = indicatorWidth * density / 2;
        canvas.drawRect(center - half, getHeight() - 2 * density, center + half, getHeight(), indicatorPaint);
    }
}
