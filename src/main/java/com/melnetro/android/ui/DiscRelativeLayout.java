/*
 * Lays out children like a RelativeLayout but draws them clipped to a disc, with an outer ring, an
 * optional soft shadow and an optional transparent centre hole. draw paints the shadow and ring
 * circles directly. It then opens an offscreen layer holding a white disc, minus the hole, and a
 * second layer composited with SRC_IN, so the children and the optional fill appear only where
 * that disc is opaque. The centre and the outer radii come from the width, and onMeasure keeps the
 * view square to match. play starts an endless animator whose updates spin the view; pause and
 * detaching from the window stop it.
 */
package com.melnetro.android.ui;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import com.bravadex.tmreader.ui.R;
import com.melnetro.android.util.CanvasLayers;

public class DiscRelativeLayout extends RelativeLayout implements ValueAnimator.AnimatorUpdateListener {
    private Paint ringPaint = new Paint();
    private Paint shadowPaint = new Paint();
    /**
     * Radius in pixels of the hole cut through the disc centre; 0, the attribute default, leaves
     * the disc solid.
     */
    private int holeRadius;
    private int outStrokeWidth;
    private int shadowWidth;
    /**
     * Forced side length in pixels; 0 means the side follows the width measure spec.
     */
    private int maxSize;
    private int fillColor;
    private boolean hasFill;
    private float radius = 6;
    private final RectF bounds = new RectF();
    private final Paint maskPaint = new Paint();
    private final Paint whitePaint = new Paint();

    private ValueAnimator animator;
    /**
     * Current spin angle in degrees, kept in 0..359 and carried across play calls rather than
     * reset.
     */
    private int rotation;

    public DiscRelativeLayout(Context context) {
        super(context);
        initAttrs(null, 0);
    }

    public DiscRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(attrs, 0);
    }

    public DiscRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttrs(attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DiscRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttrs(attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no max size, the height spec reuses the width's size but keeps its own mode, so a
        // parent giving 300 wide yields a 300-high square.
        if (maxSize == 0) {
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getMode(heightMeasureSpec)));
        } else {
            // Both sides get maxSize with their original modes, e.g. maxSize 200 under EXACTLY
            // specs measures 200x200.
            super.onMeasure(MeasureSpec.makeMeasureSpec(maxSize, MeasureSpec.getMode(widthMeasureSpec))
                    , MeasureSpec.makeMeasureSpec(maxSize, MeasureSpec.getMode(heightMeasureSpec)));
        }
    }

    public void setMaxSize(int maxSize) {
        // Negative sizes are ignored and the previous value stays.
        if (maxSize >= 0) {
            this.maxSize = maxSize;
        }
    }

    public void setFillColor(boolean hasFill, int color) {
        // A color of 0 (fully transparent) turns the fill off even when hasFill is true, though
        // the color is still stored.
        this.hasFill = hasFill && color != 0;
        if (hasFill) {
            fillColor = color;
        }
    }

    public void setStrokeColor(int strokeColor) {
        ringPaint.setColor(strokeColor);
        shadowPaint.setColor(strokeColor);
    }

    @Override
    public void draw(Canvas canvas) {
        // Only the width is read, since the square measure makes it equal to the height. E.g.
        // width 200, shadowWidth 10, outStrokeWidth 4: shadow circle r 89, ring r 90, white disc r
        // 86, leaving a 4-pixel band of stroke color around the content.
        int targetSize = getWidth();
        if (shadowWidth > 0) {
            shadowPaint.setAntiAlias(true);
            // The blur radius equals shadowWidth, the margin the ring radius leaves free at the
            // edge; DST_OVER puts the shadow circle behind whatever is already on the canvas.
            shadowPaint.setShadowLayer(shadowWidth, 0, 0, 0x1A000000);
            shadowPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
        }
        canvas.drawCircle(targetSize / 2, targetSize / 2, targetSize / 2 - shadowWidth - 1, shadowPaint);
        canvas.drawCircle(targetSize / 2, targetSize / 2, targetSize / 2 - shadowWidth, ringPaint);
        // Everything drawn into this layer until it is restored forms the shape the children are
        // clipped to.
        CanvasLayers.saveLayer(canvas, bounds, whitePaint, Canvas.ALL_SAVE_FLAG);
        canvas.drawCircle(targetSize / 2, targetSize / 2, targetSize / 2 - outStrokeWidth - shadowWidth, whitePaint);
        ringPaint.clearShadowLayer();
        if (holeRadius > 0) {
            // DST_OUT erases the white disc where the hole circle lands, and the xfermode is
            // cleared right after so the ring draws normally on the next frame.
            ringPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            canvas.drawCircle(targetSize / 2, targetSize / 2, holeRadius, ringPaint);
            ringPaint.setXfermode(null);
        }
        // SRC_IN on the mask paint means this layer, when restored, keeps its pixels only where
        // the white disc below is opaque.
        CanvasLayers.saveLayer(canvas, bounds, maskPaint, Canvas.ALL_SAVE_FLAG);
        super.draw(canvas);
        // The fill is drawn over the children inside the masked layer, so it is clipped to the
        // disc as well.
        if (hasFill) {
            canvas.drawColor(fillColor);
        }
        canvas.restore();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // bounds limits both offscreen layers to the view; before the first layout it is empty.
        bounds.set(0, 0, getWidth(), getHeight());
        radius = getWidth() / 2;
    }

    public float getShadowStrokeWitdh() {
        return shadowWidth;
    }

    private void initAttrs(AttributeSet attrs, int defStyleAttr) {
        // A ViewGroup skips its own drawing by default; this keeps the custom draw running.
        setWillNotDraw(false);
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.DiscRelativeLayout, defStyleAttr, 0);
        holeRadius = a.getDimensionPixelSize(R.styleable.DiscRelativeLayout_discHoleCircleRadius, 0);
        outStrokeWidth = a.getDimensionPixelSize(R.styleable.DiscRelativeLayout_discOutStrokeWidth, 0);
        shadowWidth = a.getDimensionPixelSize(R.styleable.DiscRelativeLayout_discOutShadowWidth, 0);
        // Draws the view through a software layer, so the shadow layer and the Porter-Duff modes
        // in draw are rendered in software.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        maskPaint.setAntiAlias(true);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        whitePaint.setAntiAlias(true);
        whitePaint.setColor(0xFFFFFFFF);
        radius *= getResources().getDisplayMetrics().density;
        ringPaint.setAntiAlias(true);
        ringPaint.setStyle(Paint.Style.FILL);
        ringPaint.setColor(0xFFFFFFFF);
    }


    public void play() {
        // The listener is removed before end() so the jump to the end value does not trigger one
        // more rotation step.
        if (animator != null) {
            animator.removeUpdateListener(this);
            animator.end();
        }
        animator = createAnimator();
        animator.start();
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the endless animator so it does not keep rotating a view that has left the window.
        pause();
    }

    private ValueAnimator createAnimator() {
        // The animated 0..360 values are not read; the animator only serves as a frame tick,
        // repeating every 6000 ms with a linear curve.
        ValueAnimator animator = ValueAnimator.ofInt(0, 360);
        animator.setDuration(3000 * 2l);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.addUpdateListener(this);
        return animator;
    }

    public void pause() {
        if (animator != null) {
            animator.removeUpdateListener(this);
            animator.end();
            animator = null;
        }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Advances one degree per update callback regardless of the animated value, wrapping 359
        // to 0, so the spin speed follows how often updates arrive.
        rotation = (rotation + 1) % 360;
        setRotation(rotation);
    }
}
