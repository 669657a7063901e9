/*
 * Callbacks the list adapter uses to create a holder for a view type and then fill it for a row
 * position.
 */
package com.milanix.android.asukaandroid.widget.recycleView;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public interface UITableViewDelegate {

    RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType);

    void onBindData(BaseViewHolder baseViewHolder, int position);
}
