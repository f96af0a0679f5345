/*
 * Span lookup that makes an adapter's header and footer positions fill a whole grid row, while
 * every other position takes one column.
 */
package com.bravadex.android.ui.pullrefresh.recyclerview;

import android.support.v7.widget.GridLayoutManager;

/**
 * Basic positional SpanSizeLookup implementation. It handles the header position and footer position.
 */
public class GridSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

    private final HeaderFooterAdapter adapter;

    private final GridLayoutManager gridLayoutManager;

    public GridSpanSizeLookup(HeaderFooterAdapter adapter,
            GridLayoutManager gridLayoutManager) {
        this.adapter = adapter;
        this.gridLayoutManager = gridLayoutManager;
    }

    @Override
    public int getSpanSize(int position) {
        if (adapter == null) {
            return 1;
        }

        boolean isSpecialPosition = adapter.isHeaderPosition(position)
                || adapter.isFooterPosition(position);
        // With 3 columns, a header at position 0 spans 3 and each item spans 1; without an
        // adapter, every position spans 1.
        return isSpecialPosition ? gridLayoutManager.getSpanCount() : 1;
    }

}
