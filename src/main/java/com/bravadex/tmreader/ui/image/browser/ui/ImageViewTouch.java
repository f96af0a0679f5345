package com.bravadex.tmreader.ui.image.browser.ui;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;

/**
 * ImageViewTouch 提供手势操作功能，如缩放，平移，双击等手势处理
 */
public class ImageViewTouch extends BaseImageViewTouch {

    protected ScaleGestureDetector.OnScaleGestureListener scaleListener;
    protected GestureDetector gestureDetector;
    protected GestureDetector.OnGestureListener gestureListener;
    protected ScaleGestureDetector scaleDetector;
    protected int touchSlop;
    protected float doubleTapScale;
    protected boolean doubleTapEnabled = true;
    protected boolean scaleEnabled = true;
    protected boolean scrollEnabled = true;
    protected int scaleDirection;
    private DoubleTapListener doubleTapListener;
    protected SingleTapListener singleTapListener;

    public ImageViewTouch(Context context) {
        super(context);
    }

    public ImageViewTouch(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public ImageViewTouch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init(Context context, AttributeSet attrs, int defStyle) {
        super.init(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        gestureListener = getGestureListener();
        scaleListener = getScaleListener();
        gestureDetector = new GestureDetector(getContext(),
                gestureListener, null);
        scaleDetector = new ScaleGestureDetector(getContext(),
                scaleListener);
        scaleDirection = 1;
    }

    /**
     * set {@link ImageViewTouch.DoubleTapListener}
     */
    public void setDoubleTapListener(DoubleTapListener doubleTapListener) {
        this.doubleTapListener = doubleTapListener;
    }

    public void setSingleTapListener(SingleTapListener singleTapListener) {
        this.singleTapListener = singleTapListener;
    }

    /**
     * 是否开启双击功能
     */
    public void setDoubleTapEnabled(boolean doubleTapEnabled) {
        this.doubleTapEnabled = doubleTapEnabled;
    }

    /**
     * 是否开启双指缩放功能
     */
    public void setScaleEnabled(boolean scaleEnabled) {
        this.scaleEnabled = scaleEnabled;
    }

    /**
     * 是否开启滑动功能
     */
    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }

    /**
     * 是否支持双击操作
     *
     * @return true 支持双击
     */
    public boolean getDoubleTapEnabled() {
        return doubleTapEnabled;
    }

    protected GestureDetector.OnGestureListener getGestureListener() {
        return new GestureListener();
    }

    protected ScaleGestureDetector.OnScaleGestureListener getScaleListener() {
        return new ScaleListener();
    }

    @Override
    protected void onDrawableChanged(Drawable drawable, Matrix matrix,
            float last_width, float last_height) {
        super.onDrawableChanged(drawable, matrix, last_width, last_height);
        doubleTapScale = getMaxScale() / 3.0f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (scaleDetector != null) {
            // The scale detector sees every event first. Tap, scroll and fling detection is fed
            // only while no pinch is in progress, so a pinch is not also read as a pan.
            scaleDetector.onTouchEvent(event);
            if (!scaleDetector.isInProgress()) {
                gestureDetector.onTouchEvent(event);
            }
        }

        int action = event.getAction();

        // Masking drops the pointer-index bits, so only the action code is compared.
        switch (action & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_UP:
            return onTouchUp(event);
        default:
            break;
        }
        // Returning true claims the whole gesture, so later moves and the final up keep arriving
        // here.
        return true;
    }

    @Override
    protected void checkMinScale(float min_scale) {
        // Snaps back with a 50 ms zoom only when the given scale is below the minimum.
        if (min_scale < getMinScale()) {
            zoomTo(getMinScale(), 50f);
        }
    }

    /**
     * The current scale is ignored. Taps alternate between max and 1, starting with max because
     * init sets scaleDirection to 1. The caller still clamps the result.
     */
    protected float nextDoubleTapScale(float scale, float max) {
        float res = 0;
        if (1 == scaleDirection) {
            res = max;
            scaleDirection = -1;
        } else {
            res = 1;
            scaleDirection = 1;
        }
        return res;
    }

    public interface DoubleTapListener {
        void onDoubleTap();
    }

    public interface SingleTapListener {
        void onSingleTap();
    }

    public boolean onDown(MotionEvent e) {
        return true;
    }

    public boolean onSingleTapUp(MotionEvent e) {
        return true;
    }

    public boolean onSingleTapConfirmed(MotionEvent e) {
        return true;
    }

    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
            float distanceY) {
        // Exact comparison: at scale 1 the image is never panned.
        if (getScale() == 1.0f) {
            return false;
        }
        userInteracted = true;

        // Scroll distances are previous minus current position, so they are negated to move the
        // image with the finger.
        panBy(-distanceX, -distanceY);

        invalidate();

        return true;
    }

    public boolean onTouchUp(MotionEvent e) {
        // Releasing below scale 1 animates back to 1 over 200 ms. Scales above 1 are left as they
        // are.
        if (getScale() < 1.0f) {
            zoomTo(1.0f, 200f);
        }
        return true;
    }

