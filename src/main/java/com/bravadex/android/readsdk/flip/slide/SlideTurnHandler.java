/*
 * Turns pages without an animation step, from scrolls, taps and flings. Each gesture is reduced to
 * a signed direction: positive calls turnToPrevPage, negative calls turnToNextPage, and zero does
 * nothing. Both turn methods finish the turn in the same call, and they mark it complete and
 * request a redraw only when the prepare step reports movement.
 */
package com.bravadex.android.readsdk.flip.slide;

import android.view.MotionEvent;

import com.bravadex.android.readsdk.content.Reader;
import com.bravadex.android.readsdk.view.ViewHost;

class SlideTurnHandler extends BaseTurnHandler {

    SlideTurnHandler(Reader reader, ViewHost host) {
        super(reader, host);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e, float distanceX, float distanceY) {
        super.onScroll(e1, e, distanceX, distanceY);
        if (!isBlocked()) {
            return turnPage(distanceX);
        }
        return false;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        // Signed distance from the view's horizontal centre. With viewWidth 1080, a tap at x 800
        // gives 260, so turnToPrevPage runs.
        return turnPage(event.getX() - viewWidth / 2);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e, float vX, float vY) {
        super.onFling(e1, e, vX, vY);
        if (!isBlocked()) {
            // Velocity is negated, so a positive vX picks turnToNextPage.
            return turnPage(-vX);
        }
        return false;
    }

    private boolean turnPage(float direction) {
        // No new turn starts while one is in progress, and the result reports the state after the
        // attempt.
        if (!isTurning()) {
            if (direction > 0) {
                turnToPrevPage(null);
            } else if (direction < 0) {
                turnToNextPage(null);
            }
        }
        return isTurning();
    }

    @Override
    protected int turnToPrevPage(MotionEvent event) {
        final boolean moved = prepareForward();
        final int pageIndex = getPageIndex();
        if (moved) {
            onTurnComplete();
            requestRedraw();
        }
        return pageIndex;
    }

    @Override
    protected int turnToNextPage(MotionEvent event) {
        final boolean moved = prepareBackward();
        final int pageIndex = getPageIndex();
        if (moved) {
            onTurnComplete();
            requestRedraw();
        }
        return pageIndex;
    }

}
