/*
 * Adds scroll loading for a RecyclerView, whose scroll events the AbsListView path in
 * PullRefreshBase never sees. A RecyclerView scroll listener starts loading when scrolling stops
 * with the last item visible. Subclasses supply the first and last visible positions.
 */
package com.bravadex.android.ui.pullrefresh;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * Pull to refresh over a RecyclerView; with scroll loading, reaching the last item loads more.
 */
public abstract class PullRefreshRecyclerBase<T extends RecyclerView> extends PullRefreshBase<T> {

    /**
     * Assigned inside createRefreshableView, which runs from the superclass constructor; because
     * the field has no initializer, it keeps that value.
     */
    protected T mRecyclerView;

    public PullRefreshRecyclerBase(Context context) {
        super(context);
    }

    public PullRefreshRecyclerBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected T createRefreshableView(Context context, AttributeSet attrs) {
        mRecyclerView = super.createRefreshableView(context, attrs);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                // With 20 items the last index is 19, so loading starts once position 19 is
                // visible.
                if (isScrollLoadEnabled() && newState == RecyclerView.SCROLL_STATE_IDLE && adapter != null
                        && getLastVisiblePosition() >= adapter.getItemCount() - 1) {
                    startLoading();
                }
            }
        });
        return mRecyclerView;
    }

    @Override
    protected LoadingLayout createFooterLoadingLayout(Context context, AttributeSet attrs) {
        // The footer comes from createLoadingLayout, a hook subclasses can override.
        return createLoadingLayout(context, attrs);
    }

    protected LoadingLayout createLoadingLayout(Context context, AttributeSet attrs) {
        return new LoadingLayoutBase(context);
    }

    protected abstract int getFirstVisiblePosition();

    protected abstract int getLastVisiblePosition();
}
