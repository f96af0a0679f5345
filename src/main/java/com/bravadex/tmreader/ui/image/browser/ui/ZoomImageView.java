package com.bravadex.tmreader.ui.image.browser.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;

import com.bravadex.tmreader.ui.animation.MatrixEvaluator;
import com.bravadex.tmreader.ui.image.browser.ImageRequest;

/**
 * Subsampling image view that adds an open/close animation between a screen rect and the image,
 * interception of pan, scroll and fling gestures, and tracking of whether an image was set.
 */
public class ZoomImageView extends SubsamplingScaleImageView {
    private GestureInterceptor gestureInterceptor = null;
    private ImageSetListener imageSetListener = null;
    /**
     * Both start at -1 and are passed unchanged to the base setImageDrawable until setCenter is
     * called.
     */
    private float centerX = -1;
    private float centerY = -1;
    private boolean imageSet = false;
    private boolean animating = false;
    private Rect targetRect;

    private Matrix animationMatrix;
    private AnimatorListenerWrapper openAnimationListener;

    public ZoomImageView(final Context context) {
        this(context, null);
    }

    public ZoomImageView(final Context context,
            final AttributeSet attr) {
        this(context, attr, -1);
    }

    public ZoomImageView(
            final Context context,
            final AttributeSet attr, final int defStyle) {
        super(context, attr, defStyle);
    }

    public void animateToTop() {
        int sWidth = getSWidth();
        int sHeight = getSHeight();
        int vWidth = getWidth();
        int vHeight = getHeight();
        float scale = 0.5f;
        // Zero sizes return early, which also avoids division by zero below.
        if (sWidth == 0 || sHeight == 0 || vWidth == 0 || vHeight == 0) {
            return;
        }
        // The shorter source side is scaled to fill the view. For example, a 1000x3000 source in a
        // 500 px wide view gets scale 0.5.
        if (sWidth <= sHeight) {
            scale = (float) vWidth / sWidth;
        } else {
            scale = (float) vHeight / sHeight;
        }
        int offset = 0;
        if (null != targetRect && !targetRect.isEmpty()) {
            int top = targetRect.top;
            int bottom = targetRect.bottom;
            // When the target rect starts at or above the view top, the view's mid-height is
            // mapped into source rows. For example, top -200, bottom 800, vHeight 1000 and sHeight
            // 3000 give (500+200)*3000/1000 = 2100. Otherwise the centre row is 0.
            if (top <= 0) {
                offset = ((vHeight / 2 - top) * sHeight) / (bottom - top);
            }
        }
        // 长图
        if ((float) sHeight / sWidth > 2f) {
            animateScaleAndCenter(scale, new PointF(sWidth / 2,
                 offset)).withEasing(1).withDuration(300).start();
        }
    }

    public boolean isImageSet() {
        return imageSet;
    }

    public void setCenter(float x, float y) {
        centerY = y;
        centerX = x;
    }

    public void setOnSetImageBitmapListener(
            final ImageSetListener imageSetListener) {
        this.imageSetListener = imageSetListener;
    }

    public void setOpenImageAnimationListener(AnimatorListenerWrapper listener) {
        this.openAnimationListener = listener;
    }

    @Override
    public void setImageDrawable(final Drawable drawable) {
        // Every drawable is placed using the current centre. A null drawable marks the view as not
        // set.
        super.setImageDrawable(drawable, null, centerX, centerY);
        imageSet = drawable != null;
        if (imageSetListener != null) {
            imageSetListener.onImageSet(drawable);
        }
    }

    @Override
    public boolean onScroll(MotionEvent motionEvent,
            MotionEvent motionEvent1, final float dx, final float dy) {
        boolean consumed = false;
        if (gestureInterceptor != null) {
            consumed = gestureInterceptor.onScrollIntercept(
                    this, motionEvent, motionEvent1, dx, dy);
        }
        // The interceptor takes precedence, and the base scroll runs only when it did not consume
        // the event.
        return consumed || super.onScroll(motionEvent, motionEvent1, dx, dy);
    }

    @Override
    protected void onPanPosition(final double x, final double y) {
        boolean consumed = false;
        if (gestureInterceptor != null) {
            consumed = gestureInterceptor.onPan(this, x, y);
        }
        if (!consumed) {
            super.onPanPosition(x, y);
        }
    }

    @Override
    public boolean onFling(
            final MotionEvent e1,
            final MotionEvent e2,
            final float vX, final float vY) {
        boolean intercepted = false;
        if (gestureInterceptor != null) {
            intercepted = gestureInterceptor.onFlingIntercept(
                    this, e1, e2, vX, vY);
        }
        return intercepted || super.onFling(e1, e2, vX, vY);
    }

    /**
     * finishing animation
     *
     * @param clean true -clean matrix false-ignore
     *
     */
    private void finishAnimation(boolean clean, Runnable runnable) {
        // After an open the overlay matrix is removed. After a close it is kept, so the last frame
        // stays drawn at the target rect.
        if (clean) {
            applyAnimationMatrix(null);
        }
        if (null != runnable) {
            runnable.run();
        }
    }

