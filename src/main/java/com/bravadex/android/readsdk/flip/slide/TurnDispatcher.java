/*
 * Routes gesture and surface callbacks to one active page-turn handler, chosen by integer type
 * from four registered handlers. A separate PageTurnController can take over as the active handler
 * for a time. Gestures and draw callbacks reach only the active handler. Surface creation and
 * viewport changes go to every registered handler and then to the controller, so each one is sized
 * before a switch. activateAnimator swaps the controller in, and setTurnType or reapplyTurnType
 * swaps a registered handler back after closing the controller.
 */
package com.bravadex.android.readsdk.flip.slide;

import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.MotionEvent;

import com.bravadex.android.readsdk.api.ReaderSdk;
import com.bravadex.android.readsdk.content.Reader;
import com.bravadex.android.readsdk.feature.GestureListener;
import com.bravadex.android.readsdk.feature.SurfaceListener;
import com.bravadex.android.readsdk.view.ViewHost;
import com.bravadex.android.readsdk.view.render.PageRenderer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class TurnDispatcher implements GestureListener, SurfaceListener {

    private final PageTurnController animator;

    /**
     * While true, gesture callbacks return true without reaching the handler. Only onLongPress and
     * onShowPress clear it, and each of them also drops the event that cleared it.
     */
    private boolean skipNextEvent = false;

    private int turnType = 0;
    private BaseTurnHandler activeHandler;
    private final SparseArray<BaseTurnHandler> handlersByType = new SparseArray<>();

    TurnDispatcher(ReaderSdk readerSdk, ViewHost host) {
        Reader reader = readerSdk.getReaderController();
        // Keys are the turn type values accepted by setTurnType
        handlersByType.put(0, new SlideFlipHandler(reader, host));
        handlersByType.put(2, new SlideTurnHandler(reader, host));
        handlersByType.put(1, new CurlTurnHandler(readerSdk, host));
        handlersByType.put(3, new FadeTurnMode(reader, host));

        // The controller is built around the type 1 handler and is not stored in handlersByType,
        // so the loops below notify it separately.
        animator = new PageTurnController(readerSdk, host, handlersByType.get(1));

        // Starts with the type 0 handler, matching the initial turnType.
        activeHandler = handlersByType.get(turnType);
    }

    int turnToNextPage(MotionEvent event) {
        // Cancels the active handler's pending turn before delegating.
        if (isAnimationBlocking()) {
            return 0;
        }
        return activeHandler.turnToNextPage(event);
    }

    int turnToPrevPage(MotionEvent event) {
        if (isAnimationBlocking()) {
            return 0;
        }
        return activeHandler.turnToPrevPage(event);
    }

    void setTurnType(int type) {
        // Leaving animator mode closes the controller before a registered handler replaces it.
        if (isAnimating()) {
            animator.close();
        }

        turnType = type;
        activeHandler = handlersByType.get(turnType);
        // Only keys 0 to 3 are registered. Any other type makes get return null, and this throws
        // with the type in the message.
        if (activeHandler == null) {
            throw new NullPointerException("No Turn Type " + type);
        }
    }

    PageTurnController activateAnimator() {
        if (!isAnimating()) {
            // Calling again while already animating keeps the controller active and returns the
            // same instance.
            activeHandler = animator;
        }
        return animator;
    }

    void reapplyTurnType() {
        // Re-running setTurnType with the stored type is how animator mode is left: it closes the
        // controller and restores the handler for the current type.
        setTurnType(turnType);
    }

    boolean isAnimating() {
        // Identity check that is true only while the controller is the active handler.
        return activeHandler == animator;
    }

    PageTurnController getAnimator() {
        return animator;
    }

    int getTurnType() {
        return turnType;
    }

    @Override
    public boolean onDown(MotionEvent event) {
        if (isAnimationBlocking()) {
            return true;
        } else {
            return activeHandler.onDown(event);
        }
    }

    private boolean isAnimationBlocking() {
        // Cancels any pending turn of the active handler; never blocks
        activeHandler.cancelTurn();

        return false;
    }

    @Override
    public boolean onLongPress(MotionEvent event) {
        if (skipNextEvent) {
            skipNextEvent = false;
            return true;
        }

        return activeHandler.onLongPress(event);
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        if (skipNextEvent) {
            return true;
        }

        return activeHandler.onSingleTapUp(event);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e, float distanceX, float distanceY) {
        if (skipNextEvent) {
            return true;
        }

        return activeHandler.onScroll(e1, e, distanceX, distanceY);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e, float vX, float vY) {
        if (skipNextEvent) {
            return true;
        }

        return activeHandler.onFling(e1, e, vX, vY);
    }

    @Override
    public boolean onDoubleTap(MotionEvent event) {
        if (skipNextEvent) {
            return true;
        }

        return activeHandler.onDoubleTap(event);
    }

    @Override
    public void onShowPress(MotionEvent event) {
        if (skipNextEvent) {
            skipNextEvent = false;
            return;
        }

        activeHandler.onShowPress(event);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // SparseArray iterates in ascending key order, so handlers are notified in the order 0, 1,
        // 2, 3.
        for (int i = 0; i < handlersByType.size(); i++) {
            handlersByType.valueAt(i).onSurfaceCreated(gl, config);
        }

        animator.onSurfaceCreated(gl, config);
    }

    @Override
    public void onViewportChanged(PageRenderer renderer, int viewWidth, int viewHeight) {
        for (int i = 0; i < handlersByType.size(); i++) {
            handlersByType.valueAt(i).onViewportChanged(renderer, viewWidth, viewHeight);
        }

        animator.onViewportChanged(renderer, viewWidth, viewHeight);
    }

    @Override
    public boolean onBeforeDraw(PageRenderer renderer) {
        return activeHandler.onBeforeDraw(renderer);
    }

    @Override
    public void onBitmapsLoaded(Bitmap[] bitmaps) {
        activeHandler.onBitmapsLoaded(bitmaps);
    }

}
