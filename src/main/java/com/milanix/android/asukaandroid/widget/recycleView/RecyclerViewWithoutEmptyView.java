/*
 * Wraps a vertical RecyclerView, inflated from a layout, inside a FrameLayout and fills it through
 * an inner adapter. That adapter hands holder creation and binding to a UITableViewDelegate.
 * setDataSource passes the list to the adapter and hides the RecyclerView when the list is null or
 * empty. setDelegate stores the delegate and re-applies the current list so the rows are rebuilt
 * with it. A delegate must be set before rows are laid out; without one the adapter only logs an
 * error.
 */
package com.milanix.android.asukaandroid.widget.recycleView;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.milanix.android.asukaandroid.R;
import com.milanix.android.asukaandroid.comm.utils.LogUtil;

import java.util.List;

/**
 * Title: 自定义 RecyclerView
 */
public class RecyclerViewWithoutEmptyView extends FrameLayout{

    private static String TAG = "RecyclerView";

    /**
     * Last list given to setDataSource. It is null until then, so the adapter built in init starts
     * with zero items.
     */
    private List<?> dataSource;

    private BaseListAdapter adapter;
    public RecyclerViewWithoutEmptyView(Context context) {
        this(context, null);
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public RecyclerViewWithoutEmptyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Assigned in init from the inflated layout and also returned by getRecyclerView.
     */
    public RecyclerView recyclerView;

    public RecyclerViewWithoutEmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The layout is inflated attached to this frame, so findViewById can find the RecyclerView
     * child. The adapter is created here while dataSource is still null, giving a count of 0.
     */
    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_recycler_without_empty, this, true);
        recyclerView = findViewById(R.id.eg_recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL,
                false);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new BaseListAdapter(getContext(), dataSource);
        recyclerView.setAdapter(adapter);

    }

    private UITableViewDelegate delegate;

    /**
     * Re-applying the stored list triggers notifyDataSetChanged, so the rows are rebuilt through
     * the new delegate.
     */
    public void setDelegate(UITableViewDelegate delegate) {
        this.delegate = delegate;
        setDataSource(dataSource);
    }

    /**
     * The adapter keeps this same list reference. An empty list gives a count of 0 and sets the
     * RecyclerView to GONE; a list of 3 shows it.
     */
    public void setDataSource(List<?> dataSource) {
        this.dataSource = dataSource;
        adapter.updateView(this.dataSource);
        if (this.dataSource != null && this.dataSource.size() > 0) {
            recyclerView.setVisibility(VISIBLE);
        } else {
            recyclerView.setVisibility(GONE);
        }
    }

    /**
     * Only notifies the adapter. The caller must already have removed the item from the list so
     * that getItemCount drops by one to match.
     */
    public void reMoveItem(int position) {
        adapter.notifyItemRemoved(position);
    }

    /**
     * Reads delegate from the enclosing view on each call, so a delegate set later takes effect on
     * the next create or bind.
     */
    private class BaseListAdapter<T extends BaseViewHolder> extends RecyclerView.Adapter {

        private List<?> mList;
        private Context mContext;

        public BaseListAdapter(Context mContext, List<?> mList) {
            this.mList = mList;
            this.mContext = mContext;
        }

        public void updateView(List<?> list) {
            this.mList = list;
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            if (delegate != null) {
                return delegate.getItemViewHolder(viewGroup, i);
            } else {
                LogUtil.e("请给RecyclerView设置delegate");
            }
            return null;
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            LogUtil.d("onBindViewHolder, i: " + i + ", viewHolder: " + viewHolder);
            BaseViewHolder baseViewHolder = (BaseViewHolder) viewHolder;
            // Stored on the holder before the delegate binds it, so click handlers see the current
            // row.
            baseViewHolder.position = i;
            if (delegate != null) {
                delegate.onBindData(baseViewHolder, i);
            } else {
                LogUtil.e("请给RecyclerView设置delegate");
            }
        }

        @Override
        public int getItemCount() {
            if (mList != null) {
                return mList.size();
            }
            return 0;
        }

        /**
         * Each position is its own view type, for example row 4 gives viewType 4. Holders are
         * therefore never reused across positions, and the delegate receives the row index as
         * viewType.
         */
        @Override
        public int getItemViewType(int position) {
            return position;
        }
    }
}
