/*
 * No-op GestureListener whose boolean callbacks all return false, so no event is reported as
 * consumed. Subclasses such as TapHandler override only the gestures they act on and keep the rest
 * as false.
 */
package com.bravadex.android.readsdk.feature;

import android.view.MotionEvent;

public class GestureAdapter implements GestureListener {
    @Override
    public boolean onLongPress(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onDown(MotionEvent event) {
        return false;
    }

    /**
     * The parameter names differ from the e1/e2 names in GestureListener, but the order is the
     * same.
     */
    @Override
    public boolean onFling(MotionEvent event, MotionEvent event1, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent event, MotionEvent event1, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        return false;
    }

    /**
     * This callback returns nothing, so unlike the other callbacks it cannot report whether the
     * event was consumed.
     */
    @Override
    public void onShowPress(MotionEvent event) {
    }
}
