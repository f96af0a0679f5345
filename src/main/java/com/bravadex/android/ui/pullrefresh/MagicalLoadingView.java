/*
 * Draws a rounded-square outline with four horizontal bars inside it, each stroked to a length
 * proportional to a percent from 0 to 100. The outline grows clockwise from the top centre, and
 * the bars grow from alternating sides. During a pull, setPercent rebuilds both paths unmirrored.
 * startLoading runs an endless animator from 100 down to 0 that feeds the same update path with
 * mirroring turned on. All lengths come from the bounds set in onSizeChanged, so paths built
 * before the first size change use empty bounds. Attaching to and detaching from a window restart
 * and cancel the animator, and reset ends it and drops it.
 */
package com.bravadex.android.ui.pullrefresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import com.bravadex.android.utils.DisplayUtils;
import com.bravadex.android.utils.LogUtils;

/** 下拉刷新视图，头部的方框 */
public class MagicalLoadingView extends View {
    /**
     * Outline drawable, bounded by the view minus its padding; its arc and perimeter lengths
     * depend on the stroke inset set in the constructor.
     */
    private final BorderDrawable borderDrawable;
    /**
     * Bar drawable, bounded to the middle half of the view height and inset sideways by the corner
     * radius.
     */
    private final BarsDrawable barDrawable;

    public MagicalLoadingView(Context context) {
        this(context, null);
    }

    public MagicalLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The stroke inset must be set here, before onSizeChanged calls setBounds, because
     * BorderDrawable computes its arc and perimeter lengths from it there.
     */
    public MagicalLoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The 1px padding keeps the outline one pixel inside the view edges.
        setPadding(1, 1, 1, 1);
        borderDrawable = new BorderDrawable();
        barDrawable = new BarsDrawable();

        // Screens denser than 2x get a thicker outline: density 3 gives a 2.5px stroke, density 2
        // gives 2.0px.
        if(DisplayUtils.getDensity(getContext()) <= 2){
            borderDrawable.setStrokeWidth(2.0f);
        }else {
            borderDrawable.setStrokeWidth(2.5f);
        }
        // This inset is also the corner radius of the outline; at density 3 it is 6px.
        borderDrawable.setStrokeInset(dpToPx(2));
        borderDrawable.setColor(0xff000000);

