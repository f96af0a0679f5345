/*
 * Adapts a SpinnerPainter to the Drawable API so a View can host the animated spinner. Painter
 * invalidations and scheduling go through the inner callback to this drawable's own callback.
 * start only works when this drawable's callback is a View, and registers as that view's attach
 * listener so detaching from the window stops the animation. startRequested records that a start
 * was asked for: hiding stops the painter but keeps it, so becoming visible restarts, while stop
 * and detaching clear it.
 */
package com.bravadex.tmreader.ui.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.bravadex.android.utils.CommonUtils;

public class SpinnerDrawable extends Drawable implements Animatable, View.OnAttachStateChangeListener {

    /**
     * The painter passes null as who, so every method ignores that argument and acts for this
     * drawable.
     */
    private final Callback callback = new Callback() {
        @Override
        public void invalidateDrawable(Drawable who) {
            invalidateSelf();
        }

        @Override
        public void scheduleDrawable(Drawable who, Runnable what, long when) {
            scheduleSelf(what, when);
        }

        @Override
        public void unscheduleDrawable(Drawable who, Runnable what) {
            unscheduleSelf(what);
        }
    };

    private SpinnerPainter painter;
    private boolean startRequested;

    public SpinnerDrawable(SpinnerPainter painter) {
        this.painter = painter;
        this.painter.setCallback(callback);
    }

    public static SpinnerDrawable createSpinner(Context context) {
        ArcSpinnerPainter painter = new ArcSpinnerPainter(context);
        // A 16dp square with a 1dp stroke, replacing the painter's 48dp default.
        float hw = CommonUtils.dip2px(context, 16.0f);
        painter.setWidth(hw);
        painter.setHeight(hw);
        painter.setStrokeWidth(CommonUtils.dip2px(context, 1.0f));
        return new SpinnerDrawable(painter);
    }

    @Override
    public void draw(Canvas canvas) {
        painter.draw(canvas, getBounds());
    }

    @Override
    public void setAlpha(int alpha) {
        painter.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        painter.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void start() {
        if (isRunning()) return;

        View attachedView = getAttachedView();
        // Without a hosting View nothing starts and startRequested stays false, so a later
        // setVisible(true) does not start either.
        if (attachedView == null) return;

        startRequested = true;
        // Removing first keeps repeated starts from adding the listener twice.
        attachedView.removeOnAttachStateChangeListener(this);
        attachedView.addOnAttachStateChangeListener(this);
        painter.start();
    }

    private View getAttachedView() {
        Callback callback = getCallback();
        if (View.class.isInstance(callback)) {
            return (View) callback;
        }
        return null;
    }

    @Override
    public void stop() {
        startRequested = false;
        detachFromView();
    }

    /**
     * Leaves startRequested as it is, so setVisible can tell hiding apart from stop.
     */
    private void detachFromView() {
        if (isRunning()) {
            painter.stop();
        }

        View attachedView = getAttachedView();
        if (attachedView != null) {
            attachedView.removeOnAttachStateChangeListener(this);
        }
    }

    @Override
    public boolean isRunning() {
        return painter.isRunning();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // Keeps the painter square at the shorter side, e.g. 100 by 60 bounds give 60; empty
        // bounds keep the previous size.
        int min = Math.min(bounds.width(), bounds.height());
        if (min > 0) {
            painter.setWidth(min);
            painter.setHeight(min);
        }
    }

    @Override
    public int getIntrinsicHeight() {
        return (int) painter.getHeight();
    }

    @Override
    public int getIntrinsicWidth() {
        return (int) painter.getWidth();
    }

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        boolean changed = super.setVisible(visible, restart);
        if (visible) {
            // Restarts only on a real change to visible, and only if a start was asked for and not
            // stopped since.
            if (changed && startRequested) {
                start();
            }
        } else {
            detachFromView();
        }
        return changed;
    }

    @Override
    public void onViewAttachedToWindow(View v) {
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        // Goes through stop so startRequested is cleared and the spinner stays off after
        // reattaching until start is called again.
        stop();
    }
}
