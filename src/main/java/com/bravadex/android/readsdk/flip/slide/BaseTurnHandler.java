/*
 * Tracks one page turn from preparation to completion. An AtomicInteger holds the direction state,
 * and the mark being turned comes from the Reader. prepareForward and prepareBackward take the
 * first or last mark and set the direction to 1 or 2, or to 3 if the mark's offset is unresolved.
 * A ValueAnimator drives the turn; when finishIfDone sees it has stopped, or cancelTurn aborts it,
 * resetAnimator calls onTurnComplete, which marks the page dirty and reports the flip when the
 * direction has not changed. cancelTurn saves the direction so that onBeforeDraw keeps drawing
 * that page until onBitmapsLoaded clears it. The gesture callbacks only record fling state and
 * return false, leaving subclasses to decide.
 */
package com.bravadex.android.readsdk.flip.slide;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.view.MotionEvent;

import com.bravadex.android.readsdk.api.PageEvents;
import com.bravadex.android.readsdk.api.SdkConfig;
import com.bravadex.android.readsdk.content.MarkInfo;
import com.bravadex.android.readsdk.content.Reader;
import com.bravadex.android.readsdk.feature.GestureListener;
import com.bravadex.android.readsdk.feature.SurfaceListener;
import com.bravadex.android.readsdk.util.SdkUtils;
import com.bravadex.android.readsdk.view.ViewHost;
import com.bravadex.android.readsdk.view.render.PageRenderer;

import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

