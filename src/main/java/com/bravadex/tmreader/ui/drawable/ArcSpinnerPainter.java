/*
 * Draws an indeterminate spinner as a round-capped stroked arc whose two ends chase each other
 * while the whole arc turns. The inherited animator feeds linear progress 0..1 into setProgress on
 * each frame: for the first 60% the start angle moves away from the end, and for the last 40% the
 * end angle catches up, each by about 216 degrees eased through INTERPOLATOR. On every repeat the
 * listener rebases both angles at the reached position and bumps cycleCount, so rotation and
 * angles carry on instead of jumping back. draw only reads the angles, rotation and inset computed
 * elsewhere.
 */
package com.bravadex.tmreader.ui.drawable;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.view.animation.FastOutLinearInInterpolator;
import android.view.animation.Interpolator;

public class ArcSpinnerPainter extends SpinnerPainter {

    private static final Interpolator INTERPOLATOR = new FastOutLinearInInterpolator();
    private static final int DEFAULT_COLOR = Color.parseColor("#ff979797");

    private final Paint mPaint = new Paint();
    private final RectF arcBounds = new RectF();
    private int color;

    private float endAngle;
    private float startAngle;
    private float endAngleBase;
    private float startAngleBase;
    private float sweepAngle;

    private float cycleCount;
    private float rotation;

    private float arcInset;

    private final Animator.AnimatorListener animatorListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationRepeat(Animator animation) {
            super.onAnimationRepeat(animation);
            // Rebase from the start angle reached this cycle, then snap start onto end, so the
            // next cycle begins with both ends at one base angle.
            syncAngleBase();
            startAngle = endAngle;
            cycleCount += 1;
        }

        @Override
        public void onAnimationStart(Animator animation) {
            super.onAnimationStart(animation);
            // Each fresh start restarts the rotation sequence from cycle zero.
            cycleCount = 0;
        }
    };

    public ArcSpinnerPainter(Context context) {
        super(context);

        init();
        configurePaint();
        addAnimatorListener(animatorListener);
    }

    private void init() {
        color = DEFAULT_COLOR;
        // Runs after the base constructor, so width and height are the base class defaults here.
        updateArcInset((int) getWidth(), (int) getHeight());
    }

    private void configurePaint() {
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(getStrokeWidth());
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setColor(color);
    }

    @Override
    public void draw(Canvas canvas, Rect bound) {
        // The rotation is undone by restoreToCount so it does not leak into the caller's canvas.
        int saved = canvas.save();
        canvas.rotate(rotation, bound.exactCenterX(), bound.exactCenterY());

        // Reuses one RectF field so no object is allocated on each frame.
        RectF arcBounds = this.arcBounds;

        arcBounds.set(bound);
        arcBounds.inset(arcInset, arcInset);

        canvas.drawArc(arcBounds, startAngle, sweepAngle, false, mPaint);

        canvas.restoreToCount(saved);
    }

    @Override
    public void setProgress(float progress) {

        if (progress <= 0.6f) {
            // Progress 0..0.6 is stretched to 0..1 before easing; e.g. progress 0.3 feeds 0.5 to
            // the interpolator.
            startAngle = startAngleBase + (216.00002f * INTERPOLATOR.getInterpolation(progress / 0.6f));
        } else {
            // Progress 0.6..1 is mapped onto 0..1; e.g. 0.8 gives (0.8 - 0.6) / 0.4 = 0.5.
            endAngle = endAngleBase + (216.00002f * INTERPOLATOR.getInterpolation((progress - 0.6f) / 0.39999998f));
        }

        // When the ends are within one degree, the last larger sweep is kept instead of shrinking
        // to zero, which leaves a short arc visible as the end catches up.
        if (Math.abs(endAngle - startAngle) > 1) {
            sweepAngle = endAngle - startAngle;
        }

        // Adds 504 degrees per cycle; e.g. progress 0.5 in cycle 1 gives (252 + 504) % 360 = 36
        // degrees.
        rotation = (504 * progress + 504.f * cycleCount) % 360;
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public void reset() {
        resetAngles();
    }

    @Override
    public void setStrokeWidth(float strokeWidth) {
        super.setStrokeWidth(strokeWidth);
        mPaint.setStrokeWidth(strokeWidth);
        // The inset depends on stroke width when padding is not positive, so it must be recomputed
        // here.
        updateArcInset((int) getWidth(), (int) getHeight());
        invalidateSelf();
    }

    @Override
    public void setWidth(float width) {
        super.setWidth(width);
        updateArcInset((int) getWidth(), (int) getHeight());
        invalidateSelf();
    }

    @Override
    public void setHeight(float height) {
        super.setHeight(height);
        updateArcInset((int) getWidth(), (int) getHeight());
        invalidateSelf();
    }

    /**
     * With padding not positive (the base class sets it to 0) the inset is half the stroke,
     * keeping the stroke inside the bounds, e.g. stroke 2 gives inset 1. With positive padding it
     * is min/2 - padding, measured from the painter's own size rather than the draw bounds: a 48
     * by 48 painter with padding 4 gives inset 20.
     */
    private void updateArcInset(int width, int height) {
        float min = Math.min(width, height);
        if (getPadding() <= 0 || min < 0) {
            arcInset = getStrokeWidth() / 2f;
        } else {
            arcInset = min / 2f - getPadding();
        }
    }

    private void syncAngleBase() {
        startAngleBase = endAngleBase = startAngle;
    }

    private void resetAngles() {
        // -90 is the top of the circle in Canvas angles; a sweep of 1 draws a dot until the ends
        // move more than one degree apart.
        startAngle = startAngleBase = endAngle = endAngleBase = -90;
        sweepAngle = 1;
    }
}
