/*
 * Lays out image tiles in a grid that it sizes itself. setUrlList rebuilds one ImageView per shown
 * URL and requests layout. onMeasure and onLayout both derive the column count and the square cell
 * size from the child count and the width inside the padding. A tile tap starts the image browser
 * with every URL, including any beyond the nine shown.
 */
package com.ralrarix.android.VientianeSpace.component.ninegrid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * A task's pictures as a grid of square tiles: one picture at two thirds of the width, two or four
 * in two columns, otherwise three columns; at most nine unless setIsShowAll(true). Tapping a tile
 * opens the image browser at that picture.
 */
public class NineGridImageLayout extends ViewGroup {
    /**
     * The browser is started by class name through setClassName.
     */
    private static final String IMAGE_BROWSER = "com.ralrarix.android.VientianeSpace.app.Photo.UI.ImageBrowserActivity";
    private boolean showAll;
    private float spacingPx;
    /**
     * Optional. When it is not set, the view's own context starts the browser.
     */
    private Activity activity;
    /**
     * Keeps every URL given, even when only nine tiles are built, so the browser can page through
     * them all.
     */
    private final ArrayList<String> urls = new ArrayList<>();

    public NineGridImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The gap defaults to 3dp until setSpacing is called.
        spacingPx = dp(3);
    }

    public void setIsShowAll(boolean showAll) {
        this.showAll = showAll;
    }

    /** The gap between tiles, in dp. */
    public void setSpacing(float spacing) {
        this.spacingPx = dp(spacing);
    }

    public void setActivityInstance(Activity activity) {
        this.activity = activity;
    }

    public void setUrlList(List<String> urlList) {
        urls.clear();
        // Clears old tiles first. A null list leaves an empty grid, which onMeasure gives a height
        // of 0.
        removeAllViews();
        if (urlList == null) {
            requestLayout();
            return;
        }
        urls.addAll(urlList);
        // At most nine tiles unless showAll is set. For example, 12 URLs give 9 tiles.
        int count = showAll ? urls.size() : Math.min(urls.size(), 9);
        for (int i = 0; i < count; i++) {
            final int position = i;
            ImageView iv = new ImageView(getContext());
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            iv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openBrowser(position);
                }
            });
            addView(iv);
            Glide.with(getContext()).load(urls.get(i)).apply(new RequestOptions().centerCrop()).into(iv);
        }
        requestLayout();
    }

    private void openBrowser(int position) {
        Context ctx = activity != null ? activity : getContext();
        Intent intent = new Intent().setClassName(ctx, IMAGE_BROWSER)
                .putExtra("position", position)
                .putExtra("image_type", "image_album")
                .putExtra("images", new ArrayList<>(urls));
        ctx.startActivity(intent);
    }

    private int columns(int count) {
        // 1 picture gives 1 column, 2 or 4 give 2 columns, and every other count gives 3.
        return count == 1 ? 1 : (count == 2 || count == 4) ? 2 : 3;
    }

    /**
     * Example: width 900px, 5 pictures and a 9px gap give 3 columns of (900 - 18) / 3 = 294px. A
     * single picture gets 900 × 2 / 3 = 600px.
     */
    private int cellSize(int width, int count) {
        if (count == 1) {
            return width * 2 / 3;
        }
        int cols = columns(count);
        return (int) ((width - spacingPx * (cols - 1)) / cols);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int count = getChildCount();
        int height = 0;
        if (count > 0) {
            int cell = cellSize(width - getPaddingLeft() - getPaddingRight(), count);
            // Ceiling division. 5 pictures in 3 columns take 2 rows, and 4 in 2 columns take 2.
            int rows = (count + columns(count) - 1) / columns(count);
            // Each child is measured exactly cell by cell, so every tile is square.
            int spec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
            for (int i = 0; i < count; i++) {
                getChildAt(i).measure(spec, spec);
            }
            // Rows and the gaps between them, plus vertical padding. For example, 2 rows of 294px
            // with a 9px gap give 597px before padding.
            height = (int) (rows * cell + (rows - 1) * spacingPx) + getPaddingTop() + getPaddingBottom();
        }
        // The width is taken from the spec size whatever its mode.
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        if (count == 0) {
            return;
        }
        int cols = columns(count);
        // Recomputes the cell from the laid-out width, so it matches onMeasure when the measured
        // width is kept.
        int cell = cellSize(r - l - getPaddingLeft() - getPaddingRight(), count);
        for (int i = 0; i < count; i++) {
            // Tile i goes to column i % cols and row i / cols. For example, i = 4 with 3 columns
            // lands in column 1 of row 1.
            int left = (int) (getPaddingLeft() + (i % cols) * (cell + spacingPx));
            int top = (int) (getPaddingTop() + (i / cols) * (cell + spacingPx));
            getChildAt(i).layout(left, top, left + cell, top + cell);
        }
    }

    private float dp(float v) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }
}
