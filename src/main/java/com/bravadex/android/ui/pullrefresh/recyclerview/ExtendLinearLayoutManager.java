/*
 * Linear layout manager whose smooth scrolls run through its own scroller, which clamps the target
 * position and shortens the time per pixel the farther the target lies from the first visible
 * item. A listener set beforehand is held weakly, handed to the next smoothScrollToPosition only,
 * and then dropped. The scroller calls the listener's onStart before the scroll begins and its
 * onStop once after it ends.
 */
package com.bravadex.android.ui.pullrefresh.recyclerview;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import java.lang.ref.WeakReference;

public class ExtendLinearLayoutManager extends LinearLayoutManager {

    /**
     * Weak so that a listener the caller no longer holds can be collected; get() then yields null
     * and no callbacks run.
     */
    private WeakReference<ScrollStateListener> scrollListenerRef;

    public ExtendLinearLayoutManager(Context context) {
        super(context);
    }

    public ExtendLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public ExtendLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        scrollToPositionSmoothly(recyclerView, state, position,
                scrollListenerRef != null ? scrollListenerRef.get() : null);
        // Clears the stored listener so that it applies to this one scroll only.
        setScrollListener(null);
    }

    public void setScrollListener(ScrollStateListener scrollListener) {
        if (scrollListenerRef != null) {
            scrollListenerRef.clear();
        }
        if (scrollListener != null) {
            scrollListenerRef = new WeakReference<ScrollStateListener>(scrollListener);
        }
    }

    public void scrollToPositionSmoothly(RecyclerView recyclerView, RecyclerView.State state, int position,
            ScrollStateListener scrollListener) {
        // Clamps into [0, itemCount-1]: with 50 items, 80 becomes 49 and -3 becomes 0; with no
        // items the result is 0.
        position = Math.max(Math.min(position, getItemCount() - 1), 0);
        final LinearSmoothScroller linearSmoothScroller =
                new PositionSmoothScroller(recyclerView.getContext(), position, scrollListener);
        startSmoothScroll(linearSmoothScroller);
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }

    private class PositionSmoothScroller extends LinearSmoothScroller {

        private ScrollStateListener scrollListener;

        private final float pixelScale;

        public PositionSmoothScroller(
                Context context,
                int targetPosition,
                ScrollStateListener scrollListener) {
            super(context);
            setTargetPosition(targetPosition);
            // Computed after setTargetPosition because the speed depends on how far away the
            // target is.
            pixelScale = calculateSpeedPerPixel(context.getResources().getDisplayMetrics());
            this.scrollListener = scrollListener;
        }

        @Override
        protected int calculateTimeForScrolling(int dx) {
            // Milliseconds for dx pixels, rounded up: at 480 dpi with the target in view the scale
            // is 10/480, so 1000 px take 21 ms.
            return (int) Math.ceil(Math.abs(dx) * pixelScale);
        }

        @Override
        protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
            // Farther targets scroll faster, down to a minimum of 1 per dpi
            float zoomLevel = Math.abs(getTargetPosition() - ExtendLinearLayoutManager.this.findFirstVisibleItemPosition()) / 12.0F;
            // A distance of 0 items gives 10, 60 items away gives 5, and 108 or more items give
            // the floor of 1.
            float dpi = Math.max(10.0F - zoomLevel, 1.0F);
            return dpi / displayMetrics.densityDpi;
        }

        @Override
        public PointF computeScrollVectorForPosition(int targetPosition) {
            return ExtendLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
        }

        @Override
        protected void onStart() {
            if (scrollListener != null) {
                scrollListener.onStart();
            }
            super.onStart();
        }

        @Override
        protected void onStop() {
            super.onStop();
            if (scrollListener != null) {
                scrollListener.onStop();
                // Nulled so that onStop fires only once per scroller.
                scrollListener = null;
            }
        }
    }

}
