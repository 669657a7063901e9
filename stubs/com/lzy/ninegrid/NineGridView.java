// Stand-in for ninegridview's NineGridView: up to 9 thumbnails (Glide) in a 3-column grid, one image sized by its ratio.
package com.lzy.ninegrid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.List;

public class NineGridView extends ViewGroup {
    private static final int MAX = 9;
    private final int spacing;
    private float singleImageRatio = 1f;

    public NineGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Spacing is fixed at 3dp and no XML attribute is read here, whereas the library takes its
        // spacing, maximum count and single-image size from its ngv_ attributes.
        spacing = (int) (3 * getResources().getDisplayMetrics().density);
    }

    public void setAdapter(final NineGridViewAdapter adapter) {
        removeAllViews();
        final List<ImageInfo> infos = adapter.getImageInfo();
        int n = infos == null ? 0 : Math.min(MAX, infos.size());
        for (int i = 0; i < n; i++) {
            ImageView iv = new ImageView(getContext());
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            final int index = i;
            iv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    adapter.onImageItemClick(getContext(), NineGridView.this, index, infos);
                }
            });
            addView(iv);
            // Thumbnails load straight through Glide here; the library instead displays each cell
            // through the loader registered with NineGridView.setImageLoader.
            Glide.with(getContext()).load(infos.get(i).getThumbnailUrl()).into(iv);
        }
        requestLayout();
    }

    /** Width / height of the picture when the grid shows a single one. */
    public void setSingleImageRatio(float ratio) {
        singleImageRatio = ratio;
        requestLayout();
    }

    private int columns() {
        int n = getChildCount();
        return n == 1 ? 1 : n == 4 ? 2 : 3;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int n = getChildCount(), cw, ch, height = 0;
        if (n == 1) {
            int side = width * 2 / 3;
            float r = Float.isNaN(singleImageRatio) || singleImageRatio <= 0 ? 1 : singleImageRatio;
            cw = r >= 1 ? side : (int) (side * r);
            ch = r >= 1 ? (int) (side / r) : side;
            height = ch;
        } else {
            cw = ch = (width - 2 * spacing) / 3;
            int rows = (n + columns() - 1) / columns();
            if (rows > 0) height = rows * ch + (rows - 1) * spacing;
        }
        for (int i = 0; i < n; i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(cw, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(ch, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cols = columns();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int left = getPaddingLeft() + (i % cols) * (child.getMeasuredWidth() + spacing);
            int top = getPaddingTop() + (i / cols) * (child.getMeasuredHeight() + spacing);
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }
}
