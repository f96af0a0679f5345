/*
 * A RecyclerView whose own onTouchEvent never handles touch, so gestures it would otherwise
 * process go back up to its parent.
 */
package com.melnetro.android.features.bookshelf.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class UntouchableRecyclerView extends RecyclerView {
    public UntouchableRecyclerView(Context context) {
        super(context);
    }

    public UntouchableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UntouchableRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false even for ACTION_DOWN means the rest of that gesture is not delivered to
        // this method.
        return false;
    }
}
