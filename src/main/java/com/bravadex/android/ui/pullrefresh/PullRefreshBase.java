/*
 * Adapts PullToRefreshBase to any content view. The subclass builds the view, a list view gets
 * this class as its scroll listener, and the edge tests use canScrollVertically, so pull down
 * starts at the top and pull up at the bottom. Its own listener type is bridged to the base
 * listener, which passes this view on.
 */
package com.bravadex.android.ui.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

/**
 * Pull to refresh with the content made by {@link #createRefreshView}; for a list it also loads
 * more once scrolled to the end, when scroll loading is on.
 */
public abstract class PullRefreshBase<T extends View> extends PullToRefreshBase<T>
        implements AbsListView.OnScrollListener {

    public interface OnRefreshListener<V extends View> {

        void onPullDownToRefresh(PullRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullRefreshBase<V> refreshView);
    }

    public PullRefreshBase(Context context) {
        super(context);
    }

    public PullRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract T createRefreshView(Context context, AttributeSet attrs);

    @Override
    protected T createRefreshableView(Context context, AttributeSet attrs) {
        T view = createRefreshView(context, attrs);
        // Only AbsListView has setOnScrollListener, so other views, a RecyclerView for one, get no
        // scroll loading here.
        if (view instanceof AbsListView) {
            ((AbsListView) view).setOnScrollListener(this);
        }
        return view;
    }

    public void setOnRefreshListener(final OnRefreshListener<T> listener) {
        // A null listener clears the base listener rather than wrapping null.
        setOnRefreshListener(listener == null ? null : new PullToRefreshBase.OnRefreshListener<T>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<T> refreshView) {
                listener.onPullDownToRefresh(PullRefreshBase.this);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<T> refreshView) {
                listener.onPullUpToRefresh(PullRefreshBase.this);
            }
        });
    }

    @Override
    protected boolean isReadyForPullDown() {
        // canScrollVertically(-1) is false once the content cannot move further, that is, once its
        // top shows.
        return !getRefreshableView().canScrollVertically(-1);
    }

    @Override
    protected boolean isReadyForPullUp() {
        return !getRefreshableView().canScrollVertically(1);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Fires only when scrolling settles at the bottom; startLoading itself ignores repeats
        // while loading or when there is no more data.
        if (isScrollLoadEnabled() && scrollState == SCROLL_STATE_IDLE && isReadyForPullUp()) {
            startLoading();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
