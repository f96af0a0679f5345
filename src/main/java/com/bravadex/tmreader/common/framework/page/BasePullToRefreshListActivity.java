/*
 * Activity whose content is a pull-to-refresh list, built in loadContent, so when the login check
 * is on it exists only after login succeeds. The list is created, installed as the content view,
 * then configured with the enable flags, this activity as refresh listener, and the subclass
 * adapter. The flags keep their defaults (refresh on, pull load and scroll load off) because this
 * class has no setters for them.
 */
package com.bravadex.tmreader.common.framework.page;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.bravadex.android.ui.pullrefresh.ListPullRefreshLayout;
import com.bravadex.android.ui.pullrefresh.PullRefreshBase;

/**
 * An {@link ActionBarActivity} that contains {@link ListView} and supports pull refresh and
 * load more.
 */

public abstract class BasePullToRefreshListActivity extends ActionBarActivity
        implements PullRefreshBase.OnRefreshListener<ListView> {

    protected ListPullRefreshLayout mPullToRefreshListView;
    protected ListView mListView;

    private boolean mPullRefreshEnabled = true;
    private boolean mPullLoadEnabled = false;
    private boolean mScrollLoadEnabled = false;

    @Override
    protected void loadContent() {
        super.loadContent();
        // mPullToRefreshListView and mListView stay null until this runs, and onInitView needs
        // them.
        setContentView(createContentView());
        onInitView();
    }

    protected View createContentView() {
        FrameLayout layout = new FrameLayout(this);
        mPullToRefreshListView = new ListPullRefreshLayout(this);
        mListView = mPullToRefreshListView.getRefreshableView();
        // The list fills the frame in both directions.
        layout.addView(mPullToRefreshListView,
                new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT
                ));
        return layout;
    }

    protected void onInitView() {
        mPullToRefreshListView.setPullRefreshEnabled(mPullRefreshEnabled);
        mPullToRefreshListView.setPullLoadEnabled(mPullLoadEnabled);
        mPullToRefreshListView.setScrollLoadEnabled(mScrollLoadEnabled);
        mPullToRefreshListView.setOnRefreshListener(this);
        // getAdapter is called once for each loadContent call.
        mListView.setAdapter(getAdapter());
    }

    protected abstract BaseAdapter getAdapter();

}
