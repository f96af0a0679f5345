/*
 * Turns a downward drag into a pull-down of the page. Once a drag qualifies, it shows the label
 * layer and starts the scroll view, then forwards every later scroll step to that view. A long
 * press or a show press ends the pull. The scrolling flag is the only state, and each onDown
 * resets it.
 */
package com.bravadex.reader.label;

import android.view.MotionEvent;

import com.bravadex.android.readsdk.feature.GestureAdapter;
import com.bravadex.android.readsdk.util.SdkUtils;

public class ScrollGestureListener extends GestureAdapter {

    private final PageLabelLayer pageCache;

    private final ScrollPageView pageView;

    private final LabelContract.LabelModel readState;

    private boolean scrolling;

    public ScrollGestureListener(PageLabelLayer pageCache, ScrollPageView pageView, LabelContract.LabelModel state) {
        super();
        this.pageCache = pageCache;
        this.pageView = pageView;
        this.readState = state;
    }

    public boolean isScrolling() {
        return scrolling;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        scrolling = false;
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // While the model reports not full, drags are left unhandled and the pull never starts.
        if (!readState.isFull()) {
            return false;
        }

        // For example, distanceX 5 and distanceY -12 start the pull because 12 > 10, while
        // distanceY -8 with the same distanceX does not.
        if (!scrolling && distanceY < 0 && Math.abs(distanceY) > 2 * Math.abs
                (distanceX) && e1.getY() > SdkUtils.getStatusBarHeight()) {
            // 第一次判断时，仅当向下拉时才处理
            scrolling = true;
            pageCache.show();
            pageView.startScroll();
        }

        if (scrolling) {
            pageView.scrollBy(distanceX, distanceY);
        }

        // Reports whether this listener is handling the current drag.
        return scrolling;
    }

    @Override
    public boolean onLongPress(MotionEvent e) {
        if (scrolling) {
            scrolling = false;
            // A long press ends the pull through the release path, while a show press below goes
            // through the cancel path. Both paths start the rebound.
            pageView.onFingerUp();
        }

        return super.onLongPress(e);
    }

    @Override
    public void onShowPress(MotionEvent e) {
        if (scrolling) {
            scrolling = false;
            pageView.onFingerCancel();
        }

        super.onShowPress(e);
    }

}
