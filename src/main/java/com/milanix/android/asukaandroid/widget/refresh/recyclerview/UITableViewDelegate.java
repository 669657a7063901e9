/*
 * Callbacks for creating a row holder for a view type and filling a bound holder for its position.
 */
package com.milanix.android.asukaandroid.widget.refresh.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public interface UITableViewDelegate {

    RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType);

    void onBindData(BaseViewHolder baseViewHolder, int position);
}
