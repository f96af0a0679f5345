/*
 * Builds stacks of Screen activities, each of whose content view SlideBackActivity wraps in a
 * SlidingLayout, and feeds synthetic touches to the top screen's SlidingLayout. A drag from the
 * left edge to 80% of the width must finish the top screen but not the one below. While dragging,
 * the nearest live screen below shifts left and a destroyed one is left alone. A release that
 * eases back yet stays past a third must still close. After a release, the tests step the main
 * looper 16 ms at a time and call computeScroll, doing the frame loop's work.
 */
package com.bravadex.android.slide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SlideBackActivityTest {

    public static class Screen extends SlideBackActivity {
        @Override
        protected void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(new View(this));
        }
    }

    @Test
    public void draggingTheTopScreenFromTheLeftEdgeClosesIt() {
        // Created first, so it is the screen beneath the one being dragged.
        Screen below = Robolectric.buildActivity(Screen.class).setup().get();
        ActivityController<Screen> controller = Robolectric.buildActivity(Screen.class).setup();
        Screen top = controller.get();
        ViewGroup content = (ViewGroup) top.findViewById(android.R.id.content);
        View sliding = content.getChildAt(0);
        assertTrue(sliding instanceof SlidingLayout);
        // Runs pending layout so the SlidingLayout has a non-zero width.
        ShadowLooper.idleMainLooper();
        int width = sliding.getWidth();
        assertTrue(width > 0);

        long t = SystemClock.uptimeMillis();
        // Down one pixel from the left edge at y 300, where an edge drag starts.
        sliding.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 300, 0));
        for (int i = 1; i <= 20; i++) {
            // Twenty moves 16 ms apart, each advancing width/25, ending at 1 + 0.8·width.
            sliding.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, 1 + i * width / 25f, 300, 0));
        }
        sliding.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, width * 0.8f, 300, 0));
        // At most 100 frames of 16 ms each, stopping as soon as the screen is finishing.
        for (int i = 0; i < 100 && !top.isFinishing(); i++) {
            ShadowLooper.idleMainLooper(16, java.util.concurrent.TimeUnit.MILLISECONDS);
            sliding.computeScroll();
        }
        assertTrue(top.isFinishing());
        assertFalse(below.isFinishing());
    }

    @Test
    public void whenTheScreenBelowIsDestroyedDraggingMovesTheOneBelowIt() {
        Screen bottom = Robolectric.buildActivity(Screen.class).setup().get();
        ActivityController<Screen> middle = Robolectric.buildActivity(Screen.class).setup();
        // Only the top screen's SlidingLayout is kept, not the activity itself.
        View sliding = ((ViewGroup) Robolectric.buildActivity(Screen.class).setup().get()
                .findViewById(android.R.id.content)).getChildAt(0);
        ShadowLooper.idleMainLooper();
        // middle is destroyed before the drag, leaving bottom as the nearest live screen below the
        // top.
        middle.pause().stop().destroy();
        long t = SystemClock.uptimeMillis();
        sliding.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 300, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten steps of width/25 reach 1 + 0.4·width.
            sliding.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, 1 + i * sliding.getWidth() / 25f, 300, 0));
        }
        assertTrue(bottom.findViewById(android.R.id.content).getTranslationX() < 0);
        assertEquals(0f, middle.get().findViewById(android.R.id.content).getTranslationX(), 0f);
    }

    @Test
    public void releasingPastAThirdWhileEasingBackStillClosesTheScreen() {
        Robolectric.buildActivity(Screen.class).setup();
        Screen top = Robolectric.buildActivity(Screen.class).setup().get();
        ViewGroup content = (ViewGroup) top.findViewById(android.R.id.content);
        View sliding = content.getChildAt(0);
        ShadowLooper.idleMainLooper();
        int width = sliding.getWidth();

        long t = SystemClock.uptimeMillis();
        sliding.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 300, 0));
        for (int i = 1; i <= 20; i++) {
            // Steps of width/33 end near 0.61·width; for example, on a 320-pixel width x is about
            // 194.9.
            sliding.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, 1 + i * width / 33f, 300, 0));
        }
        // rest, then ease back a little to the left before letting go, still well past a third
        float x = 1 + 20 * width / 33f;
        for (int i = 1; i <= 10; i++) {
            // Ten moves at the same x over 160 ms bring the finger to rest.
            sliding.dispatchTouchEvent(MotionEvent.obtain(t, t + 320 + i * 16, MotionEvent.ACTION_MOVE, x, 300, 0));
        }
        for (int i = 1; i <= 6; i++) {
            sliding.dispatchTouchEvent(MotionEvent.obtain(t, t + 480 + i * 16, MotionEvent.ACTION_MOVE, x - i * 4, 300, 0));
        }
        // Six 4-pixel moves back leave the release 24 px short of x: about 170.9 on a 320-pixel
        // width, still beyond 106.7, a third of it.
        sliding.dispatchTouchEvent(MotionEvent.obtain(t, t + 576, MotionEvent.ACTION_UP, x - 24, 300, 0));
        for (int i = 0; i < 100 && !top.isFinishing(); i++) {
            ShadowLooper.idleMainLooper(16, java.util.concurrent.TimeUnit.MILLISECONDS);
            sliding.computeScroll();
        }
        assertTrue(top.isFinishing());
    }
}
