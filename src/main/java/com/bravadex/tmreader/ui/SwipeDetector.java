/*
 * Detects left and right swipes. Callers feed touch events to onTouchEvent, which passes them to a
 * GestureDetector. On a fling, FlingListener checks the horizontal and vertical distance and the
 * vertical speed. A qualifying fling is sent to the listener as direction 2 for right or 1 for
 * left, and the listener's boolean is returned as whether the fling was handled.
 */
package com.bravadex.tmreader.ui;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 用于检测左右滑动。
 */
public class SwipeDetector {

    /**
     * 最小滑过的距离
     */
    private final int touchSlop;

    private SwipeListener listener;

    private GestureDetector gestureDetector;

    public SwipeDetector(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        gestureDetector = new GestureDetector(context, new FlingListener());
    }

    public void setListener(SwipeListener listener) {
        this.listener = listener;
    }

    public void onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
    }

    /**
     * With no listener set the fling is reported as not handled.
     */
    private boolean dispatchSwipe(int direction) {
        if (listener != null) {
            return listener.onSwipe(direction);
        }
        return false;
    }

    private class FlingListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // The framework can hand onFling a null first event, and no distance can be measured
            // then.
            if (e1 == null) {
                return false;
            }

            final int dx = (int) (e2.getX() - e1.getX());
            final int dy = (int) (e2.getY() - e1.getY());

            // 向右滑动
            if (dx > touchSlop && Math.abs(dy) < 100 && velocityY < 1000) {
                return dispatchSwipe(2);
            }

            // 向左滑动
            if (dx < -touchSlop && Math.abs(dy) < 100 && velocityY < 1000) {
                return dispatchSwipe(1);
            }

            return false;
        }
    }

    public interface SwipeListener {
        boolean onSwipe(int direction);
    }
}