    class ScaleListener extends
            ScaleGestureDetector.SimpleOnScaleGestureListener {

        protected boolean scaleStarted = false;

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float diffSpan = detector.getCurrentSpan()
                    - detector.getPreviousSpan();
            // The scale factor is relative to the previous event, so multiplying by the current
            // scale gives an absolute target. For example, factor 1.1 at scale 2 gives 2.2.
            float diff = detector.getScaleFactor() * getScale();
            if (scaleEnabled) {
                // The first call after creation only sets scaleStarted. Zoom is applied from later
                // calls on, and only when the span actually changed.
                if (scaleStarted && diffSpan != 0) {
                    userInteracted = true;

                    float weight = 0.0f;

                    // Clamps to [min, max]. With weight 0 there is no give below the minimum.
                    float targetScale = Math.min(getMaxScale(),
                            Math.max(diff, getMinScale() - weight));

                    scaleAt(targetScale,
                            detector.getFocusX(), detector.getFocusY());
                    invalidate();
                    return true;
                }
                if (!scaleStarted) {
                    scaleStarted = true;
                }
            }
            // Returning true even when nothing was applied makes the detector treat the span as
            // consumed, so the next factor is measured from this event.
            return true;
        }
    }

    /**
     * 是否可以滑动
     *
     * @param direction 方向，向左为负值 向右为正值
     * @return true 可滑动
     */
    public boolean canScroll(int direction) {
        RectF bitmapRect = getBitmapRect();
        updateRect(bitmapRect, scrollRect);
        Rect globalRect = new Rect();
        getGlobalVisibleRect(globalRect);
        if (bitmapRect == null) {
            return false;
        }
        // A negative direction is a leftward drag. When the bitmap reaches or passes the view's
        // right edge, scrolling is allowed while more than 1 px of it lies beyond that edge.
        if (bitmapRect.right >= globalRect.right && direction < 0) {
            return Math.abs(bitmapRect.right - globalRect.right) > 1;
        }
        // In every other case, scrolling is allowed while the bitmap's left edge is more than 1 px
        // from scrollRect's left edge.
        return Math.abs(bitmapRect.left - scrollRect.left) > 1;
    }

    class GestureListener extends
            GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Fires only once the detector has ruled out a second tap.
            if (singleTapListener != null) {
                singleTapListener.onSingleTap();
            }
            return ImageViewTouch.this.onSingleTapConfirmed(e);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (doubleTapEnabled) {
                userInteracted = true;
                float scale = getScale();
                float targetScale = scale;
                targetScale = nextDoubleTapScale(scale, getMaxScale());
                // Keeps the alternation inside [min, max]. For example, with a minimum of 1.5 the
                // "back to 1" step lands on 1.5.
                targetScale = Math.min(getMaxScale(),
                        Math.max(targetScale, getMinScale()));
                zoomToPoint(targetScale, e.getX(),
                        e.getY(), 200f);
                invalidate();
            }
            // The listener is notified even when double-tap zoom is disabled.
            if (null != doubleTapListener) {
                doubleTapListener.onDoubleTap();
            }
            return super.onDoubleTap(e);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            if (isLongClickable()) {
                // A long press counts only while no pinch is running.
                if (scaleDetector != null && !scaleDetector.isInProgress()) {
                    setPressed(true);
                    performLongClick();
                }
            }
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                float distanceX, float distanceY) {
            if (!scrollEnabled) {
                return false;
            }
            // Scrolls with no recorded start event are ignored.
            if (e1 == null || e2 == null) {
                return false;
            }
            // Multi-finger moves belong to the scale detector, not to panning.
            if (e1.getPointerCount() > 1 || e2.getPointerCount() > 1) {
                return false;
            }
            if (scaleDetector != null) {
                if (scaleDetector.isInProgress()) {
                    return false;
                }
            }

            return ImageViewTouch.this.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                float velocityY) {
            if (!scrollEnabled) {
                return false;
            }

            if (e1 == null) {
                return false;
            }

            if (e1.getPointerCount() > 1 || e2.getPointerCount() > 1) {
                return false;
            }
            if (null != scaleDetector) {
                if (scaleDetector.isInProgress()) {
                    return false;
                }
            }
            // No fling at exactly scale 1, matching onScroll.
            if (getScale() == 1f) {
                return false;
            }

            return ImageViewTouch.this.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return ImageViewTouch.this.onSingleTapUp(e);
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return ImageViewTouch.this.onDown(e);
        }
    }

    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
        final float distanceTimeFactor = 1.0f;

        float diffX = e2.getX() - e1.getX();
        float diffY = e2.getY() - e1.getY();

        // A factor of 1.0 leaves the distance unchanged, so the fling moves the image by the full
        // finger travel from down to release.
        diffX /= distanceTimeFactor;
        diffY /= distanceTimeFactor;

        final float MIN_SPEED = 800f;
        float maxSpeed = 0f;
        // A velocity counts only when its magnitude exceeds 800 px/s. When both axes qualify, the
        // vertical one wins. For example, vx 1200 with vy 500 gives 1200, and vx 1200 with vy 900
        // gives 900.
        maxSpeed = Math.abs(velocityX) > MIN_SPEED ? velocityX : maxSpeed;
        maxSpeed = Math.abs(velocityY) > MIN_SPEED ? velocityY : maxSpeed;

        if (Math.abs(maxSpeed) > MIN_SPEED) {
            userInteracted = true;
            // Animates the move over 300 ms.
            flingBy(diffX, diffY, 300.0);
            invalidate();
            return true;
        }
        return false;
    }

}
