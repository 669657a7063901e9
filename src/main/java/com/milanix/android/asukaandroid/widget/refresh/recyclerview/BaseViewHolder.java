/*
 * Base row holder that registers itself as the click and long-click listener of its item view.
 * Subclasses supply both handlers, and position is a public field for binding code to set.
 */
package com.milanix.android.asukaandroid.widget.refresh.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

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
