/*
 * Grid-style RecyclerView whose column count is set through setNumColumns. Each change of the
 * count builds a new GridLayoutManager with a span lookup that lets the header and footer rows of
 * a HeaderFooterAdapter fill the whole row.
 */
package com.bravadex.android.ui.pullrefresh.recyclerview;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.util.AttributeSet;
import android.support.v7.widget.RecyclerView;

/**
 * A {@code RecyclerView} which supports specific {@code numColumns} like {@code GridView}.
 */
public class SimpleRecyclerView extends RecyclerView {

    private GridLayoutManager gridLayoutManager;

    private int numColumns;

    private void init() {
        // Set up the LayoutManager.
        // 支持typeView多列

        gridLayoutManager = new GridLayoutManager(getContext(), numColumns);

        // Simple adapter check.
        final Adapter adapter = getAdapter();
        // The adapter is read once here, so an adapter set after the last column change is not
        // seen by the lookup. Any other adapter type gives a null adapter and one column per item.
        HeaderFooterAdapter headerFooterAdapter = adapter instanceof HeaderFooterAdapter ? (HeaderFooterAdapter) adapter
                : null;

        GridSpanSizeLookup spanSizeLookup = new GridSpanSizeLookup(
                headerFooterAdapter, gridLayoutManager);
        gridLayoutManager.setSpanSizeLookup(spanSizeLookup);

        setLayoutManager(gridLayoutManager);
    }

    public void setNumColumns(int numColumns) {
        if (this.numColumns != numColumns) {
            // An equal count, including the initial 0 before any call, returns before this check.
            if (numColumns <= 0) {
                throw new IllegalArgumentException(
                        "The number of column MUST be > 0.");
            }
            this.numColumns = numColumns;
            init();
        }
    }

    protected SimpleRecyclerView() {
        super(null);
    }

    public SimpleRecyclerView(Context context) {
        super(context);
    }

    public SimpleRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
