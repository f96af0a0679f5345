/*
 * A horizontal or vertical LinearLayoutManager whose layout pass catches
 * IndexOutOfBoundsException, prints the stack trace and ends that pass instead of letting the
 * exception propagate.
 */
package com.bravadex.tmreader.business.bookshelf.content.card.recyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class CardWrapLinearLayoutManager extends LinearLayoutManager {


    public CardWrapLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public CardWrapLinearLayoutManager(Context context) {
        super(context);
    }

    public CardWrapLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    /**
     * When the exception is caught, the children laid out before it stay in place until the next
     * layout pass.
     */
    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }
}
