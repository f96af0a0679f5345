/*
 * Base activity that shows one pull-to-refresh ListView filling the screen; the subclass supplies
 * the adapter and, through OnPullRefreshListener, the refresh callbacks. The view is built in
 * onLoginReady rather than onCreate, so mPullToRefreshListView and mListView stay null until login
 * is ready.
 */
package com.melnetro.android.app;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.melnetro.android.ui.pullrefresh.PullToRefreshListView;
import com.melnetro.android.ui.pullrefresh.PullToRefreshView.OnPullRefreshListener;

public abstract class PullToRefreshListBaseActivity extends ActionBarActivity
        implements OnPullRefreshListener<ListView> {

    /**
     * These flags are private with no setters here, so every subclass gets pull-to-refresh on and
     * both pull-up and scroll loading off.
     */
    private boolean mPullRefreshEnabled = true;
    private boolean mPullLoadEnabled = false;
    private boolean mScrollLoadEnabled = false;

    protected PullToRefreshListView mPullToRefreshListView;
    protected ListView mListView;

    @Override
    protected void onLoginReady() {
        super.onLoginReady();
        // createContentView must run before onInitView, which configures the fields it assigns.
        setContentView(createContentView());
        onInitView();
    }

    protected View createContentView() {
        FrameLayout container = new FrameLayout(this);
        mPullToRefreshListView = new PullToRefreshListView(this);
        mListView = mPullToRefreshListView.getRefreshableView();
        container.addView(mPullToRefreshListView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        return container;
    }

    protected void onInitView() {
        mPullToRefreshListView.setPullRefreshEnabled(mPullRefreshEnabled);
        mPullToRefreshListView.setPullLoadEnabled(mPullLoadEnabled);
        mPullToRefreshListView.setScrollLoadEnabled(mScrollLoadEnabled);
        mPullToRefreshListView.setOnRefreshListener(this);
        mListView.setAdapter(getAdapter());
    }

    protected abstract BaseAdapter getAdapter();
}
