/*
 * Image view that adds three things to its gesture-driven parent: an open or close transition
 * between a given screen rect and the image's displayed place, a jump that zooms long images to
 * fill the view at a point taken from that rect, and gesture hooks an outside listener may claim
 * first. startAnimation builds a matrix mapping the displayed image onto the rect and animates
 * between it and identity; each frame goes into drawMatrix, which onDraw wraps around the parent's
 * drawing. The rect it receives is stored and later read by zoomToTop, and imageSet records
 * whether any image has been given.
 */
package com.melnetro.android.ui.image.browser.ui;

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

import com.melnetro.android.ui.animation.MatrixEvaluator;
import com.melnetro.android.ui.image.browser.ImageSource;

public class ZoomImageView extends GestureImageView{

    /**
     * True only while the transition animator started by startAnimation runs; it is cleared after
     * that animator's end callbacks.
     */
    private boolean animating = false;

    // 表示image是否被设置过
    private boolean imageSet = false;

    /**
     * -1 until setDefaultPosition is called; passed unchanged to the parent on each
     * setImageDrawable.
     */
    private float defaultX = -1f;
    private float defaultY = -1f;

    private OnImageBitmapSetListener imageBitmapListener = null;
    private OnGestureListener gestureListener = null;

    public ZoomImageView(Context context){
        this(context, null);
    }

    public ZoomImageView(Context context, AttributeSet attrs){
        this(context, attrs, -1);
    }

