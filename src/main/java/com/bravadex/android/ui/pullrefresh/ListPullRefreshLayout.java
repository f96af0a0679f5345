/*
 * Pull-to-refresh container whose scrolling content is a plain ListView created in code;
 * pull-to-load is switched off in the constructor, so only pulling to refresh stays enabled.
 */
package com.bravadex.android.ui.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 通用的listview下拉刷新
 */
public class ListPullRefreshLayout extends PullRefreshBase<ListView> implements
                                                                    AbsListView.OnScrollListener {

	public ListPullRefreshLayout(Context context) {
		this(context, null);
	}

	public ListPullRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
        setPullLoadEnabled(false);
	}
	
	@Override
	public ListView createRefreshView(Context context, AttributeSet attrs) {
		// The attributes are not passed on, so XML attributes never reach the list.
		return new ListView(context);
	}
}
