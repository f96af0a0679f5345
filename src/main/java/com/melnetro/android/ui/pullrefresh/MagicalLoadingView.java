/*
 * Draws a loading indicator as two stroked paths: a rounded-rectangle border and four horizontal
 * stripes, each built to a length proportional to a percent from 0 to 100. onSizeChanged places
 * both drawables inside the padded view. setPercent or the repeating animator then rebuilds their
 * paths through updatePercent and invalidates. While animating, each freshly built path is
 * mirrored around the vertical center line of its bounds, so the border is traced in the opposite
 * direction. The animator is owned by the view: it is started again on attach if it exists and is
 * not started, cancelled on detach, and dropped by reset.
 */
package com.melnetro.android.ui.pullrefresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.bravadex.android.utils.DeviceUtils;
import com.bravadex.android.utils.Logger;
import com.melnetro.android.AppConfig;

/**
 * Loading indicator that draws a rounded border and stripes according to a
 * percent value, flipping them around the Y axis while animating.
 */
public class MagicalLoadingView extends View {

    /**
     * Null until startLoading. It is kept after the cancel in onDetachedFromWindow so
     * onAttachedToWindow can start it again, and only reset clears it.
     */
    private ValueAnimator animator;

    private final RoundedBorderDrawable borderDrawable;
    private final StripeDrawable stripeDrawable;

    public MagicalLoadingView(Context context) {
        this(context, null);
    }

    public MagicalLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MagicalLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 给个1px的padding，避免border抗锯齿被clip掉
        setPadding(1, 1, 1, 1);

        // Stroke widths and the corner radius are set here, before any bounds, because each
        // drawable's setBounds reads them to inset itself and to work out its lengths.
        borderDrawable = new RoundedBorderDrawable();
        stripeDrawable = new StripeDrawable();
        // The border stroke is 2px when DeviceUtils.getDensity reports at most 2, and 2.5px
        // otherwise; the stripes always use 2px.
        if (DeviceUtils.getDensity(getContext()) <= 2) {
            borderDrawable.setStrokeWidth(2f);
        } else {
            borderDrawable.setStrokeWidth(2.5f);
        }
        // dpToPx(2) gives 2px at density 1, 3px at 1.5 and 6px at 3.
        borderDrawable.setStrokeRadius(dpToPx(2));
        borderDrawable.setColor(Color.BLACK);

        stripeDrawable.setStrokeWidth(2f);
        stripeDrawable.setColor(Color.parseColor("#fffea03c"));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The border is painted first, then the stripes over it.
        borderDrawable.draw(canvas);
        stripeDrawable.draw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // 注意：Drawable是基于0坐标系的
        int startX = getPaddingLeft() + 0;
        int startY = getPaddingTop() + 0;
        // Bounds are in view coordinates inside the 1px padding. For example, a 100x40 view gives
        // border bounds (1,1)-(99,39) before the drawable's own stroke inset.
        int endX = w - getPaddingRight();
        int endY = h - getPaddingBottom();
        borderDrawable.setBounds(startX, startY, endX, endY);

