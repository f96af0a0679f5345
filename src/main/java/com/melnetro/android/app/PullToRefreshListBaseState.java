/*
 * Base ActionBarState whose view is a single full-size pull-to-refresh ListView. Subclasses supply
 * the adapter and may override the empty pull-down and pull-up callbacks. The loading setters only
 * record flags; onCreateView copies them to the widget through onInitView.
 */
package com.melnetro.android.app;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.melnetro.android.ui.pullrefresh.PullToRefreshListView;
import com.melnetro.android.ui.pullrefresh.PullToRefreshView;
import com.melnetro.android.ui.pullrefresh.PullToRefreshView.OnPullRefreshListener;

public abstract class PullToRefreshListBaseState extends ActionBarState
        implements OnPullRefreshListener<ListView> {

    /**
     * Read only in onInitView, so changes made after onCreateView are not applied until the view
     * is created again.
     */
    private boolean mPullRefreshEnabled = true;
    private boolean mPullLoadEnabled = false;
    private boolean mScrollLoadEnabled = false;

    protected Context mContext;
    protected ListView mListView;
    protected PullToRefreshListView mPullToRefreshListView;

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getContext();
        FrameLayout rootView = new FrameLayout(mContext);

        mPullToRefreshListView = new PullToRefreshListView(mContext);
        mListView = mPullToRefreshListView.getRefreshableView();
        // onInitView runs before the list is attached to the root; it needs only the fields
        // assigned just above.
        onInitView();

        rootView.addView(mPullToRefreshListView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        return rootView;
    }

    public void setPullRefreshEnabled(boolean pullRefreshEnabled) {
        mPullRefreshEnabled = pullRefreshEnabled;
    }

    /**
     * Pull-up loading and scroll loading are kept mutually exclusive: setPullLoadEnabled(true)
     * turns scroll loading off, and setPullLoadEnabled(false) turns it on. The initial state, with
     * both off, cannot be restored through these setters.
     */
    public void setPullLoadEnabled(boolean pullLoadEnabled) {
        mPullLoadEnabled = pullLoadEnabled;
        mScrollLoadEnabled = !mPullLoadEnabled;
    }

    public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
        // Mirror of setPullLoadEnabled: setScrollLoadEnabled(false) leaves pull-up loading
        // enabled.
        mScrollLoadEnabled = scrollLoadEnabled;
        mPullLoadEnabled = !mScrollLoadEnabled;
    }

    protected void onInitView() {
        mPullToRefreshListView.setPullRefreshEnabled(mPullRefreshEnabled);
        mPullToRefreshListView.setPullLoadEnabled(mPullLoadEnabled);
        mPullToRefreshListView.setScrollLoadEnabled(mScrollLoadEnabled);
        mPullToRefreshListView.setOnRefreshListener(this);
        // getAdapter is called each time the view is created, and the adapter is not kept in a
        // field here.
        mListView.setAdapter(getAdapter());
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshView<ListView> refreshView) {
        // 当用户下拉刷新的时候进行回调
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshView<ListView> refreshView) {
        // 当用户上拉刷新的时候进行回调
    }

    protected abstract BaseAdapter getAdapter();
}
