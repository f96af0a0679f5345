/*
 * Wraps a HeaderGridView in the pull-to-refresh base. The grid comes from createRefreshableView
 * and a HeaderLoadingLayout header from createHeaderLayout, and every constructor turns
 * pull-to-load off once the base class is built.
 */
package com.bravadex.android.ui.pullrefresh;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.GridView;
import com.bravadex.android.ui.common.HeaderGridView;

/**
 * 带自定义下拉Header GridView，封装
 * 
 */
public class PullToRefreshHeaderGridView extends
        PullToRefreshAdapterViewBase<GridView> {

    @Override
    public GridView createRefreshableView(Context context, AttributeSet attrs) {
        return createGridView(context, attrs);
    }

    public PullToRefreshHeaderGridView(Context context) {
        this(context, null);
    }

    public PullToRefreshHeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only the pull-down header stays enabled; the three-argument constructor does the same.
        setPullLoadEnabled(false);
    }

    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public PullToRefreshHeaderGridView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        setPullLoadEnabled(false);
    }

    public HeaderGridView createGridView(Context context, AttributeSet attrs) {
        HeaderGridView gv = new HeaderGridView(context);
        // Registers this wrapper as the grid's scroll listener, so the wrapper receives the grid's
        // scroll events.
        gv.setOnScrollListener(this);
        return gv;
    }

    @Override
    protected LoadingLayoutBase2 createHeaderLayout(Context context, AttributeSet attrs) {
        return new HeaderLoadingLayout(context);
    }

}