abstract class BaseTurnHandler
        implements GestureListener, SurfaceListener {

    private final Reader pageSource;
    private final ViewHost view;
    protected int viewWidth;
    protected int viewHeight;
    /**
     * 0 idle, 1 prepared by prepareForward, 2 prepared by prepareBackward, 3 blocked
     */
    private AtomicInteger direction = new AtomicInteger();
    /**
     * Mark of the turn in progress, or null between turns; hasPendingTurn counts a non-null mark
     * as pending, and onTurnComplete clears it.
     */
    private MarkInfo source;
    /**
     * Written by cancelTurn, read in onBeforeDraw and cleared in onBitmapsLoaded, always through
     * synchronized access.
     */
    private int savedDirection;
    /**
     * Direction recorded when a prepare succeeds; directionChanged compares the live direction
     * against it.
     */
    private int lastDirection;
    private ValueAnimator animator;
    /**
     * Set by onScroll or onFling, cleared by onDown, and passed to PageEvents so listeners can
     * tell a dragged flip from a tapped one.
     */
    private boolean flinged;

    protected BaseTurnHandler(Reader pageSource, ViewHost view) {
        this.pageSource = pageSource;
        this.view = view;
    }

    protected int turnToPrevPage(MotionEvent e) {
        return getPageIndex();
    }

    protected int turnToNextPage(MotionEvent e) {
        return getPageIndex();
    }

    /**
     * Returns 0 when no mark is held, for example before any prepare or after onTurnComplete.
     */
    protected int getPageIndex() {
        if (source != null) {
            return source.getOffsetType();
        }

        return 0;
    }

    /**
     * takes the first mark, returns false and blocks if it is not resolved
     */
    protected boolean prepareForward() {
        // Resetting first means a failed prepare leaves direction 3 with lastDirection 0, so
        // directionChanged reports true for a blocked turn.
        resetDirection();
        source = pageSource.getFirstMark();

        // The mark is dereferenced without a null check, so getFirstMark must return a mark.
        if (source.isOffsetResolved()) {
            direction.set(1);
            lastDirection = 1;
            return true;
        }

        direction.set(3);
        return false;
    }

    protected boolean prepareBackward() {
        resetDirection();
        source = pageSource.getLastMark();

        if (source.isOffsetResolved()) {
            direction.set(2);
            lastDirection = 2;
            return true;
        }

        direction.set(3);
        return false;
    }

    protected int getDirection() {
        return direction.get();
    }

    protected boolean isTurning() {
        int flag = direction.get();
        return flag == 2 ||
                flag == 1;
    }

    /**
     * True for direction 2, which prepareBackward sets; reportFlip sends this case to
     * notifyTurnPrev.
     */
    protected boolean isForward() {
        return direction.get() == 2;
    }

    protected boolean isBackward() {
        return direction.get() == 1;
    }

    protected boolean isBlocked() {
        return direction.get() == 3;
    }

    protected void setLastDirection(int value) {
        lastDirection = value;
    }

    /**
     * After a blocked prepare this is 3 against 0, so true; after resetDirection it is 0 against
     * 0, so false.
     */
    protected boolean directionChanged() {
        return direction.get() != lastDirection;
    }

    protected void onTurnComplete() {
        // A turn with no mark or an unresolved offset ends without touching the page or firing
        // events.
        if (source == null) {
            return;
        }

        if (!source.isOffsetResolved()) {
            return;
        }

        if (SdkConfig.DEBUG) {
            SdkUtils.log("setTurnComplete==" + direction.get() + ","
                    + lastDirection + "," + directionChanged());
        }

        // When the direction is unchanged, the page is marked dirty with true and the flip is
        // reported; otherwise it is marked dirty with false.
        if (!directionChanged()) {
            // direction doesn't change
            reportFlip();
            pageSource.setPageDirty(source, true);
        } else {
            pageSource.setPageDirty(source, false);
        }

        // Clearing the mark is what makes hasPendingTurn false once no animator is running.
        source = null;
    }

    void resetDirection() {
        direction.set(0);
        lastDirection = 0;
    }

    private void reportFlip() {
        if (isForward()) {
            PageEvents.notifyTurnPrev(flinged);
        } else if (isBackward()) {
            PageEvents.notifyTurnNext(flinged);
        }
    }

    synchronized void setAnimator(ValueAnimator setAnimator) {
        animator = setAnimator;
    }

    synchronized ValueAnimator getAnimator() {
        return animator;
    }

    /**
     * null if no animator is set
     */
    synchronized Object getAnimatedValue() {
        if (animator != null) {
            return animator.getAnimatedValue();
        }
        return null;
    }

    synchronized boolean isAnimating() {
        return animator != null && animator.isRunning();
    }

    synchronized boolean hasPendingTurn() {
        return (animator != null && animator.isRunning())
                || (source != null);
    }

    /**
     * Returns true once only, when the animator has stopped and has been reset, which also runs
     * onTurnComplete; while it runs, a redraw is requested so the next frame advances it; with no
     * animator it returns false.
     */
    synchronized boolean finishIfDone() {
        if (animator != null) {
            if (!animator.isRunning()) {
                resetAnimator();
                return true;
            }
            requestRedraw();
        }

        return false;
    }

    /**
     * cancel a turn immediately
     */
    synchronized void cancelTurn() {
        if (hasPendingTurn()) {
            // record current direction
            if (!directionChanged()) {
                // The direction must be saved before resetDirection zeroes it; onBeforeDraw uses
                // it to keep showing the cancelled page.
                savedDirection = direction.get();
            }

            if (animator != null) {
                animator.cancel();
            }
            // resetAnimator runs onTurnComplete while the direction is still set, so an unchanged
            // turn is still reported and marked dirty before the reset.
            resetAnimator();
            resetDirection();
        }
    }

    /**
     * Not synchronized itself; finishIfDone and cancelTurn call it while they already hold the
     * lock.
     */
    private void resetAnimator() {
        animator = null;
        onTurnComplete();
        requestRedraw();
    }

    private synchronized int getSavedDirection() {
        return savedDirection;
    }

    private synchronized void clearSavedDirection() {
        savedDirection = 0;
    }

    protected void requestRedraw() {
        view.invalidateView();
    }

    @Override
    public boolean onDown(MotionEvent e) {
        resetDirection();
        flinged = false;
        return false;
    }

    @Override
    public boolean onLongPress(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        flinged = true;
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        flinged = true;
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
        // Routing show-press to onLongPress lets subclasses that override onLongPress react to
        // both.
        onLongPress(e);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    @Override
    public void onViewportChanged(PageRenderer pageDrawer, int w, int h) {
        this.viewWidth = w;
        this.viewHeight = h;
    }

    @Override
    public boolean onBeforeDraw(PageRenderer pageDrawer) {
        // draw the page of a cancelled turn until new bitmaps are loaded
        int cancelDirection = getSavedDirection();
        // A saved direction of 2 draws the previous page and 1 the next page; 0 returns false so
        // the caller draws normally.
        if (cancelDirection == 2) {
            pageDrawer.drawPrevPage();
            return true;
        } else if (cancelDirection == 1) {
            pageDrawer.drawNextPage();
            return true;
        }

        return false;
    }

    @Override
    public void onBitmapsLoaded(Bitmap[] buffers) {
        clearSavedDirection();
    }

}
