/*
 * Receives the two user actions of MilanixPullRecyclerView, pull-to-refresh and reaching the end
 * of the list.
 */
package com.milanix.android.asukaandroid.widget.listViews;

public interface RefreshCallBack {
    void onRefresh();

    void onLoadMore();
}
