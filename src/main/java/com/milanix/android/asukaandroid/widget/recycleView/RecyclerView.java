/*
 * Adds a child empty view, made of an image and a text, to RecyclerViewWithoutEmptyView. Every
 * setDataSource call re-decides its visibility. The three-argument form stores the image and text,
 * fills the view, then goes through the one-argument form.
 */
package com.milanix.android.asukaandroid.widget.recycleView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.milanix.android.asukaandroid.R;

import java.util.List;

/**
 * RecyclerViewWithoutEmptyView plus an empty view (image and text) shown in place of an empty
 * list once setDataSource(list, image, text) has been given them.
 */
public class RecyclerView extends RecyclerViewWithoutEmptyView {

    private final View emptyView;
    /**
     * 0 and null mean "not configured"; while both are unset the empty view never shows.
     */
    private int emptyImg;
    private String emptyText;

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflated from the same milanix_empty_view layout as MilanixPullRecyclerView, then added
        // as a child of this view.
        emptyView = LayoutInflater.from(context).inflate(R.layout.milanix_empty_view, this, false);
        addView(emptyView);
    }

    @Override
    public void setDataSource(List<?> dataSource) {
        super.setDataSource(dataSource);
        // Shown only if an image or text was given and the data is null or empty. For example,
        // setDataSource(list, 0, null) never shows it, while an image id with an empty list does.
        boolean show = (emptyImg != 0 || emptyText != null) && (dataSource == null || dataSource.isEmpty());
        emptyView.setVisibility(show ? VISIBLE : GONE);
    }

    public void setDataSource(List<?> dataSource, int emptyImg, String emptyText) {
        this.emptyImg = emptyImg;
        this.emptyText = emptyText;
        ((ImageView) emptyView.findViewById(R.id.milanix_empty_img)).setImageResource(emptyImg);
        ((TextView) emptyView.findViewById(R.id.milanix_empty_text)).setText(emptyText);
        // Dispatches to the overriding one-argument method above, so the visibility rule is
        // applied in one place.
        setDataSource(dataSource);
    }
}
