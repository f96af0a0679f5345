/*
 * Configures PullToRefreshBase for a header-only grid. The grid it creates is a
 * ScrollAwareGridView that reports its scrolling to this view, and the header is a
 * HeaderLoadingLayout. Every constructor switches pull-to-load off.
 */
package com.melnetro.android.ui.pullrefresh;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.GridView;

import com.melnetro.android.ui.ScrollAwareGridView;

public class PullToRefreshHeaderGridView extends PullToRefreshBase {

    @Override
    public GridView createGridView(Context context, AttributeSet attrs) {
        // Returns the scroll-aware grid through the GridView return type.
        return createScrollGridView(context, attrs);
    }

    public PullToRefreshHeaderGridView(Context context) {
        this(context, null);
    }

    public PullToRefreshHeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Pull-to-load is switched off once the base constructor has run; the one-argument
        // constructor reaches this through this(context, null).
        setPullLoadEnabled(false);
    }

    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public PullToRefreshHeaderGridView(Context context, AttributeSet attrs,
                                       int defStyle) {
        super(context, attrs, defStyle);
        setPullLoadEnabled(false);
    }

    public ScrollAwareGridView createScrollGridView(Context context, AttributeSet attrs) {
        ScrollAwareGridView gridView = new ScrollAwareGridView(context);
        // This view is registered as the grid's scroll listener, so PullToRefreshBase receives the
        // grid's scroll events.
        gridView.setOnScrollListener(this);
        return gridView;
    }

    @Override
    protected LoadingLayout createHeaderLayout(Context context, AttributeSet attrs) {
        // Gives the base class a HeaderLoadingLayout as its header.
        return new HeaderLoadingLayout(context);
    }

}
