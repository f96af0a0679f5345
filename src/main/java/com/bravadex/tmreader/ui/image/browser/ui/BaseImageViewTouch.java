package com.bravadex.tmreader.ui.image.browser.ui;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

/**
 * An image view whose picture can be zoomed and moved. The picture is first fitted to the view
 * (the base matrix, by {@link DisplayType}); the user's zoom and pan are a second matrix on top of
 * it, whose scale is {@link #getScale()} (1 = fitted). The picture never leaves a gap at an edge
 * while it is larger than the view, and is centred while it is smaller.
 */
public class BaseImageViewTouch extends ImageView {

    /**
     * How the picture is fitted before any zoom.
     */
    public enum DisplayType {
        /**
         * Shown at its own size.
         */
        NONE,
        /**
         * Scaled up or down to fit the view.
         */
        FIT_TO_SCREEN,
        /**
         * Scaled down to fit the view when larger, else shown at its own size.
         */
        FIT_IF_BIGGER
    }

    /**
     * Told after each layout of the view.
     */
    public interface OnLayoutChangeListener {
        void onLayoutChanged(boolean changed, int left, int top, int right, int bottom);
    }

    private static final float DEFAULT_MAX_ZOOM = 3f;

    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix displayMatrix = new Matrix();
    private final float[] values = new float[9];
    private DisplayType displayType = DisplayType.FIT_TO_SCREEN;
    private float minZoom = -1;
    private float maxZoom = -1;
    private ValueAnimator animator;
    private OnLayoutChangeListener layoutChangeListener;

    /**
     * Set once the user has zoomed or moved the picture.
     */
    protected boolean userInteracted;

    /**
     * Filled by {@link #updateRect}.
     */
    protected final RectF scrollRect = new RectF();

    public BaseImageViewTouch(Context context) {
        this(context, null);
    }

