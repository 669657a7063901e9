package com.milanix.android.asukaandroid.widget.listViews;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

/** A row of BaseRecyclerAdapter: inflates its layout and binds one item. */
public abstract class CommonHolder<T> extends RecyclerView.ViewHolder {

    public CommonHolder(Context context, ViewGroup root, int layoutResId) {
        // attachToRoot false: root only supplies layout params, the RecyclerView attaches the row
        // itself.
        super(LayoutInflater.from(context).inflate(layoutResId, root, false));
    }

    public abstract void bindData(T item);
}
