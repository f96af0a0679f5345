/*
 * Exposes page turning as a reader feature by passing each call to one TurnDispatcher, which
 * serves as both its gesture listener and its surface listener. On lifecycle changes it touches
 * only the animation controller, and only while that controller is the active handler.
 */
package com.bravadex.android.readsdk.flip.slide;

import android.view.MotionEvent;

import com.bravadex.android.readsdk.api.ReaderSdk;
import com.bravadex.android.readsdk.feature.AbstractFeature;
import com.bravadex.android.readsdk.feature.GestureListener;
import com.bravadex.android.readsdk.feature.SurfaceListener;
import com.bravadex.android.readsdk.view.ViewHost;

public class TurnManager extends AbstractFeature {

    private final TurnDispatcher dispatcher;

    public TurnManager(ReaderSdk readerSdk, ViewHost host) {
        super(readerSdk);

        dispatcher = new TurnDispatcher(readerSdk, host);
    }

    public int turnToNextPage(MotionEvent event) {
        return dispatcher.turnToNextPage(event);
    }

    public int turnToPrevPage(MotionEvent event) {
        return dispatcher.turnToPrevPage(event);
    }

    public void setTurnType(int type) {
        dispatcher.setTurnType(type);
    }

    public PageTurnController activateAnimator() {
        return dispatcher.activateAnimator();
    }

    public void reapplyTurnType() {
        dispatcher.reapplyTurnType();
    }

    public boolean isAnimating() {
        return dispatcher.isAnimating();
    }

    public int getTurnType() {
        return dispatcher.getTurnType();
    }

    @Override
    public GestureListener getGestureListener() {
        return dispatcher;
    }

    @Override
    public SurfaceListener getSurfaceListener() {
        return dispatcher;
    }

    @Override
    public void onResume() {
        // The base class runs first. Then, only if the controller is the active handler, the
        // controller schedules its resume; otherwise nothing more happens.
        super.onResume();

        if (dispatcher.isAnimating()) {
            dispatcher.getAnimator().scheduleResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (dispatcher.isAnimating()) {
            // Mirrors onResume: the controller is held only while it is active, so a registered
            // handler is left untouched on pause.
            dispatcher.getAnimator().hold();
        }
    }

}
