/*
 * Contract for a refreshable list view: a row-view callback, a refresh listener, data with its
 * UITableViewDelegate, toggling pull-to-refresh, and ending a refresh in progress.
 */
package com.milanix.android.asukaandroid.widget.refresh;

import android.view.View;

import com.milanix.android.asukaandroid.widget.refresh.recyclerview.UITableViewDelegate;

import java.util.List;

/**
 * Title: 刷新接口类
 *
 */
public interface IRefreshView {

    void setCellView(CellView cellView);

    void setOnRefresh(Refresh refresh);

    /**
     * The list and the delegate that creates and binds its rows are supplied together.
     */
    void setData(List<? extends Object> dataList, UITableViewDelegate delegate);

    void setRefreshEnable(boolean isCanRefresh);

    void stopRefresh();


    interface CellView {
        void onView(View itemView);
    }

    public interface Refresh {
        public void onRefresh();
    }
}
