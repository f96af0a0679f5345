/*
 * Forwards gestures to a single view. Down, scroll, fling and long-press events go through
 * dispatchTouchEvent, while a single tap calls the view's onSingleTapUp directly. For scroll and
 * fling only the current event e2 is passed, so the view sees the latest position and not the
 * gesture's start.
 */
package com.bravadex.android.readsdk.feature.page;

import android.view.MotionEvent;

import com.bravadex.android.readsdk.feature.GestureAdapter;
import com.bravadex.android.readsdk.widget.ReadSdkBaseView;

/**
 * 分发手势。
 */
public class PageGestureListener extends GestureAdapter {
    private final ReadSdkBaseView target;

    public PageGestureListener(ReadSdkBaseView target) {
        this.target = target;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return target.dispatchTouchEvent(unwrapEvent(e));
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return target.dispatchTouchEvent(unwrapEvent(e2));
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return target.dispatchTouchEvent(unwrapEvent(e2));
    }

    @Override
    public boolean onLongPress(MotionEvent e) {
        return target.dispatchTouchEvent(unwrapEvent(e));
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return target.onSingleTapUp(unwrapEvent(e));
    }

    /**
     * Returns the event unchanged; every forwarding method passes through here.
     */
    private MotionEvent unwrapEvent(MotionEvent e) {
        return e;
    }
}