    public BaseImageViewTouch(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseImageViewTouch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    protected void init(Context context, AttributeSet attrs, int defStyle) {
        setScaleType(ScaleType.MATRIX);
    }

    public void setDisplayType(DisplayType type) {
        if (type != displayType) {
            displayType = type;
            requestLayout();
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        setImageDrawable(drawable, null, -1, -1);
    }

    /**
     * Shows the drawable fitted to the view, with the user matrix reset to the given one (or
     * identity); minZoom and maxZoom bound the zoom (-1: the defaults, 1 and 3).
     */
    public void setImageDrawable(Drawable drawable, Matrix initialMatrix, float minZoom, float maxZoom) {
        super.setImageDrawable(drawable);
        if (suppMatrix == null) {
            // Still inside the ImageView constructor.
            return;
        }
        float oldWidth = 0;
        float oldHeight = 0;
        this.minZoom = minZoom;
        this.maxZoom = maxZoom;
        suppMatrix.reset();
        if (initialMatrix != null) {
            suppMatrix.set(initialMatrix);
        }
        userInteracted = false;
        if (drawable != null) {
            oldWidth = drawable.getIntrinsicWidth();
            oldHeight = drawable.getIntrinsicHeight();
        }
        updateBaseMatrix();
        onDrawableChanged(drawable, initialMatrix, oldWidth, oldHeight);
        applyMatrix();
    }

    /**
     * Called after a new drawable was set and fitted.
     */
    protected void onDrawableChanged(Drawable drawable, Matrix matrix, float width, float height) {
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            updateBaseMatrix();
            center();
            applyMatrix();
        }
        if (layoutChangeListener != null) {
            layoutChangeListener.onLayoutChanged(changed, left, top, right, bottom);
        }
    }

    public void setOnLayoutChangeListener(OnLayoutChangeListener listener) {
        layoutChangeListener = listener;
    }

    private void updateBaseMatrix() {
        baseMatrix.reset();
        Drawable drawable = getDrawable();
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        if (drawable == null || viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        float w = drawable.getIntrinsicWidth();
        float h = drawable.getIntrinsicHeight();
        if (w <= 0 || h <= 0) {
            return;
        }
        float fit = Math.min(viewWidth / w, viewHeight / h);
        float scale;
        if (displayType == DisplayType.FIT_TO_SCREEN) {
            scale = fit;
        } else if (displayType == DisplayType.FIT_IF_BIGGER) {
            scale = Math.min(fit, 1f);
        } else {
            scale = 1f;
        }
        baseMatrix.postScale(scale, scale);
        baseMatrix.postTranslate((viewWidth - w * scale) / 2f, (viewHeight - h * scale) / 2f);
    }

    /**
     * The scale of the fitted picture, in view pixels per drawable pixel.
     */
    protected float getBaseScale() {
        baseMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    public Matrix getImageViewMatrix() {
        displayMatrix.set(baseMatrix);
        displayMatrix.postConcat(suppMatrix);
        return displayMatrix;
    }

    public float getScale() {
        suppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    public float getMinScale() {
        return minZoom > 0 ? minZoom : 1f;
    }

    public float getMaxScale() {
        return maxZoom > 0 ? maxZoom : DEFAULT_MAX_ZOOM;
    }

    /**
     * The picture's rectangle in view coordinates, or null without a picture.
     */
    public RectF getBitmapRect() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return null;
        }
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        getImageViewMatrix().mapRect(rect);
        return rect;
    }

    /**
     * Sets scroll to where the picture's left and top edges are at the start of their travel: 0
     * where the picture is larger than the view, its centred position where it is smaller.
     */
    protected void updateRect(RectF bitmapRect, RectF scroll) {
        if (bitmapRect == null) {
            return;
        }
        float width = bitmapRect.width();
        float height = bitmapRect.height();
        scroll.left = width > getWidth() ? 0 : (getWidth() - width) / 2f;
        scroll.top = height > getHeight() ? 0 : (getHeight() - height) / 2f;
        scroll.right = scroll.left + width;
        scroll.bottom = scroll.top + height;
    }

    /**
     * Moves the picture by the given distance, kept within its travel.
     */
    public void panBy(double dx, double dy) {
        onPanPosition(dx, dy);
    }

    /**
     * Where a pan is applied; subclasses may take it over.
     */
    protected void onPanPosition(double dx, double dy) {
        suppMatrix.postTranslate((float) dx, (float) dy);
        center();
        applyMatrix();
    }

    /**
     * Zooms to the scale at once, keeping the point (view coordinates) in place.
     */
    public void scaleAt(float scale, float x, float y) {
        float factor = scale / getScale();
        suppMatrix.postScale(factor, factor, x, y);
        center();
        applyMatrix();
    }

    /**
     * Zooms about the view's centre over the duration (ms).
     */
    public void zoomTo(float scale, float durationMs) {
        zoomToPoint(scale, getWidth() / 2f, getHeight() / 2f, durationMs);
    }

    public void zoomToPoint(float scale, float x, float y, float durationMs) {
        Matrix target = new Matrix(suppMatrix);
        float factor = scale / getScale();
        target.postScale(factor, factor, x, y);
        animateTo(target, (long) durationMs, new DecelerateInterpolator(), true);
    }

    /**
     * Moves the picture by the distance over the duration (ms).
     */
    public void flingBy(float dx, float dy, double durationMs) {
        Matrix target = new Matrix(suppMatrix);
        target.postTranslate(dx, dy);
        animateTo(target, (long) durationMs, new DecelerateInterpolator(), false);
    }

    /**
     * Called when a zoom animation ends, with the scale it ended at.
     */
    protected void checkMinScale(float scale) {
    }

    /**
     * The user matrix as it is now (a copy).
     */
    protected Matrix getUserMatrix() {
        return new Matrix(suppMatrix);
    }

    /**
     * Animates the user matrix to the target (kept within the travel at each step).
     */
    protected void animateTo(final Matrix target, long duration, TimeInterpolator interpolator,
                             final boolean zoom) {
        if (animator != null) {
            animator.cancel();
        }
        final float[] from = new float[9];
        final float[] to = new float[9];
        suppMatrix.getValues(from);
        target.getValues(to);
        final float[] now = new float[9];
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(Math.max(0, duration));
        animator.setInterpolator(interpolator);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (float) animation.getAnimatedValue();
                for (int i = 0; i < 9; i++) {
                    now[i] = from[i] + (to[i] - from[i]) * f;
                }
                suppMatrix.setValues(now);
                center();
                applyMatrix();
                if (zoom && f >= 1f) {
                    checkMinScale(getScale());
                }
            }
        });
        animator.start();
    }

    /**
     * Centres the picture on an axis where it is smaller than the view, and closes any gap at an
     * edge where it is larger.
     */
    private void center() {
        RectF rect = getBitmapRect();
        if (rect == null) {
            return;
        }
        float dx = 0;
        float dy = 0;
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        if (rect.width() <= viewWidth) {
            dx = (viewWidth - rect.width()) / 2f - rect.left;
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < viewWidth) {
            dx = viewWidth - rect.right;
        }
        if (rect.height() <= viewHeight) {
            dy = (viewHeight - rect.height()) / 2f - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < viewHeight) {
            dy = viewHeight - rect.bottom;
        }
        suppMatrix.postTranslate(dx, dy);
    }

    private void applyMatrix() {
        setImageMatrix(getImageViewMatrix());
        invalidate();
    }
}