        float OFFSET_DP = 2f;
        // The stripes take the middle half of the height and sit dpToPx(2) in from each side. For
        // example, h=40 at density 2 gives (5,11)-(95,29).
        float stripePadding = h * 0.25f;
        stripeDrawable.setBounds((int) (startX + dpToPx(OFFSET_DP)), (int) (startY + stripePadding),
                (int) (endX - dpToPx(OFFSET_DP)), (int) (endY - stripePadding));
    }

    /**
     * 重置百分比，并刷新视图
     *
     * @param percent 0-100
     */
    public void setPercent(float percent) {
        // Rebuilds both paths unmirrored at the given percent and invalidates; the value is passed
        // on without clamping.
        updatePercent(percent, false);
    }

    /**
     * 有动画更新percent值
     *
     * @param animated
     */
    private void updatePercent(float percent, boolean animated) {
        borderDrawable.updatePercent(percent, animated);
        stripeDrawable.updatePercent(percent, animated);
        // Schedules onDraw so the rebuilt paths are painted.
        invalidate();
    }

    /**
     * Truncates density*dp and never returns less than 1. For example, density 0.75 with 1dp gives
     * 0, raised to 1; the result is always a whole number returned as a float.
     */
    private float dpToPx(float dp) {
        // 确保1dp一定有1px的stroke
        return Math.max((int) (getContext().getResources().getDisplayMetrics().density
                        * dp),
                1);
    }

    public void reset() {
        // Draws the zero-percent state, then ends and drops the animator, so a later startLoading
        // builds a fresh one.
        setPercent(0);
        if (animator != null) {
            animator.end();
            animator = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // isStarted is false after the cancel on detach, so a loading view that is detached and
        // attached again resumes animating.
        if (animator != null && !animator.isStarted()) {
            animator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            // Unlike reset, cancel keeps the animator object and stops its frame updates while the
            // view is off-window.
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }

    public void startLoading() {
        startAnimation();
    }

    private void startAnimation() {
        // 未启动动画时，才继续
        if (animator == null || !animator.isRunning()) {
            // Counts from 100 down to 0 in 700ms, repeating forever and speeding up through each
            // pass, so both outlines shrink from full to empty once per cycle.
            animator = ValueAnimator.ofFloat(100f, 0f);
            animator.setDuration(700);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setInterpolator(new AccelerateInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Object value = animation.getAnimatedValue();
                    // Each frame rebuilds both paths at the current value and mirrors them.
                    MagicalLoadingView.this.updatePercent((Float) value, true);
                    if (AppConfig.DEBUG) {
                        Logger.v("MagicalLoadingView", "value = " + value);
                    }
                }
            });
            animator.start();
        }
    }

    /**
     * Builds the border clockwise from the top midpoint: right along the top, then each corner arc
     * and side in turn, back to the midpoint. The path is cut off once the percent's share of
     * totalLength is used up.
     */
    private static class RoundedBorderDrawable extends BaseStrokeDrawable {

        private RectF arcRect = new RectF();
        private float strokeRadius;      // 拐角圆弧半径
        private float totalLength;      // 边框总长度
        private float arcLength;      // 拐角圆弧的长度

        public RoundedBorderDrawable() {

        }

        @Override
        public void setBounds(int left, int top, int right, int bottom) {
            // paint的描边以bounds边沿为中轴线，所以需要描边宽度一半的padding
            int offset = (int) (mPaint.getStrokeWidth() / 2);
            left = left + offset;
            top = top + offset;
            right = right - offset;
            bottom = bottom - offset;
            super.setBounds(left, top, right, bottom);

            // arcLength is a quarter circumference at the corner radius. totalLength is the four
            // sides, each shortened by a radius at both ends, plus four arcs. For example, bounds
            // 100x40 with radius 4 give arcLength about 6.28 and totalLength 200+80-32+25.13,
            // about 273.13.
            arcLength = (float) (Math.PI * strokeRadius / 2);
            totalLength = (right - left) * 2 + (bottom - top) * 2   // 四边长度
                    - 8 * strokeRadius                              // 减去四个圆角，四边缩短的总长度
                    + 4 * arcLength;                              // 加上四个圆角长度
        }

        @Override
        public void updatePercent(float percent, boolean animated) {
            // The path is built fresh and only then flipped, so each animated frame is mirrored
            // exactly once.
            buildPath(percent);
            if (animated) {
                flip();
            }
        }

        /**
         * Must be called before setBounds, which derives arcLength and totalLength from it.
         */
        public void setStrokeRadius(float strokeRadius) {
            this.strokeRadius = strokeRadius;
        }

        private void buildPath(float percent) {
            Rect bounds = getBounds();
            Path path = this.path;
            RectF rectF = arcRect;
            float arcLength = this.arcLength;
            float strokeRadius = this.strokeRadius;
            // These are the straight lengths of each side between its corners. rectF is a square
            // of side 2r that is moved into each corner to hold that arc.
            float widthExpectStroke = bounds.width() - 2 * strokeRadius;
            float heightExpectStroke = bounds.height() - 2 * strokeRadius;
            // Continuing the 100x40, radius 4 example, 50% is about 136.57. The top half takes 46,
            // the top-right arc 6.28, the right side 32 and the bottom-right arc 6.28, and the
            // bottom side takes the remaining 46.01 before returning.
            float arcLengthTotal = arcLength * 4;

            // 计算需要绘制的总长度
            float expectDrawLength = totalLength * percent / 100;

            // 重新绘制一个path
            path.reset();
            rectF.set(0, 0, 2 * strokeRadius, 2 * strokeRadius);
            // 1.从上方中点位置为起点开始绘制
            float expectWidth = expectDrawLength > widthExpectStroke / 2
                    ? widthExpectStroke / 2      // 上半部宽度
                    : expectDrawLength;
            // 当前绘制起点
            float startX = bounds.left + bounds.width() / 2;
            float startY = bounds.top;
            // The first segment ends at right minus the radius, where the top-right arc begins.
            path.moveTo(startX, startY);
            // 横空水平绘制一段「横边」
            path.lineTo(startX + expectWidth, startY);

            // 处理剩余待绘低长度
            expectDrawLength -= expectWidth;
            // Each step draws at most its own segment's length and returns once nothing remains,
            // so lower percents leave the later segments out.
            if (expectDrawLength <= 0) {        // 不需要继续了
                return;
            }
            // 2.处理剩余的待绘制长度，顺时针顺序处理
            // (1) 右上角圆弧
            expectWidth = expectDrawLength > arcLength
                    ? arcLength
                    : expectDrawLength;
            // 圆弧的弧度计算（默认右上角的90度圆弧为完整圆弧）
            float sweepAngle = 360 * expectWidth / arcLengthTotal;
            // 圆弧Path的一个起点矩形
            rectF.offsetTo(bounds.right - 2 * strokeRadius, bounds.top);
            // arcLengthTotal is four arcs, so a full arc sweeps 90 degrees and a partial one its
            // share; for example, half an arc sweeps 45. The sweep starts at -90, the top of the
            // corner oval, and runs clockwise.
            path.addArc(rectF, -90, sweepAngle);

            // 处理剩余待绘长
            expectDrawLength -= expectWidth;
            if (expectDrawLength <= 0) {
                return;
            }
            // (2)右竖边
            expectWidth = expectDrawLength > heightExpectStroke
                    ? heightExpectStroke
                    : expectDrawLength;
            // 重新设置绘制起点
            startX = bounds.right;
            startY = bounds.top + strokeRadius;
            // Each arc is added as its own contour, so every straight side starts with its own
            // moveTo at the point where the previous arc ends.
            path.moveTo(startX, startY);
            // 然后才画直线
            path.lineTo(startX, startY + expectWidth);
            // 处理剩余待绘长
            expectDrawLength -= expectWidth;
            if (expectDrawLength <= 0) {
                return;
            }
            // (3)右下角圆弧
            expectWidth = expectDrawLength > arcLength
                    ? arcLength
                    : expectDrawLength;
            // 圆弧的弧度计算（默认右上角的90度圆弧为完整圆弧）
            sweepAngle = 360 * expectWidth / arcLengthTotal;
            // 圆弧Path的一个起点矩形
            rectF.offsetTo(bounds.right - 2 * strokeRadius, bounds.bottom - 2 * strokeRadius);
            // Starts at 0 degrees, the right of the corner oval, and sweeps toward its bottom.
            path.addArc(rectF, 0, sweepAngle);
            // 处理剩余待绘长
            expectDrawLength -= expectWidth;
            if (expectDrawLength <= 0) {
                return;
            }
            // (4)下方横边
            expectWidth = expectDrawLength > widthExpectStroke
                    ? widthExpectStroke
                    : expectDrawLength;

            // 重新设置绘制起点
            startX = bounds.right - strokeRadius;
            startY = bounds.bottom;
            path.moveTo(startX, startY);
            // 然后才画直线
            path.lineTo(startX - expectWidth, startY);

            // 处理剩余待绘长
            expectDrawLength -= expectWidth;
            if (expectDrawLength <= 0) {
                return;
            }
            // (5)左下角圆弧
            expectWidth = expectDrawLength > arcLength
                    ? arcLength
                    : expectDrawLength;
            // 圆弧的弧度计算（默认右上角的90度圆弧为完整圆弧）
            sweepAngle = 360 * expectWidth / arcLengthTotal;
            // 圆弧Path的一个起点矩形
            rectF.offsetTo(bounds.left, bounds.bottom - 2 * strokeRadius);
            // Starts at 90 degrees, the bottom of the corner oval.
            path.addArc(rectF, 90, sweepAngle);

            // 处理剩余待绘长
            expectDrawLength -= expectWidth;
            if (expectDrawLength <= 0) {
                return;
            }
            // (6)左竖边
            expectWidth = expectDrawLength > heightExpectStroke
                    ? heightExpectStroke
                    : expectDrawLength;

            // 重新设置绘制起点
            startX = bounds.left;
            startY = bounds.bottom - strokeRadius;
            path.moveTo(startX, startY);
            // 然后才画直线
            path.lineTo(startX, startY - expectWidth);

            // 处理剩余待绘长
            expectDrawLength -= expectWidth;
            if (expectDrawLength <= 0) {
                return;
            }
            // (7)左上方圆角
            expectWidth = expectDrawLength > arcLength
                    ? arcLength
                    : expectDrawLength;
            // 圆弧的弧度计算（默认右上角的90度圆弧为完整圆弧）
            sweepAngle = 360 * expectWidth / arcLengthTotal;
            // 圆弧Path的一个起点矩形
            rectF.offsetTo(bounds.left, bounds.top);
            // Starts at 180 degrees, the left of the oval, and sweeps up toward the top.
            path.addArc(rectF, 180, sweepAngle);

            // 处理剩余待绘长
            expectDrawLength -= expectWidth;
            if (expectDrawLength <= 0) {
                return;
            }
            // (8)上方
            expectWidth = expectDrawLength > widthExpectStroke / 2
                    ? widthExpectStroke / 2     // 上半部宽度
                    : expectDrawLength;
            // 重新设置绘制起点
            startX = bounds.left + strokeRadius;
            startY = bounds.top;
            // At 100% this last piece ends at the top midpoint, where the first segment began.
            path.moveTo(startX, startY);
            // 然后才画直线
            path.lineTo(startX + expectWidth, startY);
        }
    }

    /**
     * Draws four horizontal lines spread evenly over the bounds, each as long as percent of the
     * full width. Even-numbered lines grow leftwards from the right edge and odd-numbered ones
     * rightwards from the left edge.
     */
    private static class StripeDrawable extends BaseStrokeDrawable {

        private float lineLength = 0;    // 单条线长
        private float lineGap = 0;       // 单条线间隔

        public StripeDrawable() {

        }

        @Override
        public void updatePercent(float percent, boolean animated) {
            buildPath(percent);
            if (animated) {
                flip();
            }
        }

        @Override
        public void setBounds(int left, int top, int right, int bottom) {
            // paint的描边以bounds边沿为中轴线，所以需要描边宽度一半的padding
            float strokeWidth = mPaint.getStrokeWidth();
            float strokeRadius = strokeWidth / 2;
            left = (int) (left + strokeRadius);
            top = (int) (top + strokeRadius);
            right = (int) (right - strokeRadius);
            bottom = (int) (bottom - strokeRadius);
            super.setBounds(left, top, right, bottom);
            // The full line length is the inset width. The three gaps share the height left after
            // four stroke widths. For example, stripe bounds (5,11)-(95,29) become (6,12)-(94,28),
            // giving lines of 88 and gaps of (16-8)/3, about 2.67.
            lineLength = right - left;
            lineGap = bottom - top - strokeWidth * 4;
            lineGap /= 3;
        }

        private void buildPath(float percent) {
            Rect bounds = getBounds();
            Path path = this.path;
            float strokeWidth = mPaint.getStrokeWidth();
            float lineLength = this.lineLength * percent / 100;

            path.reset();
            for (int i = 0; i < 4; i++) {       // 和行数列数有关，4条线
                // Line centers start half a stroke below the top and are one stroke plus one gap
                // apart, so the last stroke ends at the bottom edge. In the example above they
                // fall at y 13, 17.67, 22.33 and 27, and 27 plus half a stroke is 28.
                float flag = i % 2 == 0 ? -1.f : 1.f;   // 左右交错
                float sx = i % 2 == 0 ? bounds.right : bounds.left;
                float sy = bounds.top + strokeWidth / 2 + (lineGap + strokeWidth) * i;
                // 起点
                path.moveTo(sx, sy);
                // 绘线
                path.lineTo(flag * lineLength + sx, sy);
            }
        }
    }

    /**
     * Holds the shared stroke paint, the path and the mirror matrix. Subclasses rebuild path in
     * updatePercent and call flip only after building it.
     */
    private static abstract class BaseStrokeDrawable extends Drawable {

        protected Path path = new Path();
        protected Paint mPaint = new Paint();
        private Matrix mMatrix = new Matrix();

        private Camera camera = new Camera();

        public BaseStrokeDrawable() {
            mPaint.setAntiAlias(true);
            mPaint.setDither(true);
            mPaint.setStrokeWidth(2f);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeJoin(Paint.Join.ROUND);
            mPaint.setStrokeCap(Paint.Cap.ROUND);
            mPaint.setColor(Color.BLACK);
        }

        @Override
        public void draw(Canvas canvas) {
            // An empty path is skipped.
            if (!path.isEmpty()) {
                canvas.drawPath(path, mPaint);
            }
        }

        @Override
        public void setAlpha(int alpha) {

        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {

        }

        @Override
        public int getOpacity() {
            // 0 is PixelFormat.UNKNOWN.
            return 0;
        }

        public void setStrokeWidth(float width) {
            mPaint.setStrokeWidth(width);
        }

        public void setColor(int color) {
            mPaint.setColor(color);
        }

        @Override
        public void setBounds(int left, int top, int right, int bottom) {
            // A size change resets the matrix to identity so the next flip recomputes the mirror
            // around the new center.
            super.setBounds(left, top, right, bottom);

            // 尺寸发生变化，回复矩阵状态
            mMatrix.reset();
        }

        /**
         * 绕Y轴翻转path
         */
        protected void flip() {
            // The mirror is computed once per bounds and reused; an identity matrix marks it as
            // not yet built.
            if (mMatrix.isIdentity()) {
                Rect bounds = getBounds();
                // 创建对称矩阵
                mMatrix.reset();
                camera.save();
                float centerX = bounds.left + bounds.width() / 2;
                float centerY = bounds.top + bounds.height() / 2;
                // Y轴旋转
                camera.rotateY(180);
                // 使用Camera设置旋转矩阵
                camera.getMatrix(mMatrix);
                camera.restore();
                // 移回中心点
                mMatrix.preTranslate(-centerX, -centerY);
                mMatrix.postTranslate(centerX, centerY);
            }
            // 加载矩阵
            path.transform(mMatrix);
        }

        /**
         * Does nothing here; both subclasses override it to rebuild and, when animated, flip.
         */
        public void updatePercent(float percent, boolean animated) {

        }
    }
}
