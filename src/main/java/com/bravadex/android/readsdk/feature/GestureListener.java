/*
 * Gesture callbacks that a ReaderFeature can hand out through getGestureListener. TapHandler
 * returns true from the events it acts on, and GestureAdapter returns false for all of them.
 */
package com.bravadex.android.readsdk.feature;

import android.view.MotionEvent;

public interface GestureListener {

    boolean onLongPress(MotionEvent event);

    boolean onDoubleTap(MotionEvent event);

    boolean onDown(MotionEvent event);

    boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);

    boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

    boolean onSingleTapUp(MotionEvent event);

    void onShowPress(MotionEvent event);
}
