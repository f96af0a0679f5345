/*
 * Action bar state that builds a pull-to-refresh list in onCreateView, applies its enable flags,
 * registers itself as the refresh listener, and attaches the subclass adapter. The setters only
 * change fields, and the flags are read once in onInitView, so they must be called before the view
 * is created. Pull load and scroll load are kept mutually exclusive by the setters.
 */
package com.bravadex.tmreader.common.framework.page;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.bravadex.android.ui.pullrefresh.ListPullRefreshLayout;
import com.bravadex.android.ui.pullrefresh.PullRefreshBase;

/**
 * An {@link AbstractActionBarState} that contains {@link ListView} and supports pull refresh and
 * load more.
 *
 */

public abstract class BasePullToRefreshListState extends AbstractActionBarState
        implements PullRefreshBase.OnRefreshListener<ListView> {

    protected Context mContext;
    protected ListPullRefreshLayout mPullToRefreshListView;
    protected ListView mListView;

    private boolean mPullRefreshEnabled = true;
    private boolean mPullLoadEnabled = false;
    private boolean mScrollLoadEnabled = false;

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The context is kept for subclasses; it is null until the view is created.
        mContext = getContext();
        FrameLayout layout = new FrameLayout(mContext);
        mPullToRefreshListView = new ListPullRefreshLayout(mContext);
        mListView = mPullToRefreshListView.getRefreshableView();
        // The list is configured and given its adapter before it is added to the frame.
        onInitView();
        layout.addView(mPullToRefreshListView,
                new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT
                ));
        return layout;
    }

    public void setPullRefreshEnabled(boolean pullRefreshEnabled) {
        this.mPullRefreshEnabled = pullRefreshEnabled;
    }

    public void setPullLoadEnabled(boolean pullLoadEnabled) {
        this.mPullLoadEnabled = pullLoadEnabled;
        // Turning pull load on turns scroll load off, and the reverse. For example,
        // setPullLoadEnabled(false) leaves scroll load on.
        this.mScrollLoadEnabled = !pullLoadEnabled;
    }

    public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
        this.mScrollLoadEnabled = scrollLoadEnabled;
        this.mPullLoadEnabled = !scrollLoadEnabled;
    }

    protected void onInitView() {
        mPullToRefreshListView.setPullRefreshEnabled(mPullRefreshEnabled);
        mPullToRefreshListView.setPullLoadEnabled(mPullLoadEnabled);
        mPullToRefreshListView.setScrollLoadEnabled(mScrollLoadEnabled);
        mPullToRefreshListView.setOnRefreshListener(this);
        mListView.setAdapter(getAdapter());
    }

    protected abstract BaseAdapter getAdapter();

    @Override
    public void onPullDownToRefresh(PullRefreshBase<ListView> refreshView) {

    }

    @Override
    public void onPullUpToRefresh(PullRefreshBase<ListView> refreshView) {

    }

}
