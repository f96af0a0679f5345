/*
 * Runs every touch through a ViewDragHelper that tracks only the left edge, and only while sliding
 * is enabled. A drag can start only through onEdgeDragStarted, which captures the topmost child as
 * the content. Each move is stored in contentLeft and reported to the callback. On release the
 * helper settles the content, and computeScroll drives that animation frame by frame. onLayout
 * puts the stored offset back after a relayout, and drawChild paints the shadow beside the
 * content's current left edge.
 */
package com.bravadex.android.slide;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.ViewDragHelper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Holds an activity's content and lets the user drag it to the right from the left edge. The
 * callback hears the offset (the share of the width dragged, 0 to 1) while the content moves, and
 * the state when it comes to rest; released past a third of the width or flung right, the content
 * settles fully off screen, otherwise back at 0. A shadow is drawn on the content's left side.
 */
public class SlidingLayout extends FrameLayout {

    public static class LayoutParams extends FrameLayout.LayoutParams {

        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }

    private final ViewDragHelper dragHelper;
    private SlideCallback slideCallback;
    private Drawable shadow;
    private boolean shadowEnabled = true;
    private boolean slideEnabled = true;
    private View content;
    /**
     * The content's last left edge in pixels, as the helper reported it. onLayout uses it to keep
     * a dragged or opened content in place.
     */
    private int contentLeft;

    public SlidingLayout(Context context) {
        super(context);
        // A sensitivity of 1.0 keeps ViewDragHelper's default touch slop.
        dragHelper = ViewDragHelper.create(this, 1.0f, new DragCallback());
        dragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
    }

    public void setShadowResource(int resId) {
        shadow = getResources().getDrawable(resId);
        invalidate();
    }

    public void setShadowEnabled(boolean enabled) {
        shadowEnabled = enabled;
        invalidate();
    }

    /**
     * This flag is read on each touch event and when an edge drag starts. Once it is off, later
     * events go to FrameLayout instead of the helper.
     */
    public void setSlideEnabled(boolean enabled) {
        slideEnabled = enabled;
    }

    public void setSlideCallback(SlideCallback callback) {
        slideCallback = callback;
    }

    /**
     * Moves the view of the activity underneath horizontally by offset pixels.
     */
    public void offsetPreviousView(View previousView, float offset) {
        previousView.setTranslationX(offset);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!slideEnabled) {
            return super.onInterceptTouchEvent(ev);
        }
        // The helper claims the gesture only once a drag begins, and here that can only happen
        // from the left edge.
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!slideEnabled) {
            return super.onTouchEvent(event);
        }
        dragHelper.processTouchEvent(event);
        // Returning true keeps the rest of the gesture coming to this view, so the helper can
        // follow the whole drag.
        return true;
    }

    @Override
    public void computeScroll() {
        // Advances the settle animation started in onViewReleased. While it returns true, another
        // frame is requested.
        if (dragHelper.continueSettling(true)) {
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // FrameLayout lays the content back at its usual place, so the stored offset is reapplied.
        // For example, contentLeft 300 with content at 0 moves it right by 300.
        if (content != null && contentLeft != 0) {
            content.offsetLeftAndRight(contentLeft - content.getLeft());
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean result = super.drawChild(canvas, child, drawingTime);
        if (shadowEnabled && shadow != null && child == content && child.getLeft() > 0) {
            // A shadow that reports no intrinsic width, such as a plain colour drawable, gets 20
            // pixels.
            int width = shadow.getIntrinsicWidth() > 0 ? shadow.getIntrinsicWidth() : 20;
            // The shadow ends at the content's left edge. With the content at 300 and width 20, it
            // spans 280 to 300.
            shadow.setBounds(child.getLeft() - width, child.getTop(), child.getLeft(), child.getBottom());
            shadow.draw(canvas);
        }
        return result;
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Ordinary touches never capture a child, so only onEdgeDragStarted starts a drag.
            return false;
        }

        @Override
        public void onEdgeDragStarted(int edgeFlags, int pointerId) {
            if (slideEnabled && getChildCount() > 0) {
                // The last-added child, the one drawn on top, is taken as the content.
                content = getChildAt(getChildCount() - 1);
                dragHelper.captureChildView(content, pointerId);
            }
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            // Any value above zero lets the helper treat the gesture as a horizontal drag. The
            // helper also uses it to time settling.
            return getWidth();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Keeps the content between 0 and the layout width. With a width of 1080, -40 becomes
            // 0 and 1200 becomes 1080.
            return Math.max(0, Math.min(left, getWidth()));
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            contentLeft = left;
            invalidate();
            if (slideCallback != null && getWidth() > 0) {
                // The offset is the left edge divided by the width. Left 540 over width 1080 gives
                // 0.5.
                slideCallback.onSlideOffset(SlidingLayout.this, (float) left / getWidth());
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // The threshold uses integer division: width 1080 gives 360, so a release at 400
            // opens. A rightward fling faster than the helper's minimum velocity opens at any
            // position.
            boolean open = releasedChild.getLeft() > getWidth() / 3 || xvel > dragHelper.getMinVelocity();
            dragHelper.settleCapturedViewAt(open ? getWidth() : 0, 0);
            invalidate();
        }

        @Override
        public void onViewDragStateChanged(int state) {
            if (state == ViewDragHelper.STATE_IDLE && slideCallback != null) {
                // The flag passed is false for every idle state, whether the content came to rest
                // at 0 or off screen.
                slideCallback.onSlideStateChanged(SlidingLayout.this, false);
            }
        }
    }
}
