/*
 * Base ActionBarState whose view is a full-size pull-to-refresh ExtendRecyclerView, with the
 * adapter type fixed by the ADP parameter. onCreateView builds the widget and applies the recorded
 * loading flags and adapter through onInitView. It then keeps the root FrameLayout in
 * mContentRootView, where subclasses can reach it.
 */
package com.melnetro.android.app;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.melnetro.android.ui.pullrefresh.PullToRefreshRecyclerView;
import com.melnetro.android.ui.pullrefresh.PullToRefreshView;
import com.melnetro.android.ui.pullrefresh.PullToRefreshView.OnPullRefreshListener;
import com.melnetro.android.ui.recyclerview.ExtendRecyclerView;

public abstract class PullToRefreshRecyclerViewBaseState<ADP extends RecyclerView.Adapter>
        extends ActionBarState
        implements OnPullRefreshListener<ExtendRecyclerView> {

    /**
     * Defaults: pull-to-refresh on, both loading modes off. The flags are copied to the widget
     * only in onInitView, so they must be set before onCreateView to take effect.
     */
    private boolean mPullRefreshEnabled = true;
    private boolean mPullLoadEnabled = false;      //上拉加载
    private boolean mScrollLoadEnabled = false;    //滑动自动加载

    protected Context mContext;
    protected ViewGroup mContentRootView;
    protected PullToRefreshRecyclerView mPullToRefreshRecyclerView;
    protected ExtendRecyclerView mRecyclerView;
    protected ADP mAdapter;

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getContext();
        FrameLayout rootView = new FrameLayout(mContext);

        mPullToRefreshRecyclerView = new PullToRefreshRecyclerView(mContext);
        mRecyclerView = mPullToRefreshRecyclerView.getRefreshableView();
        onInitView();
        rootView.addView(mPullToRefreshRecyclerView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Assigned only after onInitView returns, so an onInitView override sees mContentRootView
        // as null on the first creation.
        mContentRootView = rootView;

        return rootView;
    }

    public void setPullRefreshEnabled(boolean pullRefreshEnabled) {
        mPullRefreshEnabled = pullRefreshEnabled;
    }

    public void setPullLoadEnabled(boolean pullLoadEnabled) {
        // Enabling pull-up loading disables scroll loading, and passing false enables scroll
        // loading instead. After either setter is called, exactly one of the two modes is on.
        mPullLoadEnabled = pullLoadEnabled;
        mScrollLoadEnabled = !mPullLoadEnabled;
    }

    public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
        mScrollLoadEnabled = scrollLoadEnabled;
        mPullLoadEnabled = !mScrollLoadEnabled;
    }

    protected void onInitView() {
        mPullToRefreshRecyclerView.setPullRefreshEnabled(mPullRefreshEnabled);
        mPullToRefreshRecyclerView.setPullLoadEnabled(mPullLoadEnabled);
        mPullToRefreshRecyclerView.setScrollLoadEnabled(mScrollLoadEnabled);
        mPullToRefreshRecyclerView.setOnRefreshListener(this);

        // The adapter is kept in mAdapter with its ADP type, letting subclasses use it without
        // casting the RecyclerView's adapter.
        mAdapter = getAdapter();
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Empty defaults that subclasses may override.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshView<ExtendRecyclerView> refreshView) {
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshView<ExtendRecyclerView> refreshView) {
    }

    protected abstract ADP getAdapter();
}
