/*
 * Runs an auto-turn mode that draws a thin progress bar growing across the top of the current page
 * for the configured duration. When the bar's animator ends, onBeforeDraw posts delayedHold, which
 * prepares a forward turn and asks the delegate handler to turn the page. While the delegate has a
 * pending turn, it does the drawing; once that turn ends, notifyComplete schedules start() to run
 * the bar again. Gestures, surface, viewport and bitmap events are forwarded to the delegate, and
 * settings changes update the bar colour.
 */
package com.bravadex.android.readsdk.flip.slide;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.bravadex.android.readsdk.api.ReaderSdk;
import com.bravadex.android.readsdk.api.ReaderSettings2;
import com.bravadex.android.readsdk.api.SettingsListener;
import com.bravadex.android.readsdk.view.ViewHost;
import com.bravadex.android.readsdk.view.render.PageRenderer;
import com.bravadex.android.readsdk.view.render.QuadBuffers;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * forwards gestures and drawing to a delegate handler while drawing a progress bar
 */
class DelegateTurnMode extends AnimatedTurnBase implements SettingsListener {

    private BaseTurnHandler delegate;
    private final RectF clipRect = new RectF();
    private final QuadBuffers clipDrawer = new QuadBuffers();
    private float dragX;
    /**
     * Set by animateTo and cleared only by init; it lets onBeforeDraw tell a bar that has finished
     * from one that never started.
     */
    private boolean animating;
    /**
     * turns the page through the delegate, or holds if no page is ready
     */
    private Runnable delayedHold = new Runnable() {
        @Override
        public void run() {
            if (prepareForward()) {
                delegate.turnToPrevPage(null);
            } else {
                hold();
            }
        }
    };

    protected DelegateTurnMode(ReaderSdk readerSdk, ViewHost view,
                               BaseTurnHandler delegate) {
        super(readerSdk.getReaderController(), view);
        this.delegate = delegate;
        readerSdk.addSettingsListener(this);
    }

    @Override
    void init() {
        super.init();
        dragX = 0;
        animating = false;
    }

    @Override
    void start() {
        super.start();

        // No bar starts when prepareForward fails; the base class has already reported a pending
        // start or a block to the callback.
        if (prepareForward()) {
            animateTo(0, viewWidth);
        }
    }

    @Override
    void resume() {
        // Continues from the bar's last position over the remaining width; for example, with width
        // 1000, dragX 400 and duration 10000, the animation runs 6000 ms.
        animateTo(dragX, viewWidth);
        super.resume();
    }

    @Override
    synchronized void stop() {
        super.stop();
        // Removing a queued delayedHold keeps a stopped mode from turning the page after the stop.
        cancelTask(delayedHold);
    }

    @Override
    protected int turnToPrevPage(MotionEvent e) {
        return delegate.turnToPrevPage(e);
    }

    @Override
    protected int turnToNextPage(MotionEvent e) {
        return delegate.turnToNextPage(e);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return delegate.onDown(e);
    }

    @Override
    public boolean onLongPress(MotionEvent e) {
        return delegate.onLongPress(e);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        return delegate.onScroll(e1, e2, distanceX, distanceY);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        return delegate.onFling(e1, e2, velocityX, velocityY);
    }

    @Override
    public void onShowPress(MotionEvent e) {
        delegate.onShowPress(e);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        super.onSurfaceCreated(gl, config);
        delegate.onSurfaceCreated(gl, config);
    }

    @Override
    public void onViewportChanged(PageRenderer renderer, int w, int h) {
        super.onViewportChanged(renderer, w, h);
        delegate.onViewportChanged(renderer, w, h);
    }

    @Override
    public boolean onBeforeDraw(PageRenderer renderer) {
        // The delegate draws its turn; if that draw ends the turn, notifyComplete posts the
        // restart of the bar.
        if (delegate.hasPendingTurn()) {
            delegate.onBeforeDraw(renderer);
            if (!delegate.hasPendingTurn()) {
                notifyComplete();
            }
            return true;
        }

        // While the bar animates, each frame draws the page and the bar, then requests the next
        // frame.
        if (isAnimating()) {
            renderer.drawCurrentPage();
            drawClip();
            requestRedraw();
            return true;
        }

        // A held mode draws a static bar at dragX and requests no further frames.
        if (isHeld) {
            renderer.drawCurrentPage();
            drawClip();
            return true;
        }

        // The bar has finished but the mode is not held, so the page turn is posted rather than
        // run inside the draw call.
        if (animating) {
            postTask(delayedHold);
            return false;
        }

        return false;
    }

    @Override
    public void onBitmapsLoaded(Bitmap[] buffers) {
        delegate.onBitmapsLoaded(buffers);
    }

    private void animateTo(float from, float to) {
        animating = true;
        // calculate and set animation duration
        float duration = getDuration();
        // The duration is scaled by the share of the width still to cover, so a resumed bar keeps
        // the same speed.
        duration = duration * Math.abs(from - to) / viewWidth;
        ValueAnimator a = ValueAnimator.ofFloat(from, to);
        a.setDuration((long) duration);
        a.setInterpolator(interpolator);
        a.start();
        requestRedraw();
        setAnimator(a);
    }

    private void drawClip() {
        Object obj = getAnimatedValue();
        if (obj != null) {
            // dragX keeps the last animated value, so the held branch draws the bar where it
            // stopped.
            dragX = (float) obj;
        }
        // The bar spans from the left edge to dragX and is 1% of the view height tall.
        clipRect.set(0, 0, dragX, viewHeight * 0.01f);
        clipDrawer.setPositionRect(clipRect, viewWidth, viewHeight);
        clipDrawer.draw();
    }

    @Override
    public void onSettingsChanged(ReaderSettings2 settings) {
        // Each settings change passes the value read from settings to the bar drawer's setColor.
        int mask = settings.getFontSize();
        clipDrawer.setColor(mask);
    }

}
