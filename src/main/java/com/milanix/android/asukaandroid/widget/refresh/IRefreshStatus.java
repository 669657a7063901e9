package com.milanix.android.asukaandroid.widget.refresh;

/**
 * 下拉刷新状态
 */
public interface IRefreshStatus {
    /**
     * 重置
     */
    void reset();

    /**
     * 下拉到可刷新
     */
    void pullToRefresh();

    /**
     * 释放到可刷新
     */
    void releaseToRefresh();

    /**
     * 正在刷新
     */
    void refreshing();

    /**
     * 下拉进度
     *
     * @param progress 进度
     */
    void pullProgress(float enough, float progress);
}