        barDrawable.setStrokeWidth(2.0f);
        barDrawable.setColor(Color.parseColor("#fffea03c"));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The outline is drawn first so the bars lie on top wherever they overlap.
        borderDrawable.draw(canvas);
        barDrawable.draw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        //2.1 边框
        int lt = 0 + getPaddingLeft();
        int tp = 0 + getPaddingTop();
        int rt = w - getPaddingRight();
        int bm = h - getPaddingBottom();
        borderDrawable.setBounds(lt, tp, rt, bm);
        //2.2 bar
        float strokeInset = dpToPx(2);
        float lineJump = h * 0.25F;
        barDrawable.setBounds((int)(lt + strokeInset), (int)(tp + lineJump), (int)(rt - strokeInset), (int)(bm - lineJump));
    }

    //===============================================================带有动画效果的方法
    /** 外部调用，下拉刷新进度 */
    public void setPercent(float percent) {
        // Builds unmirrored paths; 100 draws the whole outline and full-width bars.
        updateProgress(percent, false);
    }

    /**
     * Rebuilds both paths from scratch, then requests a redraw; flip mirrors them left to right
     * about the bounds centre.
     */
    private void updateProgress(float percent, boolean flip) {
        borderDrawable.setProgress(percent, flip);
        barDrawable.setProgress(percent, flip);
        invalidate();
    }

    /**
     * Truncates to whole pixels with a floor of 1, so 2dp at density 1.5 gives 3px and 0.3dp at
     * density 1 gives 1px rather than 0.
     */
    private float dpToPx(float dp) {
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        return Math.max((int)(dp * metrics.density), 1);
    }

    /**
     * Ending the animator and setting it to null stops onAttachedToWindow from restarting it
     * later.
     */
    public void reset() {
        setPercent(0);
        if(animator != null) {
            animator.end();
            animator = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // An animator cancelled by a detach during loading is started again here, so loading
        // resumes when the view returns to a window.
        if (animator != null && !animator.isStarted()) {
            animator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling keeps the reference, unlike reset, and that is what lets the attach handler
        // resume it.
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }

    public void startLoading(){
        startAnimation();
    }

    /**===============================================================刷新、加载*/
    private ValueAnimator animator;

    private void startAnimation() {
        // Calls made while an animator is running are ignored, so animators do not pile up; a
        // stopped or cancelled animator is replaced by a new one.
        if(animator != null && animator.isRunning()) {
            return;
        }
        // Counts down from 100 to 0 every 700 ms, forever, speeding up within each cycle, so the
        // mirrored outline and bars shrink away and then reappear full.
        animator = ValueAnimator.ofFloat(100, 0);
        animator.setDuration(700);    //刷新时动画时间
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animValue) {
                Object o = animValue.getAnimatedValue();
                // The animated value is a Float because the animator was built with ofFloat.
                updateProgress((Float) o, true);
                if(PullRefreshConfig.DEBUG) {
                    LogUtils.verbose("MagicalLoadingView", "value = " + o);
                }
            }
        });
        animator.start();
    }

    /**
     * Outline of a rounded rectangle, drawn as a partial path whose length is a percent of the
     * full perimeter.
     */
    private static class BorderDrawable extends StrokeDrawable {
        private RectF arcRect = new RectF();
        private float quatrtLength;
        private float strokeInset;
        private float totalLength;
        public void setBounds(int left, int top, int right, int bottom) {
            // The half-stroke inset keeps the stroke inside the view; the cast truncates it, so a
            // 2.5px stroke gives 1px.
            int inset = (int) (mPaint.getStrokeWidth() / 2.0f);
            left += inset;
            top += inset;
            right -= inset;
            bottom -= inset;
            super.setBounds(left, top, right, bottom);
            // quatrtLength is the arc length of a quarter circle of radius strokeInset.
            // totalLength is the full rounded perimeter: four sides each shortened by two radii,
            // plus four quarter arcs. For a 100x100 box with a 6px radius that is 9.42 per arc and
            // 400 − 48 + 37.7 ≈ 389.7.
            quatrtLength = (float) (strokeInset * Math.PI / 2);
            totalLength = (bottom - top) * 2 
                    + (right - left) * 2 - 4 * 2 * strokeInset + quatrtLength * 4;
        }
        @Override
        public void setProgress(float percent, boolean flip) {
            // The path is rebuilt before mirroring because flipMirror transforms the current path
            // in place.
            drawBorder(percent);
            if(flip) {
                flipMirror();
            }
        }
        
        public void setStrokeInset(float inset) {
            strokeInset = inset;
        }

        /**
         * Walks clockwise from the top centre through nine segments: half the top edge, the
         * top-right arc, the right edge, the bottom-right arc, the bottom edge, the bottom-left
         * arc, the left edge, the top-left arc, and the other half of the top edge. Each segment
         * takes the smaller of what remains and its own length, and the method returns once
         * nothing remains. For the 100x100 box at percent 50 (≈194.9), it uses 44, 9.4, 88, 9.4
         * and then 44 of the bottom edge, stopping at its middle.
         */
        private void drawBorder(float percent) {
            final Rect bounds = getBounds();
            final Path path = this.path;
            final RectF arcRect = this.arcRect;
            final float quatrtLength = this.quatrtLength;
            final float strokeInset = this.strokeInset;
            //top Spc
            float side1 = bounds.width() - (2 * strokeInset);
            //right Spc
            float side2 = bounds.height() - (2 * strokeInset);
            // This local value is the circumference of the corner circle, not the perimeter field;
            // it converts an arc length into degrees, so a full quarter arc gives 90.
            float totalLength = 4 * quatrtLength;            
            // Length to draw along the perimeter; percent 100 covers the whole loop.
            float progress = this.totalLength * percent / 100.0f;
            
            path.reset();
            // One box the size of a corner, moved to each corner before its arc is added.
            arcRect.set(0.0f, 0.0f, 2 * strokeInset, 2 * strokeInset);

            float remainLength = progress;
            //top, from middle to right corner
            float side1Distance = side1 / 2.0f;
            progress = side1Distance;
            if(progress > remainLength) {
                progress = remainLength;
            }
            //top, from middle to right corner   
            float startX = bounds.left + bounds.width() / 2;
            float startY = bounds.top;
            path.moveTo(startX, startY);
            path.lineTo(startX + progress, startY);
            remainLength -= progress;
            if(remainLength <= 0) return;
            
            //right corner
            progress = remainLength;
            if(progress > quatrtLength) {
                progress = quatrtLength;
            }
            float sweepAngle = progress * 360 / totalLength;
            arcRect.offsetTo(bounds.right - 2 * strokeInset, bounds.top);
            // Angles follow the canvas convention: -90 is twelve o'clock and a positive sweep
            // turns clockwise, so this arc runs from the top edge down to the right edge; the
            // later corners start at 0, 90 and 180.
            path.addArc(arcRect, -90, sweepAngle);
            remainLength -= progress;
            if(remainLength <= 0) return;
            
            //right side
            progress = remainLength;
            if(progress > side2) {
                progress = side2;
            }
            startX = bounds.right;
            startY = bounds.top + strokeInset;
            // Each straight edge starts a new contour, since each arc was added as a contour of
            // its own.
            path.moveTo(startX, startY);
            path.lineTo(startX, startY + progress);
            remainLength -= progress;
            if(remainLength <= 0) return;

            //right-bottom corner
            progress = remainLength;
            if(progress > quatrtLength) {
                progress = quatrtLength;
            }
            sweepAngle = progress * 360 / totalLength;
            arcRect.offsetTo(bounds.right - 2 * strokeInset, bounds.bottom - 2 * strokeInset);
            path.addArc(arcRect, 0, sweepAngle);
            remainLength -= progress;
            if(remainLength <= 0) return;
            
            //bottom side
            progress = remainLength;
            if(progress > side1) {
                progress = side1;
            }
            startX = bounds.right - strokeInset;
            startY = bounds.bottom;
            path.moveTo(startX, startY);
            path.lineTo(startX - progress, startY);
            remainLength -= progress;
            if(remainLength <= 0) return;

            //left-bottom corner
            progress = remainLength;
            if(progress > quatrtLength) {
                progress = quatrtLength;
            }
            sweepAngle = progress * 360 / totalLength;
            arcRect.offsetTo(bounds.left, bounds.bottom - 2 * strokeInset);
            path.addArc(arcRect, 90, sweepAngle);
            remainLength -= progress;
            if(remainLength <= 0) return;

            //left side
            progress = remainLength;
            if(progress > side2) {
                progress = side2;
            }
            startX = bounds.left;
            startY = bounds.bottom - strokeInset;
            path.moveTo(startX, startY);
            path.lineTo(startX, startY - progress);
            remainLength -= progress;
            if(remainLength <= 0) return;

            //left-top corner
            progress = remainLength;
            if(progress > quatrtLength) {
                progress = quatrtLength;
            }
            sweepAngle = progress * 360 / totalLength;
            arcRect.offsetTo(bounds.left, bounds.top);
            path.addArc(arcRect, 180, sweepAngle);
            remainLength -= progress;
            if(remainLength <= 0) return;

            //top-left side
            progress = remainLength;
            // Capped at half the top edge, so at percent 100 the path ends where it began.
            if(progress > side1Distance) {
                progress = side1Distance;
            }            
            startX = bounds.left + strokeInset;
            startY = bounds.top;
            path.moveTo(startX, startY);
            path.lineTo(startX + progress, startY);
            remainLength -= progress;
        }
    }

    /** 下拉刷新过程中，中间平行的长度 */
    private static class BarsDrawable extends StrokeDrawable {
        private float width = 0;
        private float rowGap = 0;


        @Override
        public void setProgress(float percent, boolean flip) {
            drawBars(percent);
            if(flip) {
                flipMirror();
            }
        }

        public void setBounds(int left, int top, int right, int bottom) {
            float strokeWidth = mPaint.getStrokeWidth();
            float inset = strokeWidth / 2.0f;

            // The compound assignment truncates the float inset, so a 2px stroke moves each side
            // in by 1px.
            left += inset;
            top += inset;
            right -= inset;
            bottom -= inset;

            super.setBounds(left, top, right, bottom);

            width = right - left;
            // The height left after four stroke thicknesses is split into three equal gaps; a 46px
            // box with 2px strokes gives (46 − 8) / 3 ≈ 12.7px.
            rowGap = bottom - top - strokeWidth * 4;
            rowGap = rowGap / 3;    //4个row，3个gap
        }

        private void drawBars(float percent) {
            Rect bounds = getBounds();
            Path path = this.path;
            float strokeWidth = mPaint.getStrokeWidth();
            // Every bar gets this same length, a percent of the drawable width.
            float barLeftSpc = width * percent / 100.0f;

            path.reset();
            for(int i = 0; i < 4; ++i) {
                float horizontalLength = barLeftSpc;
                float dirFactor = -1;
                float startX = bounds.right;
                // Y of the middle of row i: half a stroke down, then one stroke plus one gap for
                // each earlier row; with 2px strokes and 12.7px gaps, row 1 sits 15.7px below the
                // top.
                float startY = bounds.top + strokeWidth / 2 + (strokeWidth + rowGap) * i;
                //奇数从左往右画线，偶数从右往左
                if(i % 2 != 0) {
                    dirFactor = 1;
                    startX = bounds.left;
                }
                path.moveTo(startX, startY);
                path.lineTo(startX + horizontalLength * dirFactor, startY);
            }

        }
    }

    /**
     * Shared base: one stroke paint and one path that subclasses rebuild in setProgress and that
     * is drawn only when it is not empty, plus a cached left-to-right mirror matrix.
     */
    private abstract static class StrokeDrawable extends Drawable {
        protected Paint mPaint = new Paint();
        protected Path path = new Path();
        private Matrix mMatrix = new Matrix();
        private Camera camera = new Camera();

        public StrokeDrawable() {
            mPaint.setAntiAlias(true);
            mPaint.setDither(true);
            mPaint.setStrokeWidth(2);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeJoin(Paint.Join.ROUND);

            mPaint.setStrokeCap(Paint.Cap.ROUND);

            mPaint.setColor(0xff000000);
        }

        @Override
        public void draw(Canvas canvas) {
            if(!path.isEmpty()) {
                canvas.drawPath(path, mPaint);
            }
        }

        public void setStrokeWidth(float width) {
            mPaint.setStrokeWidth(width);
        }

        public void setColor(int color) {
            mPaint.setColor(color);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.UNKNOWN;
        }

        @Override
        public void setAlpha(int alpha) {}

        @Override
        public void setColorFilter(ColorFilter cf) {}

        /**
         * Resetting to identity marks the cached mirror as stale, so flipMirror recomputes it for
         * the new bounds centre.
         */
        public void setBounds(int left, int top, int right, int bottom) {
            super.setBounds(left, top, right, bottom);

            //在这里重置
            mMatrix.reset();
        }

        /**
         * Does nothing here; the subclasses rebuild their path in this method.
         */
        public void setProgress(float percent, boolean flip) {}

        /**
         * Each caller in this file rebuilds the path first; applying this twice to the same path
         * would undo the flip.
         */
        protected void flipMirror() {
            //翻转矩阵只在重置后首次使用时计算，绕Y轴旋转180度
            if(mMatrix.isIdentity()) {
                Rect bounds = getBounds();
                mMatrix.reset();
                camera.save();

                float centerX = bounds.left + bounds.width() / 2;
                float centerY = bounds.top + bounds.height() / 2;

                camera.rotateY(180);

                camera.getMatrix(mMatrix);//Return the camera matrix [3x3] corresponding to the surface  
                camera.restore();    //Restore the state of the camera to what was last saved with #save().  
                // The pre- and post-translations move the pivot to the bounds centre: with centre
                // x at 50, a point at x 60 maps to 40, and y is unchanged.
                mMatrix.preTranslate(-centerX, -centerY);
                mMatrix.postTranslate(centerX, centerY);
            }

            path.transform(mMatrix);
        }
    }

}
