/*
 * A ListView whose measured height can be capped: when a positive maximum is set, onMeasure swaps
 * the parent's height constraint for an upper bound of that size.
 */
package com.bravadex.tmreader.business.player.manager.b;

import android.content.Context;
import android.widget.ListView;

public class MaxHeightListView extends ListView {
    /**
     * Cap in pixels, passed straight into the measure spec; zero (the default) or any negative
     * value leaves measuring unchanged.
     */
    private int mMaxHeight;

    public MaxHeightListView(Context context) {
        super(context);
    }

    public int getMaxHeight() {
        return mMaxHeight;
    }

    public void setMaxHeight(int maxHeight) {
        this.mMaxHeight = maxHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mMaxHeight > 0) {
            // The parent's height spec is replaced, not merged: with a cap of 600 and an exact
            // parent height of 800, the list still measures at most 600.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(mMaxHeight, MeasureSpec.AT_MOST));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
