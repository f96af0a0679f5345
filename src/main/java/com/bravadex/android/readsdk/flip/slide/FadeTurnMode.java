/*
 * Turns pages with a cross-fade instead of an automatic cycle. Scroll, fling and tap reduce to a
 * signed dx that chooses a direction, and a successful prepare starts a 400 ms alpha animator.
 * onBeforeDraw draws the page underneath and the fading page on top each frame, and finishIfDone
 * completes the turn once the alpha animation stops.
 */
package com.bravadex.android.readsdk.flip.slide;

import android.animation.ValueAnimator;
import android.view.MotionEvent;

import com.bravadex.android.readsdk.content.Reader;
import com.bravadex.android.readsdk.view.ViewHost;
import com.bravadex.android.readsdk.view.render.PageGeometry;
import com.bravadex.android.readsdk.view.render.PageRenderer;

class FadeTurnMode extends BaseTurnHandler {

    private PageGeometry alphaDrawer = new PageGeometry();

    FadeTurnMode(Reader pageSource, ViewHost view) {
        super(pageSource, view);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        super.onScroll(e1, e2, distanceX, distanceY);
        if (isBlocked()) {
            return false;
        }

        return handleScroll(distanceX);
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // The tap position is measured from the centre; for example, a tap at x 900 on a 1080-wide
        // view gives 360, which leads to turnToPrevPage.
        float x = e.getX() - viewWidth / 2;
        return handleScroll(x);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        super.onFling(e1, e2, velocityX, velocityY);
        if (isBlocked()) {
            return false;
        }

        // Negating the fling velocity gives the sign that scroll distances have, so a leftward
        // fling matches a leftward drag.
        return handleScroll(-velocityX);
    }

    /**
     * return true if turning
     */
    private boolean handleScroll(float dx) {
        // New gestures are ignored while a turn runs, and a dx of exactly 0 never starts one.
        if (!isTurning()) {
            if (dx > 0) {
                turnToPrevPage(null);
            } else if (dx < 0) {
                turnToNextPage(null);
            }
        }

        return isTurning();
    }

    @Override
    protected int turnToPrevPage(MotionEvent e) {
        if (prepareForward()) {
            startFade();
        }
        return getPageIndex();
    }

    @Override
    protected int turnToNextPage(MotionEvent e) {
        if (prepareBackward()) {
            startFade();
        }
        return getPageIndex();
    }

    /**
     * starts the alpha animation of a prepared turn
     */
    private void startFade() {
        float duration = 400;
        ValueAnimator a;
        // Direction 1, set by prepareForward, fades from 1 to 0; direction 2 fades from 0 to 1.
        if (isBackward()) {
            a = ValueAnimator.ofFloat(1, 0);
        } else {
            a = ValueAnimator.ofFloat(0, 1);
        }
        a.setDuration((long) duration);
        a.start();
        requestRedraw();
        setAnimator(a);
    }

    @Override
    public boolean onBeforeDraw(PageRenderer pageDrawer) {
        int direction = getDirection();
        if (direction == 2
                || direction == 1) {
            // alpha changing
            Object obj = getAnimatedValue();
            if (obj != null) {
                float alpha = (float) obj;
                drawFade(direction, pageDrawer, alpha);
                // Once the animator has stopped, the base class resets it and completes the turn
                // here.
                finishIfDone();
                return true;
            }
        }

        // Without an active fade, the base class draws any page kept from a cancelled turn.
        return super.onBeforeDraw(pageDrawer);
    }

    private void drawFade(int direction, PageRenderer pageDrawer, float alpha) {
        alphaDrawer.setAlpha(alpha);
        // Direction 1 fades the current page out over the next page; direction 2 fades the
        // previous page in over the current one.
        if (direction == 1) {
            pageDrawer.drawNextPage();
            pageDrawer.drawCurrentPageTo(alphaDrawer);
        } else if (direction == 2) {
            pageDrawer.drawCurrentPage();
            pageDrawer.drawPrevPageTo(alphaDrawer);
        }
    }

}
