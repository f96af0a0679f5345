/*
 * RecyclerView that keeps header and footer items and, whenever any exist, installs the adapter
 * wrapped in a HeaderFooterWrapperAdapter that shares these lists. getAdapter hands back the
 * caller's own adapter, while getRealAdapter returns the installed one. The visible-position
 * helpers read from a LinearLayoutManager, grid ones included, and otherwise return -1.
 */
package com.bravadex.android.ui.pullrefresh.recyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * 支持添加headers与footers的RecyclerView
 * 
 */
public class ExtendRecyclerView extends RecyclerView {

    static class HeaderFooterItem {

        public Object data;

        public View view;

        public HeaderFooterItem(View view) {
            this.view = view;
        }
    }

    /**
     * Passed by reference to the wrapper, so items added later change its counts without
     * re-wrapping.
     */
    private ArrayList<HeaderFooterItem> headerViews = new ArrayList<HeaderFooterItem>();
    private ArrayList<HeaderFooterItem> footerViews = new ArrayList<HeaderFooterItem>();


    public ExtendRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getHeaderViewsCount() {
        return headerViews.size();
    }

    public void addFooter(View v, Object data) {
        HeaderFooterItem item = new HeaderFooterItem(v);
        item.data = data;
        footerViews.add(item);

        Adapter adapter = super.getAdapter();

        // Wrap adapter if it wasn't already wrapped.
        if (adapter != null) {
            if (!HeaderFooterWrapperAdapter.class.isInstance(adapter)) {
                // Re-setting an unwrapped adapter goes through the override below, which now wraps
                // it because a footer exists.
                setAdapter(adapter);
            }
            // On an unwrapped adapter the change reaches the wrapper through its observer; on the
            // wrapper it is reported directly.
            adapter.notifyDataSetChanged();
        }
    }

    public void addFooterView(View v) {
        addFooter(v, null);
    }

    public int getFooterViewsCount() {
        return footerViews.size();
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if ((headerViews.size() > 0 || footerViews.size() > 0) 
                && !HeaderFooterWrapperAdapter.class.isInstance(adapter)) {
            adapter = new HeaderFooterWrapperAdapter(headerViews, footerViews, adapter);
        }

        super.setAdapter(adapter);
    }

    @Override
    public Adapter getAdapter() {
        Adapter adapter = super.getAdapter();
        // Falls back to the wrapper itself if it wraps nothing.
        if (HeaderFooterWrapperAdapter.class.isInstance(adapter)) {
            Adapter wrappedAdapter =
                    ((HeaderFooterWrapperAdapter) adapter).getWrappedAdapter();
            if (wrappedAdapter != null) {
                adapter = wrappedAdapter;
            }
        }
        return adapter;
    }

    public Adapter getRealAdapter() {
        return super.getAdapter();
    }

    /**
     * Positions count in the installed adapter, so headers shift item positions.
     */
    public int getFirstVisiblePosition() {
        LayoutManager layoutManager = getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        }
        return -1;
    }

    public int getLastVisiblePosition() {
        LayoutManager layoutManager = getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        }
        return -1;
    }
}
