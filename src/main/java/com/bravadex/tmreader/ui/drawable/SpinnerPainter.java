/*
 * Base for spinner painters: it owns the size settings and an endlessly repeating linear
 * ValueAnimator from 0 to 1, and leaves drawing to subclasses. On each animation frame it calls
 * setProgress with the current value and then invalidateSelf, which forwards to the
 * Drawable.Callback set by the host. start calls reset before starting so subclasses begin every
 * run from their first pose, and subclasses react to repeat and start events through
 * addAnimatorListener.
 */
package com.bravadex.tmreader.ui.drawable;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;

abstract public class SpinnerPainter {

    protected float width;
    protected float height;
    protected float strokeWidth;
    protected float padding;

    private long mDuration;
    private ValueAnimator animator;
    private Drawable.Callback callback;


    public SpinnerPainter(Context context) {
        // Runs before any subclass field initializer or constructor body, so neither step may call
        // the abstract methods.
        initDimensions(context);
        initAnimator();
    }

    abstract public void reset();

    public void start() {
        reset();
        // Reapplies the stored duration, 950 ms unless setDuration changed it.
        setDuration(mDuration);
        animator.start();
    }

    public void stop() {
        // Cancel stops at the current value; angles are reset by the next start, not here.
        animator.cancel();
    }

    public boolean isRunning() {
        return animator.isRunning();
    }

    public void setCallback(Drawable.Callback callback) {
        this.callback = callback;
    }

    protected void invalidateSelf() {
        if (callback == null) {
            return;
        }
        // Passes null as the drawable, so the callback must not depend on that argument.
        callback.invalidateDrawable(null);
    }

    private void initDimensions(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // Sizes are in pixels from dp: at density 2 this gives 96 by 96 with a 2 pixel stroke and
        // no padding.
        width = height = 48 * density;
        strokeWidth = 1 * density;
        padding = 0 * density;
        mDuration = 950;
    }

    private void initAnimator() {
        animator = ValueAnimator.ofFloat(0, 1);
        // Each cycle jumps back to 0 and fires onAnimationRepeat, which subclasses use to carry
        // state into the next cycle.
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // ofFloat boxes its values as Float, so the cast matches.
                setProgress((Float) animation.getAnimatedValue());
                invalidateSelf();
            }
        });
    }

    abstract public void setAlpha(int alpha);

    abstract public void setColorFilter(ColorFilter colorFilter);

    protected void addAnimatorListener(Animator.AnimatorListener listener) {
        animator.addListener(listener);
    }

    /**
     * @param progress progress of animation
     */
    abstract public void setProgress(float progress);

    public float getPadding() {
        return padding;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public void setDuration(long duration) {
        mDuration = duration;
        // Stored as well so the next start applies it again.
        animator.setDuration(mDuration);
    }

    abstract public void draw(Canvas canvas, Rect bound);
}
