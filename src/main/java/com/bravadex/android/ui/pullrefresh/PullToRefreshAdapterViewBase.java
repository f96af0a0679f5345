/*
 * Edge tests for an AbsListView, based on its laid-out children. Pull down needs the first item's
 * top within the top padding, and pull up needs the last item's bottom within the bottom padding.
 * An empty list is ready both ways. onScrollStateChanged starts loading when a scroll settles at
 * that end. The header comes from createHeaderLayout, whose type keeps the pull scale.
 */
package com.bravadex.android.ui.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;

/**
 * Pull to refresh over a list or grid: pulling down works at the top of the list, pulling up at
 * its end; with scroll loading, reaching the end loads more by itself.
 */
public abstract class PullToRefreshAdapterViewBase<T extends AbsListView> extends PullToRefreshBase<T>
        implements AbsListView.OnScrollListener {

    public PullToRefreshAdapterViewBase(Context context) {
        super(context);
    }

    public PullToRefreshAdapterViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshAdapterViewBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected LoadingLayout createHeaderLoadingLayout(Context context, AttributeSet attrs) {
        return createHeaderLayout(context, attrs);
    }

    protected LoadingLayoutBase2 createHeaderLayout(Context context, AttributeSet attrs) {
        return new HeaderLoadingLayout(context);
    }

    /**
     * The list has an adapter with items, and has laid them out.
     */
    public boolean isContentReady() {
        T view = getRefreshableView();
        Adapter adapter = view.getAdapter();
        // A child count above zero means the list has laid out views, not just that the adapter
        // has items.
        return adapter != null && !adapter.isEmpty() && view.getChildCount() > 0;
    }

    @Override
    protected boolean isReadyForPullDown() {
        T view = getRefreshableView();
        if (view.getChildCount() == 0) {
            // No children yet, so nothing is in the way of the header.
            return true;
        }
        View first = view.getChildAt(0);
        // Top padding counts: with paddingTop 10, a first child at top 10 passes, while one at 9
        // does not.
        return view.getFirstVisiblePosition() == 0 && first.getTop() >= view.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullUp() {
        T view = getRefreshableView();
        Adapter adapter = view.getAdapter();
        if (adapter == null || adapter.isEmpty()) {
            return true;
        }
        // For example, 10 items give a last index of 9; if the list shows only up to 8, a pull up
        // is not ready.
        int last = adapter.getCount() - 1;
        if (view.getLastVisiblePosition() < last) {
            return false;
        }
        View lastChild = view.getChildAt(view.getChildCount() - 1);
        // The last child must sit inside the bottom padding: a height of 820 with paddingBottom 20
        // accepts a bottom of 800, but not 801.
        return lastChild != null && lastChild.getBottom() <= view.getHeight() - view.getPaddingBottom();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (isScrollLoadEnabled() && scrollState == SCROLL_STATE_IDLE && isReadyForPullUp()) {
            startLoading();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
