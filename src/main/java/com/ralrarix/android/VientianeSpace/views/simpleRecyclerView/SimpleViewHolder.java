/*
 * Row holder that, when built, walks its item view tree and maps every view that has an id to that
 * view, so DataBindHelper can iterate the map and byId can avoid repeated findViewById calls. byId
 * falls back to searching the item view and stores what it finds.
 */
package com.ralrarix.android.VientianeSpace.views.simpleRecyclerView;

import android.view.View;
import android.view.ViewGroup;

import com.milanix.android.asukaandroid.widget.recycleView.BaseViewHolder;

import java.util.HashMap;
import java.util.Map;

public class SimpleViewHolder extends BaseViewHolder {

    /**
     * Keyed by view id; if two views share an id, the one visited later replaces the earlier.
     */
    public Map<Integer, View> mViews;
    private View itemview;

    public SimpleViewHolder(View itemView) {
        super(itemView);
        this.itemview = itemView;
        System.currentTimeMillis();
        initArray(itemView);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public boolean onLongClick(View v) {
        return false;
    }

    private void initArray(View view) {
        mViews = new HashMap<>();
        traversalView(view);
    }

    //先从mViews里面取View，取不到然后从itemView里面找，找到后就加入mViews
    public View byId(int id) {
        View view = mViews.get(id);
        if (view == null) {
            // A miss stores null under the id, so the next call searches again.
            view = itemview.findViewById(id);
            mViews.put(id, view);
        }
        return view;
    }

    //递归遍历所有View添加到集合中  将所有控件id添加到mViews 避免每次都findViewById查找view
    public void traversalView(View view) {
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            int childCount = viewGroup.getChildCount();

            // A group with an id is added before its children, including the root item view.
            if (viewGroup.getId() != View.NO_ID) {
                mViews.put(viewGroup.getId(), viewGroup);
            }
            for (int i = 0; i < childCount; i++) {
                View childAt = viewGroup.getChildAt(i);
                if (childAt instanceof ViewGroup) {
                    traversalView(childAt);//容器类容器的子类 遍历子类
                } else {
                    if (childAt.getId() != View.NO_ID) {
                        mViews.put(childAt.getId(), childAt);
                    }
                }
            }
        } else {

            if (view.getId() != View.NO_ID) {
                mViews.put(view.getId(), view);
            }
        }

    }

}
