/*
 * List view that shows a JSONArray by inflating the layout named in the itemLayout attribute for
 * each row and filling its views from the row's JSON object. Data comes from setDataSource or,
 * through setNetDataSource, from a POST response parsed as a JSON array. show() must be called to
 * install the delegate: it builds the DataBindHelper and the default BaseShowValueImpl, so
 * setBaseShowValue has effect only before show(). For each row the delegate wraps the inflated
 * view in a SimpleViewHolder, binds the JSON object, then calls the OnItemSetLisenter.
 */
package com.ralrarix.android.VientianeSpace.views.simpleRecyclerView;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.milanix.android.asukaandroid.MilanixActivity;
import com.milanix.android.asukaandroid.http.EGRequestParams;
import com.milanix.android.asukaandroid.widget.recycleView.BaseViewHolder;
import com.milanix.android.asukaandroid.widget.recycleView.RecyclerView;
import com.milanix.android.asukaandroid.widget.recycleView.UITableViewDelegate;
import com.ralrarix.android.VientianeSpace.R;
import com.ralrarix.android.VientianeSpace.http.HttpHelper;
import com.ralrarix.android.VientianeSpace.utils.FullyGridLayoutManager;

import java.util.List;

/**
 * 作用：简易的数据绑定列表，可以从xml中或者网络获取数据，绑定到视图元素
 */
public class SimpleRecyclerView extends RecyclerView {
    private LayoutInflater layoutInflater;
    /**
     * Overwritten on each inflation, so it holds the most recently created row view.
     */
    View layoutItemView;
    Context mcontext;
    /**
     * Read from itemLayout; the one-argument constructor leaves it and span at 0.
     */
    int layoutItemId;
    private int span ;

    private BaseShowValueImpl baseShowValueImpl;
    public void setBaseShowValue(BaseShowValueImpl baseShowValueImpl){
        this.baseShowValueImpl = baseShowValueImpl;
    }

    /**
     * Rows are read from here by position at bind time.
     */
    private JSONArray list;
    OnNetDataHandler onNetDataHandler;
    public void setOnNetDataHandler(OnNetDataHandler onNetDataHandler){
        this.onNetDataHandler = onNetDataHandler;
    }

    /**
     * Called after DataBindHelper has bound a row, so it can change or add to the bound values.
     */
    OnItemSetLisenter onItemSetLisenter;
    public void setOnItemSetLisenter(OnItemSetLisenter onItemSetLisenter){
        this.onItemSetLisenter = onItemSetLisenter;
    }

    /**
     * One helper serves all rows, so its tag cache comes from the first row bound and is keyed by
     * view id.
     */
    private DataBindHelper dataBind;

    public interface OnNetDataHandler{
        void onNetData(String response);
    }

    public SimpleRecyclerView(Context context) {
        super(context);
        this.mcontext = context;
    }

    public SimpleRecyclerView(final Context context, final AttributeSet attributeSet) {
        super(context, attributeSet);
        mcontext = context;
        TypedArray ta = context.obtainStyledAttributes(attributeSet,R.styleable.simpleRecyclerView);
        layoutItemId = ta.getResourceId(R.styleable.simpleRecyclerView_itemLayout, 0);
        // Without the span attribute, span defaults to 1 as in the three-argument constructor.
        span = ta.getInt(R.styleable.simpleRecyclerView_span,1);
    }

    public SimpleRecyclerView(final Context context, final AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        mcontext = context;
        TypedArray ta = context.obtainStyledAttributes(attributeSet,R.styleable.simpleRecyclerView);
        layoutItemId = ta.getResourceId(R.styleable.simpleRecyclerView_itemLayout, 0);
        span = ta.getInt(R.styleable.simpleRecyclerView_span,1);
    }

    @Override
    public void setDataSource(List<?> dataSource) {
        // The data source must be a JSONArray, or this cast throws ClassCastException.
        list = (JSONArray) dataSource;
        // Span 1 keeps the layout manager already in place; span 3, for example, switches to a
        // three-column grid.
        if (span != 1)
            getRecyclerView().setLayoutManager(new FullyGridLayoutManager(mcontext, span));

        super.setDataSource(dataSource);
    }

    /**
     * 初始化简易列表操作器
     *
     */
    public void show(){
        // Calling it again replaces the helper, dropping its cache, and installs a new delegate.
        init();
    }

    private void init(){

        dataBind = DataBindHelper.getInstance();
        if (baseShowValueImpl == null){
            baseShowValueImpl = new BaseShowValueImpl(mcontext);
        }
        dataBind.setShowValueImpl(baseShowValueImpl);

        this.setDelegate(new UITableViewDelegate() {

            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
                // Passing false lets the recycler attach the row itself while the parent still
                // supplies layout params.
                layoutItemView = LayoutInflater.from(mcontext).inflate(layoutItemId, parent, false);
                return new SimpleViewHolder(layoutItemView);
            }

            @Override
            public void onBindData(BaseViewHolder base, int position) {
                JSONObject jsonObject = list.getJSONObject(position);
                dataBind.bind(((SimpleViewHolder)base).mViews ,jsonObject);
                if (onItemSetLisenter != null){
                    onItemSetLisenter.onItemSet((SimpleViewHolder) base,position);
                }
            }
        });
    }

    public interface OnItemSetLisenter{
        void onItemSet(SimpleViewHolder simpleViewHolder, int index);
    }

    /**
     * 可以从网路获取数据设置数据
     */
    public void setNetDataSource(Activity activity, String url, EGRequestParams eGRequestParams) {
        // The activity must be an MilanixActivity, or this cast throws ClassCastException.
        HttpHelper.post((MilanixActivity) activity, url, eGRequestParams, new HttpHelper.Ok() {
            @Override
            public void complete(String response) {

            }

            @Override
            public void success(String response) {
                // Without a handler the response must be JSON array text; with one the raw text
                // goes to the handler and list is not set here.
                if (onNetDataHandler == null) {
                    list = JSON.parseArray(response);
                    setDataSource(list);
                }else {
                    onNetDataHandler.onNetData(response);
                }
            }
        });
    }

}
