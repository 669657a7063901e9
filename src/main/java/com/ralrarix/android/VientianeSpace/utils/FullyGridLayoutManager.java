package com.ralrarix.android.VientianeSpace.utils;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * Grid for lists inside scrolling pages. GridLayoutManager auto-measures (support 28), so a
 * wrap_content RecyclerView is measured to the height of all its rows and the page shows every item.
 */
public class FullyGridLayoutManager extends GridLayoutManager {

    /**
     * This class adds no measuring of its own. Both constructors only pass their arguments to
     * GridLayoutManager.
     */
    public FullyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    /**
     * orientation takes GridLayoutManager's VERTICAL or HORIZONTAL, and reverseLayout lays items
     * out from the end.
     */
    public FullyGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }
}
