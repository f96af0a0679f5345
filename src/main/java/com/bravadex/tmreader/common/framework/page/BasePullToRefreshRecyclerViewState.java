/*
 * Abstract page state that puts a pull-to-refresh RecyclerView inside a full-size FrameLayout and
 * binds the subclass's adapter to it. onCreateView creates the refresh layout and takes its
 * refreshable RecyclerView. It then calls onInitView, which copies the three enable flags into the
 * layout, registers this object as the refresh listener and sets the adapter from getAdapter. The
 * flags are plain fields read only in onInitView, so the setters take effect only if they run
 * before the view is created. Both refresh callbacks are empty and are left to subclasses.
 */
package com.bravadex.tmreader.common.framework.page;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bravadex.android.ui.pullrefresh.PullRefreshBase;
import com.bravadex.android.ui.pullrefresh.RecyclerPullRefreshLayout;
import com.bravadex.android.ui.pullrefresh.recyclerview.ExtendRecyclerView;

public abstract class BasePullToRefreshRecyclerViewState<ADP extends RecyclerView.Adapter> extends AbstractActionBarState
        implements PullRefreshBase.OnRefreshListener<ExtendRecyclerView> {

    /**
     * The refresh layout wraps mRecyclerView; both are replaced each time onCreateView runs.
     */
    protected RecyclerPullRefreshLayout mPullToRefreshRecyclerView;
    // 列表内容
    protected ExtendRecyclerView mRecyclerView;
    // 适配器
    protected ADP mAdapter;
    protected Context mContext;

    protected ViewGroup mContentRootView;

    /**
     * Defaults: pull-down refresh is on, while pull-up loading and scroll-to-bottom loading are
     * off.
     */
    private boolean mPullRefreshEnabled = true;
    private boolean mPullLoadEnabled = false;
    private boolean mScrollLoadEnabled = false;

    @Override
    protected View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        mContext = getContext();
        FrameLayout relativeLayout = new FrameLayout(mContext);
        mPullToRefreshRecyclerView = new RecyclerPullRefreshLayout(mContext);
        mRecyclerView = mPullToRefreshRecyclerView
                .getRefreshableView();
        onInitView();
        relativeLayout.addView(mPullToRefreshRecyclerView,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
        // The FrameLayout is both the returned view and mContentRootView, so subclasses can reach
        // the root container.
        mContentRootView = relativeLayout;
        return relativeLayout;
    }

    /**
     * 设置下拉刷新功能是否可用
     */
    public void setPullRefreshEnabled(boolean pullRefreshEnabled) {
        mPullRefreshEnabled = pullRefreshEnabled;
    }

    /**
     * 设置上拉加载更多是否可用
     */
    public void setPullLoadEnabled(boolean pullLoadEnabled) {
        // Pull-up loading and scroll loading are kept opposite, so enabling one disables the
        // other; for example, setPullLoadEnabled(false) turns scroll loading on.
        mPullLoadEnabled = pullLoadEnabled;
        mScrollLoadEnabled = !pullLoadEnabled;
    }

    /**
     * 设置滑动到底部自动加载更多是否可用
     */
    public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
        mScrollLoadEnabled = scrollLoadEnabled;
        mPullLoadEnabled = !scrollLoadEnabled;
    }

    /**
     * An override that skips super leaves the flags, the listener and the adapter unset;
     * getAdapter is called once per view creation.
     */
    protected void onInitView() {
        mPullToRefreshRecyclerView.setPullRefreshEnabled(mPullRefreshEnabled);
        mPullToRefreshRecyclerView.setPullLoadEnabled(mPullLoadEnabled);
        mPullToRefreshRecyclerView.setScrollLoadEnabled(mScrollLoadEnabled);
        mPullToRefreshRecyclerView.setOnRefreshListener(this);
        mAdapter = getAdapter();
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onPullDownToRefresh(PullRefreshBase<ExtendRecyclerView> refreshView) {

    }

    @Override
    public void onPullUpToRefresh(PullRefreshBase<ExtendRecyclerView> refreshView) {

    }

    protected abstract ADP getAdapter();
}
