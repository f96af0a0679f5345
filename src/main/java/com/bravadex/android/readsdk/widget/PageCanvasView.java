/*
 * Groups ReadSdkBaseViews under one view. Each child gets this view as its parent, so its
 * invalidate and layout requests reach the host through the parent chain. Children are drawn in
 * insertion order after this view's own content, inside the canvas that draw has already
 * translated. Touches and taps reach the children in this view's coordinates, starting with the
 * child added last.
 */
package com.bravadex.android.readsdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link ReadSdkBaseView} that holds child views, laid out in its own coordinates and drawn
 * after its own content.
 */
public class PageCanvasView extends ReadSdkBaseView {

    private final List<ReadSdkBaseView> children = new ArrayList<>();

    public PageCanvasView(Context context) {
        super(context);
    }

    public void addChild(ReadSdkBaseView child) {
        // The parent is set before the attach call, so the child's onAttachedToWindow can already
        // reach the host's DrawCallback.
        child.parent = this;
        children.add(child);
        child.onAttachedToWindow();
        invalidate();
    }

    public void addChildView(ReadSdkBaseView child) {
        addChild(child);
    }

    public void removeAllViews() {
        for (ReadSdkBaseView child : children) {
            // Clearing parent cuts a removed child off from the host's callbacks; no detach call
            // is made.
            child.parent = null;
        }
        children.clear();
        invalidate();
    }

    public int getChildCount() {
        return children.size();
    }

    public ReadSdkBaseView getChildView(int index) {
        return children.get(index);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (ReadSdkBaseView child : children) {
            // This runs inside draw's translate, so each child's bounds are taken relative to this
            // view's top-left corner.
            child.draw(canvas);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The event is in the parent's coordinates, like this view's bounds; a touch outside them
        // reaches no child.
        if (!isVisible() || !getBounds().contains((int) event.getX(), (int) event.getY())) {
            return false;
        }
        // The copy is shifted into this view's coordinates, and the original is left as it was.
        // Example: a tap at (110,50) on a view at left 100, top 40 reaches the children at
        // (10,10).
        MotionEvent local = MotionEvent.obtain(event);
        local.offsetLocation(-getLeft(), -getTop());
        try {
            // The child added last is drawn on top, so it gets the first chance at the event.
            for (int i = children.size() - 1; i >= 0; i--) {
                if (children.get(i).dispatchTouchEvent(local)) {
                    return true;
                }
            }
        } finally {
            local.recycle();
        }
        // When no child takes the event, the base check uses the original event, which is in the
        // same coordinates as this view's bounds.
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        if (!isVisible() || !getBounds().contains((int) event.getX(), (int) event.getY())) {
            return false;
        }
        MotionEvent local = MotionEvent.obtain(event);
        local.offsetLocation(-getLeft(), -getTop());
        try {
            for (int i = children.size() - 1; i >= 0; i--) {
                if (children.get(i).onSingleTapUp(local)) {
                    return true;
                }
            }
        } finally {
            local.recycle();
        }
        return super.onSingleTapUp(event);
    }
}