    public ZoomImageView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }

    public void zoomToTop(){
        int sWidth = this.getSWidth();
        int sHeight = this.getSHeight();
        int iWidth = this.getWidth();
        int iHeight = this.getHeight();
        // Any zero size leaves hasEmpty true, which blocks the zoom below and keeps the scale and
        // aspect divisions from dividing by zero.
        boolean hasEmpty = sWidth==0 || sHeight==0 || iWidth==0 || iHeight==0;

        float scale = 0.5f;
        if(!hasEmpty){
            // The scale fills the view along the image's shorter side: a 1000x5000 image in a
            // 1080x1920 view gets 1080/1000 = 1.08.
            if(sWidth <= sHeight){ // 原始图的宽不大于高时
                // 适应屏幕
                scale = (float) iWidth/sWidth;
            }else { // 原始图的宽大于高时
                // 适应屏幕
                scale = (float) iHeight/sHeight;
            }
        }

        int y0_ = 0; // 定位到图的y_0点
        // When the stored rect starts at or above the view's top, the view's centre row is mapped
        // into image rows with integer math: top -200, bottom 4800, view height 1920 and image
        // height 5000 give (960+200)*5000/5000 = 1160; otherwise y0_ stays 0, the image's top
        // edge. A non-empty rect keeps bottom minus top above zero.
        if(animationRect != null && !animationRect.isEmpty()){
            int animTop = animationRect.top;
            int animBottom = animationRect.bottom;
            if(animTop <= 0){
                // 控件的中心点，映射到原始图上的点
                y0_ = (iHeight/2 - animTop) * sHeight/(animBottom - animTop);
            }
        }

        // h/w > 2则表示为长图
        if(!hasEmpty && ((float)sHeight/sWidth) > 2.0f){
            // Only images more than twice as tall as wide are zoomed, centred on the middle column
            // and on row y0_; the 0.5 default never reaches this call because it needs hasEmpty
            // false.
            this.animateScaleAndCenter(scale, new PointF(sWidth/2, y0_))
                    .withEasing(1).withDuration(300L).start();
        }
    }

    public boolean isImageSet(){
        return imageSet;
    }

    /**
     * 设置图片一开始显示的x, y位置
     */
    public void setDefaultPosition(float defaultX, float defaultY){
        this.defaultY = defaultY;
        this.defaultX = defaultX;
    }

    public void setOnSetImageBitmapListener(OnImageBitmapSetListener listener){
        this.imageBitmapListener = listener;
    }

    public void setOpenImageAnimationListener(ForwardingAnimatorListener listener){
        this.openAnimationListener = listener;
    }

    @Override
    public void setImageDrawable(Drawable drawable){
        super.setImageDrawable(drawable, null, defaultX, defaultY);
        // imageSet follows the drawable here, but the listener is told even when the drawable is
        // null.
        this.imageSet = (drawable != null);

        if(this.imageBitmapListener != null){
            this.imageBitmapListener.onImageSet(drawable);
        }
    }

    /**
     * Returning true from any method claims the gesture and stops the parent's own handling of it.
     */
    public interface OnGestureListener{
        boolean onTap(ZoomImageView view, double x, double y);

        boolean onFling2(ZoomImageView view, MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);

        boolean onScroll2(ZoomImageView view, MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY){
        boolean handled = false;
        if(this.gestureListener != null){
            handled = this.gestureListener.onScroll2(this, e1, e2, distanceX, distanceY);
        }
        // A claimed scroll reports true; otherwise the parent handles it and its result is
        // returned.
        return handled ? handled : super.onScroll(e1, e2, distanceX, distanceY);
    }

    @Override
    protected void handleTap(double x, double y){
        boolean handled = false;
        if(this.gestureListener != null){
            handled = this.gestureListener.onTap(this, x, y);
        }
        if(!handled){
            super.handleTap(x, y);
        }
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY){
        boolean handled = false;
        if(this.gestureListener != null){
            handled = this.gestureListener.onFling2(this, e1, e2, velocityX, velocityY);
        }
        return handled ? handled : super.onFling(e1, e2, velocityX, velocityY);
    }

    public interface OnImageBitmapSetListener{
        void onImageSet(Drawable drawable);
    }

    /**
     * Passes each callback on to the wrapped listener, which may be null; startAnimation
     * subclasses it to run its own end step before forwarding.
     */
    public static class ForwardingAnimatorListener implements Animator.AnimatorListener{

        Animator.AnimatorListener wrapped;

        public ForwardingAnimatorListener(Animator.AnimatorListener listener){
            this.wrapped = listener;
        }

        @Override
        public void onAnimationStart(Animator animator){
            if(wrapped != null){
                wrapped.onAnimationStart(animator);
            }
        }

        @Override
        public void onAnimationEnd(Animator animator){
            if(wrapped != null){
                wrapped.onAnimationEnd(animator);
            }
        }

        @Override
        public void onAnimationCancel(Animator animator){
            if(wrapped != null){
                wrapped.onAnimationCancel(animator);
            }
        }

        @Override
        public void onAnimationRepeat(Animator animator){
            if(wrapped != null){
                wrapped.onAnimationRepeat(animator);
            }
        }
    }

    //#####################################开启动画 Begin####################################
    private Matrix drawMatrix;
    private Rect animationRect;
    private ForwardingAnimatorListener openAnimationListener;

    // 动画结束时，打开动画需清除绘制矩阵，然后执行回调
    private void endAnimation(boolean open, Runnable onEnd){
        if(open){
            this.updateDrawMatrix(null);
        }
        if(onEnd != null){
            onEnd.run();
        }
    }

    /**
     * Returns true only when an animator was started; rect must be non-null whenever a drawable is
     * present, since its fields are read directly.
     */
    public boolean startAnimation(final boolean open, final Runnable onEnd, Rect rect){
        boolean result = false;
        this.animationRect = rect;

        // 当图片没有被设置的时候,直接view显示view
        Drawable drawable = getDrawable();
        // With no drawable there is nothing to move, so the open step and the listener's end
        // callback run at once, the latter with a null animator, and onEnd is not called.
        if(drawable == null){
            this.endAnimation(open, null);

            if(this.openAnimationListener != null){
                this.openAnimationListener.onAnimationEnd(null);
            }
            this.animating = false;
        }else{
            // 获取控件到image的矩阵
            Matrix m = getImageViewMatrix();
            if(m != null){
                Rect bounds = drawable.getBounds();
                // 初始化图片的矩形
                RectF d = new RectF(bounds.left, bounds.top, bounds.right, bounds.bottom);

                RectF d_ = new RectF();
                // 转换图片的矩形到目前当前图片的矩形
                m.mapRect(d_, d);
                // An empty displayed rect would make the ratios below divide by zero, so nothing
                // animates and false is returned.
                if(!d_.isEmpty()){

                    // 表示原来item的矩形
                    RectF s = new RectF();
                    Matrix m1 = new Matrix();
                    Matrix m2 = new Matrix();
                    s.left = rect.left;
                    s.top = rect.top;
                    s.right = rect.right;
                    s.bottom = rect.bottom;

                    float sx = s.width()/d_.width(); // 表示item的宽度与目前图片的宽度的比例
                    float sy = s.height()/d_.height(); // 表示item的高度与目前图片的高度的比例

                    // A rect with zero width or height gives a zero ratio, which is rejected with
                    // IllegalArgumentException.
                    if(sx == 0 || sy == 0){
                        throw new IllegalArgumentException("animation rect can not be null!");
                    }
                    // m1 maps d_ onto s: shifting by s.left/sx - d_.left and then scaling by sx
                    // sends d_.left to s.left and d_.right to s.right; with d_ spanning x 0 to
                    // 1000 and s spanning 100 to 300, sx is 0.2 and the shift 500, so 0 lands on
                    // 100 and 1000 on 300.
                    m1.postTranslate(s.left/sx - d_.left, s.top/sy - d_.top);
                    m1.postScale(sx, sy);

                    // 开启动画
                    this.animating = true;
                    ValueAnimator v;
                    // m2 is the identity, so opening grows the image from the rect into its own
                    // place and closing shrinks it back into the rect.
                    if(open){
                        v = ValueAnimator.ofObject(new MatrixEvaluator(), m1, m2);
                    }else{
                        v = ValueAnimator.ofObject(new MatrixEvaluator(), m2, m1);
                    }
                    v.addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation){
                            Matrix m = (Matrix) animation.getAnimatedValue();
                            // Each frame replaces drawMatrix and invalidates, so the next onDraw
                            // applies the new matrix.
                            ZoomImageView.this.updateDrawMatrix(m);
                        }
                    });
                    v.addListener(new ForwardingAnimatorListener(openAnimationListener){
                        @Override
                        public void onAnimationEnd(Animator animation){
                            // The open step and onEnd run before the outside listener is told, and
                            // animating is cleared last, so both still see isAnimating() return
                            // true.
                            ZoomImageView.this.endAnimation(open, onEnd);

                            super.onAnimationEnd(animation);
                            // 恢复动画标签
                            ZoomImageView.this.animating = false;
                        }
                    });
                    v.setInterpolator(new DecelerateInterpolator());
                    v.setDuration(300L);
                    v.start();

                    result = true;
                }
            }
        }

        return result;
    }

    public boolean isAnimating(){
        return this.animating;
    }

    @Override
    protected void onDraw(Canvas canvas){
        // save and restore confine the transition matrix to the parent's drawing, so it does not
        // stay on the canvas afterwards.
        if(this.drawMatrix != null){
            canvas.save();
            canvas.concat(this.drawMatrix);
        }
        super.onDraw(canvas);

        if(this.drawMatrix != null){
            canvas.restore();
        }
    }

    private void updateDrawMatrix(Matrix drawMatrix){
        this.drawMatrix = drawMatrix;
        invalidate();
    }
    //#####################################开启动画 End####################################

    @Override
    public final void setImage(ImageSource imageSource){
        // Any ImageSource marks the image as set; the method is final, so subclasses cannot bypass
        // this flag.
        this.imageSet = true;
        super.setImage(imageSource);
    }
}
