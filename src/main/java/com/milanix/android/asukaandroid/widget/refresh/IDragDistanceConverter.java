package com.milanix.android.asukaandroid.widget.refresh;

/**
 * Maps a raw finger drag onto the distance the refresh view actually moves.
 */
public interface IDragDistanceConverter {
    /**
     * 拖动距离转换
     * @param dragDistance 拖动距离
     * @param targetDragDistance 目标拖动距离
     * @return 转换后的距离
     */
    float convert(float dragDistance, float targetDragDistance);
}