    /**
     * start animation
     *
     * @param isOpen true - open false - close
     * @param runnable after finish animation call the runnable
     * @param rect the target rect
     * @return boolean If animation to startup
     */
    public boolean animateFromRect(final boolean isOpen, final Runnable runnable,
            final Rect rect) {
        this.targetRect = rect;
        Drawable drawable = getDrawable();
        // With no drawable there is no animation, but the listener still gets onAnimationEnd (with
        // null). The runnable is not run.
        if (drawable == null) {
            finishAnimation(isOpen, null);
            if (null != openAnimationListener) {
                openAnimationListener.onAnimationEnd(null);
            }
            animating = false;
            return false;
        }

        Matrix matrix = getImageViewMatrix();

        // Returns false without notifying the listener.
        if (matrix == null) {
            return false;
        }

        Rect bounds = drawable.getBounds();
        RectF img = new RectF(bounds.left, bounds.top, bounds.right, bounds.bottom);
        RectF imageViewImg = new RectF();
        matrix.mapRect(imageViewImg, img);
        if (imageViewImg.isEmpty()) {
            return false;
        }
        RectF targetRectf = new RectF();
        Matrix matrixFrom = new Matrix();
        Matrix matrixTo = new Matrix();
        targetRectf.left = rect.left;
        targetRectf.top = rect.top;
        targetRectf.right = rect.right;
        targetRectf.bottom = rect.bottom;
        // Maps the image's on-screen rect onto the target rect. For example, a 1000x500 image and
        // a 200x100 target give sx = sy = 0.2.
        float sx = targetRectf.width() / imageViewImg.width();
        float sy = targetRectf.height() / imageViewImg.height();
        // A target with zero width or height throws.
        if (sx == 0 || sy == 0) {
            throw new IllegalArgumentException("animation rect can not be null!");
        }

        // The translation is divided by the scale, so after postScale the image's top-left lands
        // exactly on the target's top-left.
        matrixFrom.postTranslate(targetRectf.left / sx - imageViewImg.left, targetRectf.top / sy
                - imageViewImg.top);
        matrixFrom.postScale(sx, sy);

        animating = true;

        ValueAnimator animator;

        // Opening animates from the target rect to identity, and closing runs the reverse.
        if (isOpen) {
            animator = ValueAnimator.ofObject(new MatrixEvaluator(),
                    matrixFrom, matrixTo);
        } else {
            animator = ValueAnimator.ofObject(new MatrixEvaluator(),
                    matrixTo,
                    matrixFrom);
        }

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Matrix mx = (Matrix)animation.getAnimatedValue();
                applyAnimationMatrix(mx);

            }
        });

        // The wrapper forwards start, cancel and repeat to openAnimationListener. On end,
        // finishAnimation runs before forwarding, and animating is cleared last.
        animator.addListener(new AnimatorListenerWrapper(openAnimationListener) {
            @Override
            public void onAnimationEnd(final Animator animation) {
                finishAnimation(isOpen, runnable);
                super.onAnimationEnd(animation);
                animating = false;
            }
        });
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(300);
        animator.start();
        return true;
    }

    /**
     * check if ZoomImageView in the functioning of animation
     *
     * @return true-animation is working else false
     */
    public boolean isAnimating() {
        return animating;
    }

    // interceptor for pan, scroll and fling gestures
    public interface GestureInterceptor {
        boolean onScrollIntercept(
                ZoomImageView imageView,
                MotionEvent motionEvent,
                MotionEvent motionEvent1,
                float dx, float dy);

        boolean onPan(
                ZoomImageView imageView,
                double dx, double dy);

        boolean onFlingIntercept(
                ZoomImageView view,
                MotionEvent motionEvent,
                MotionEvent motionEvent1,
                float x, float y);
    }

    public interface ImageSetListener {
        void onImageSet(Drawable bitmap);
    }

    public static class AnimatorListenerWrapper implements Animator.AnimatorListener {
        Animator.AnimatorListener wrappedListener;

        public AnimatorListenerWrapper(Animator.AnimatorListener listener) {
            wrappedListener = listener;
        }

        @Override
        public void onAnimationStart(Animator animation) {
            if (wrappedListener != null) {
                wrappedListener.onAnimationStart(animation);
            }
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if (wrappedListener != null) {
                wrappedListener.onAnimationEnd(animation);
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            if (wrappedListener != null) {
                wrappedListener.onAnimationCancel(animation);
            }
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
            if (wrappedListener != null) {
                wrappedListener.onAnimationRepeat(animation);
            }
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The animation matrix wraps the whole base drawing. save/restore keeps it from affecting
        // anything drawn after.
        if (null != animationMatrix) {
            canvas.save();
            canvas.concat(animationMatrix);

        }
        super.onDraw(canvas);
        if (null != animationMatrix) {
            canvas.restore();
        }
    }

    private void applyAnimationMatrix(Matrix matrix) {
        this.animationMatrix = matrix;
        invalidate();
    }

    @Override
    public final void setImage(final ImageRequest imageRequest) {
        // The view counts as set as soon as a request arrives, before super.setImage runs.
        imageSet = true;
        super.setImage(imageRequest);
    }
}
