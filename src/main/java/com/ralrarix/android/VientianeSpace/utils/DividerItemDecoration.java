/*
 * Draws the theme's listDivider drawable after each list item and reserves the same space in the
 * item offsets, so the line sits in a gap rather than over content. hasDivider decides per child
 * for both drawing and offsets. Vertical lists get a horizontal line below each item; any other
 * orientation value gets a vertical line to the right. Without a listDivider drawable, nothing is
 * drawn or reserved.
 */
package com.ralrarix.android.VientianeSpace.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** The theme's list divider between rows (or columns); after the last one only when showLast. */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private final Drawable divider;
    private final int orientation;
    private final boolean showLast;

    public DividerItemDecoration(Context context, int orientation, boolean showLast) {
        // The theme attribute is read through a TypedArray, which must be recycled once the
        // drawable has been taken from it.
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        divider = a.getDrawable(0);
        a.recycle();
        this.orientation = orientation;
        this.showLast = showLast;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            return;
        }
        int count = parent.getChildCount();
        // Only attached children are walked, so dividers are drawn for visible items alone.
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            if (!hasDivider(parent, child)) {
                continue;
            }
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (orientation == LinearLayoutManager.VERTICAL) {
                // The line starts below the child's bottom margin and spans the parent's width
                // inside its padding, one intrinsic height tall.
                int top = child.getBottom() + lp.bottomMargin;
                divider.setBounds(parent.getPaddingLeft(), top,
                        parent.getWidth() - parent.getPaddingRight(), top + divider.getIntrinsicHeight());
            } else {
                int left = child.getRight() + lp.rightMargin;
                divider.setBounds(left, parent.getPaddingTop(),
                        left + divider.getIntrinsicWidth(), parent.getHeight() - parent.getPaddingBottom());
            }
            divider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (divider == null || !hasDivider(parent, view)) {
            outRect.set(0, 0, 0, 0);
        } else if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }

    private boolean hasDivider(RecyclerView parent, View child) {
        int position = parent.getChildAdapterPosition(child);
        // With 5 items, last is 4, so the item at position 4 gets no divider unless showLast is
        // set.
        int last = parent.getAdapter() == null ? -1 : parent.getAdapter().getItemCount() - 1;
        return showLast || position != last;
    }
}
