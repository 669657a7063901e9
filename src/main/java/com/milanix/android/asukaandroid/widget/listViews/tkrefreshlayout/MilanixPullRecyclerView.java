/*
 * Stacks a SwipeRefreshLayout holding a vertical RecyclerView, an empty view and a bottom progress
 * bar inside one FrameLayout. A swipe or startRefresh calls onRefresh. Scrolling down to the end
 * calls onLoadMore once and sets the loading flag. The caller must finish either action with
 * endRefresh, which clears both indicators and allows the next load. setAdapter must come before
 * setList, which hands the data to the adapter and toggles the empty view.
 */
package com.milanix.android.asukaandroid.widget.listViews.tkrefreshlayout;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.milanix.android.asukaandroid.R;
import com.milanix.android.asukaandroid.widget.listViews.BaseRecyclerAdapter;
import com.milanix.android.asukaandroid.widget.listViews.RefreshCallBack;

/**
 * A list with pull-to-refresh (SwipeRefreshLayout) and load-more when scrolled to its end, both
 * reported to the RefreshCallBack; endRefresh stops either indicator.
 */
public class MilanixPullRecyclerView extends FrameLayout {

    /**
     * The empty view is shown only after setList(list, img, text) has set hasEmpty and the list is
     * null or empty.
     */
    public View emptyView;
    private final SwipeRefreshLayout refreshLayout;
    private final RecyclerView recyclerView;
    private final ProgressBar loadMoreBar;
    private BaseRecyclerAdapter adapter;
    private RefreshCallBack callBack;
    /**
     * loading blocks repeated onLoadMore calls until endRefresh. pendingRefresh remembers a
     * startRefresh that had no callback. hasEmpty enables the empty view.
     */
    private boolean loading, pendingRefresh, hasEmpty;

    public MilanixPullRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshLayout = new SwipeRefreshLayout(context);
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        refreshLayout.addView(recyclerView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Children are added in order (list, empty view, bar), so later ones draw above the list.
        addView(refreshLayout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Inflated without attaching so that the frame's layout params apply; it is added on the
        // next line.
        emptyView = LayoutInflater.from(context).inflate(R.layout.milanix_empty_view, this, false);
        addView(emptyView);
        loadMoreBar = new ProgressBar(context);
        loadMoreBar.setVisibility(GONE);
        addView(loadMoreBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (callBack != null) callBack.onRefresh();
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // Load-more fires only on a downward scroll when the list cannot scroll further
                // down, no load is running, no refresh is showing and a callback exists. loading
                // then stays true until endRefresh, so further scrolls at the end do nothing.
                if (dy > 0 && !loading && !refreshLayout.isRefreshing() && callBack != null
                        && !view.canScrollVertically(1)) {
                    loading = true;
                    loadMoreBar.setVisibility(VISIBLE);
                    callBack.onLoadMore();
                }
            }
        });
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setAdapter(BaseRecyclerAdapter adapter) {
        this.adapter = adapter;
        recyclerView.setAdapter(adapter);
    }

    @SuppressWarnings("unchecked")
    public void setList(JSONArray list) {
        // The JSONArray is passed straight to the adapter, whose list becomes it. adapter is null
        // until setAdapter is called.
        adapter.setList(list);
        // Without the three-argument setList, hasEmpty stays false and an empty list shows nothing
        // at all.
        emptyView.setVisibility(hasEmpty && (list == null || list.isEmpty()) ? VISIBLE : GONE);
    }

    public void setList(JSONArray list, int emptyImg, String emptyText) {
        // hasEmpty is never cleared, so later single-argument setList calls also show the empty
        // view for empty data.
        hasEmpty = true;
        ((ImageView) emptyView.findViewById(R.id.milanix_empty_img)).setImageResource(emptyImg);
        ((TextView) emptyView.findViewById(R.id.milanix_empty_text)).setText(emptyText);
        setList(list);
    }

    /** A refresh started before the callback is set runs once setCallBack gives it one. */
    public void setCallBack(RefreshCallBack callBack) {
        this.callBack = callBack;
        // Runs a startRefresh that came before any callback, and only once, because the flag is
        // cleared first.
        if (pendingRefresh && callBack != null) {
            pendingRefresh = false;
            callBack.onRefresh();
        }
    }

    public void startRefresh() {
        // The spinner shows at once even when the callback is missing; the refresh is then
        // deferred through pendingRefresh.
        refreshLayout.setRefreshing(true);
        if (callBack != null) callBack.onRefresh();
        else pendingRefresh = true;
    }

    /**
     * Must be called after both refresh and load-more, since it alone resets loading and hides the
     * bar.
     */
    public void endRefresh() {
        refreshLayout.setRefreshing(false);
        loading = false;
        loadMoreBar.setVisibility(GONE);
    }
}
