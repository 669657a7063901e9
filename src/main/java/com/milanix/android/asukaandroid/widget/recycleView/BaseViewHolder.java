/*
 * Base row holder that registers itself as the click and long-click listener of its item view.
 * Subclasses implement both handlers and can read position, which the list's adapter sets on each
 * bind.
 */
package com.milanix.android.asukaandroid.widget.recycleView;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Set in onBindViewHolder to the row just bound, so the click handlers can tell which item was
     * touched.
     */
    public int position;

    public BaseViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
    }

    @Override
    public abstract void onClick(View v);

    @Override
    public abstract boolean onLongClick(View v);
}
