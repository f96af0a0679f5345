/*
 * Pull-to-refresh container over an ExtendRecyclerView laid out as a vertical list, with a
 * ProgressFooterLayout as its loading layout. The recycler view takes its view attributes from a
 * stub layout resource rather than from the container's own attributes. The visible-position
 * queries forward to the recycler view and answer -1 while it is absent.
 */
package com.bravadex.android.ui.pullrefresh;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.Pair;

import com.bravadex.android.ui.pullrefresh.recyclerview.ExtendLinearLayoutManager;
import com.bravadex.android.ui.pullrefresh.recyclerview.ExtendRecyclerView;
import com.bravadex.android.ui.pullrefresh.recyclerview.XmlLayoutUtils;

/**
 * 支持RecyclerView下拉刷新
 */
public class RecyclerPullRefreshLayout extends PullRefreshRecyclerBase<ExtendRecyclerView> {

    private static final boolean DEBUG = PullRefreshConfig.DEBUG;

    /**
     * Constructor
     */
    public RecyclerPullRefreshLayout(Context context) {
        super(context);
    }

    

    @Override
    public ExtendRecyclerView createRefreshView(Context context, AttributeSet attrs) {
        Pair<AttributeSet, XmlResourceParser> pair = XmlLayoutUtils.openLayoutParser(context);
        // The parser must stay open until the view has read the attributes, so it is closed only
        // after construction. A null attribute set from a failed parse still builds a view.
        ExtendRecyclerView recyclerView = new ExtendRecyclerView(context, pair.first);
        XmlLayoutUtils.closeParser(pair.second);
        // 1 = vertical orientation
        recyclerView.setLayoutManager(new ExtendLinearLayoutManager(context, 1, false));
        recyclerView.setHasFixedSize(true);
        return recyclerView;
    }

    @Override
    protected int getFirstVisiblePosition() {
        return mRecyclerView != null ? mRecyclerView.getFirstVisiblePosition() : -1;
    }

    @Override
    protected int getLastVisiblePosition() {
        return mRecyclerView != null ? mRecyclerView.getLastVisiblePosition() : -1;
    }

    @Override
    protected LoadingLayout createLoadingLayout(Context context, AttributeSet attrs) {
        return new ProgressFooterLayout(context);
    }
    
}
