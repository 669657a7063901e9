/*
 * Holds one list and binds item i to whichever holder the subclass creates. setList swaps the list
 * and forces a full rebind.
 */
package com.milanix.android.asukaandroid.widget.listViews;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/** Adapter of MilanixPullRecyclerView: subclasses make the holder, the list comes from setList. */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<CommonHolder<T>> {

    /**
     * Starts empty, so getItemCount is 0 until setList is called.
     */
    private List<T> list = new ArrayList<>();

    public abstract CommonHolder<T> setViewHolder(ViewGroup parent);

    public void setList(List<T> list) {
        // A null list is replaced by an empty one so that getItemCount and onBindViewHolder never
        // dereference null.
        this.list = list == null ? new ArrayList<T>() : list;
        notifyDataSetChanged();
    }

    @Override
    public CommonHolder<T> onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored: every row comes from the same setViewHolder factory.
        return setViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(CommonHolder<T> holder, int position) {
        holder.bindData(list.get(position));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
