/*
 * Scrolls the current page upward to reveal the next one. After prepareForward, an animator moves
 * dragY from 0 to viewHeight. Each frame draws the next page, then the current page from dragY to
 * the bottom, with a shadow band at that edge. When the animator stops, finishIfDone completes the
 * turn and the direction is reset; AnimatedTurnBase then posts the next start. A scroll gesture
 * moves the edge to the finger's y.
 */
package com.bravadex.android.readsdk.flip.slide;

import android.animation.ValueAnimator;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.bravadex.android.readsdk.content.Reader;
import com.bravadex.android.readsdk.view.ViewHost;
import com.bravadex.android.readsdk.view.render.PageGeometry;
import com.bravadex.android.readsdk.view.render.PageRenderer;
import com.bravadex.android.readsdk.view.render.QuadBuffers;

class VerticalScrollPage extends AnimatedTurnBase {

    private RectF shadowRect = new RectF();
    private QuadBuffers shadowDrawer = new QuadBuffers();
    private RectF frontRect = new RectF();
    private RectF backRect = new RectF();
    private PageGeometry pageDrawer = new PageGeometry();
    private float dragY;

    protected VerticalScrollPage(Reader pageSource, ViewHost view) {
        super(pageSource, view);
        // The shadow is filled with the same translucent black as both of its first two colours.
        shadowDrawer.setColorRect(0x44000000, 0x44000000, 0, 0);
    }

    @Override
    void init() {
        super.init();
        dragY = 0;
    }

    @Override
    void start() {
        super.start();

        if (prepareForward()) {
            animateTo(0, viewHeight);
        }
    }

    @Override
    void resume() {
        // Continues from dragY, so the remaining time covers only the height still to scroll.
        animateTo(dragY, viewHeight);
        super.resume();
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        super.onScroll(e1, e2, distanceX, distanceY);
        if (isBlocked()) {
            return false;
        }

        if (isTurning()) {
            // While a turn is prepared, the edge follows the finger's current y.
            dragY = e2.getY();
            requestRedraw();
            return true;
        }

        // The first scroll only prepares the turn; the edge moves on later scroll events.
        prepareForward();

        return isTurning();
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        super.onFling(e1, e2, velocityX, velocityY);
        if (isBlocked()) {
            return false;
        }

        if (!isTurning()) {
            prepareForward();
        }

        return isTurning();
    }

    @Override
    protected int turnToNextPage(MotionEvent e) {
        // Returns 0 without turning, because this mode only moves forward.
        return 0;
    }

    @Override
    public boolean onLongPress(MotionEvent e) {
        // Restarts the animation from dragY only for a direction-1 turn that is neither held nor
        // animating.
        if (!isHeld && !isAnimating() && isBackward()) {
            animateTo(dragY, viewHeight);
        }
        return true;
    }

    @Override
    protected int turnToPrevPage(MotionEvent e) {
        if (prepareForward()) {
            animateTo(0, viewHeight);
        }
        return getPageIndex();
    }

    private void animateTo(float from, float to) {
        // calculate and set animation duration
        float duration = getDuration();
        // For example, with duration 10000, height 2000 and from 500, the animation runs 7500 ms.
        duration = duration * Math.abs(from - to) / viewHeight;
        ValueAnimator a = ValueAnimator.ofFloat(from, to);
        a.setDuration((long) duration);
        a.setInterpolator(interpolator);
        a.start();
        requestRedraw();
        setAnimator(a);
    }

    @Override
    public boolean onBeforeDraw(PageRenderer renderer) {
        if (pageDrawer == null) {
            return false;
        }

        Object obj = getAnimatedValue();
        if (obj != null) {
            dragY = (float) obj;
        }

        boolean changed = drawTurn(renderer);

        // A true result means the animator was cleared and onTurnComplete has run; resetting the
        // direction stops drawTurn from drawing the scroll.
        if (finishIfDone()) {
            // end of turning
            resetDirection();
        }

        return changed;
    }

    private boolean drawTurn(PageRenderer renderer) {
        // Only direction 1 draws the scroll; otherwise the base class draws any page kept from a
        // cancelled turn.
        if (getDirection() == 1) {
            renderer.drawNextPage();
            updateRects(dragY);

            renderer.drawCurrentPageTo(pageDrawer);
            updateShadow(dragY);
            return true;
        }

        return super.onBeforeDraw(renderer);
    }

    private void updateRects(float y) {
        // The source and destination rects are the same, so the current page's part below y stays
        // in place and the next page shows above it.
        frontRect.set(0, y, viewWidth, viewHeight);
        backRect.set(0, y, viewWidth, viewHeight);
        pageDrawer.initSrcCoords(frontRect);
        pageDrawer.initDestCoords(backRect);
    }

    private void updateShadow(float y) {
        // A 30-pixel shadow band sits just below the moving edge.
        shadowRect.set(0, y, viewWidth, y + 30);
        shadowDrawer.setPositionRect(shadowRect, viewWidth, viewHeight);
        shadowDrawer.draw();
    }
}
