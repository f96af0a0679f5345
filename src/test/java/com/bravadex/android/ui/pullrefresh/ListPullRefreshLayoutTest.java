/*
 * Builds a ListPullRefreshLayout sized 480×800 and drags it downward with synthetic touch
 * sequences. A short pull must leave it idle. A long one must call onPullDownToRefresh once and
 * leave the header in REFRESHING, and completeRefresh must return the header to RESET. The
 * listener counts its calls in a field that the assertions read.
 */
package com.bravadex.android.ui.pullrefresh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ListPullRefreshLayoutTest {

    private int refreshes;

    /**
     * One down at fromY, then steps moves spaced evenly 10 ms apart, then an up at toY, all at x
     * 100; drag(layout, 100, 130, 3) moves through 110, 120 and 130.
     */
    private void drag(View view, float fromY, float toY, int steps) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= steps; i++) {
            float y = fromY + (toY - fromY) * i / steps;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + steps * 10 + 10, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    @Test
    public void pullingFarEnoughRefreshesOnceAndCompletingHidesTheHeader() {
        ListPullRefreshLayout layout = new ListPullRefreshLayout(RuntimeEnvironment.getApplication());
        layout.setOnRefreshListener(new PullRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullRefreshBase<ListView> refreshView) {
                refreshes++;
            }

            @Override
            public void onPullUpToRefresh(PullRefreshBase<ListView> refreshView) {
            }
        });
        // Exact measure and layout give the view its size before any touch is dispatched.
        layout.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 480, 800);

        // a short pull springs back
        drag(layout, 100, 130, 3);
        // A 30-pixel pull triggers no refresh.
        assertEquals(0, refreshes);
        assertFalse(layout.isRefreshing());

        // A 600-pixel pull in twelve 50-pixel steps, far enough to refresh.
        drag(layout, 100, 700, 12);
        assertEquals(1, refreshes);
        assertTrue(layout.isRefreshing());
        // The header shows the refreshing state while refreshing is still in progress.
        assertEquals(ILoadingLayout.State.REFRESHING, layout.getHeaderLoadingLayout().getState());

        layout.completeRefresh();
        assertFalse(layout.isRefreshing());
        assertEquals(ILoadingLayout.State.RESET, layout.getHeaderLoadingLayout().getState());
    }
}
