/*
 * Board container that animates one progress value between 0 and 1, shrinking from its full size
 * into a circle and back. As progress rises, the drawn shape narrows toward 2 * radius with
 * rounder corners and slides from center toward targetCenter. The dim backdrop fades, children
 * other than the circle view fade out, and the circle view scales and moves to match. draw clips
 * the children to that shape with offscreen layers and keeps the shape as the touch area for
 * dispatchTouchEvent. setExpanded(true) drives progress to 1 and setExpanded(false) back to 0;
 * setCenter must run before the first draw, which reads center directly.
 */
package com.melnetro.android.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.bravadex.tmreader.ui.R;
import com.melnetro.android.util.CanvasLayers;

/**
 * 带缩放效果的画板
 */
public class ZoomBoardViewGroup extends ConstraintLayout implements ValueAnimator.AnimatorUpdateListener {
    /**
     * Id of the child that scales toward the target circle, read from zoomBoardCircleId.
     */
    private int circleViewId;
    private View circleView;
    private float strokeWidth;
    private Paint circlePaint;
    private Paint dimPaint;
    private long duration = 375l;
    /**
     * 0 is the full board and 1 the collapsed circle; set to the square of the animated value.
     */
    private float progress;
    private ValueAnimator animator;
    private boolean expanded;
    private float viewWidth;
    private PointF center;
    private PointF targetCenter;
    /**
     * Last drawn board shape in view coordinates; null until the first draw.
     */
    private RectF hitRect;
    /**
     * Circle view size at progress 0, used as the divisor for its scale.
     */
    private float baseSize;
    private float offsetY;
    private float offsetX;
    private float viewHeight;
    /**
     * Collapsed circle radius; -1 until setTargetCenter, so the first call with any other radius
     * updates the minimum size.
     */
    private float radius = -1;

    public ZoomBoardViewGroup(Context context) {
        super(context);
        initAttrs(null, 0);
        initPaints();
    }

    public ZoomBoardViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(attrs, 0);
        initPaints();
    }

    public ZoomBoardViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(attrs, defStyleAttr);
        initPaints();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The measured size is taken as the board's full size at progress 0.
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        updateOffset();
    }

    private void initAttrs(AttributeSet attrs, int defStyleAttr) {
        setWillNotDraw(false);
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ZoomBoardViewGroup, defStyleAttr, 0);
        // 0 when the attribute is absent.
        circleViewId = a.getResourceId(R.styleable.ZoomBoardViewGroup_zoomBoardCircleId, 0);
        a.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findCircleView();
    }

    private void findCircleView() {
        circleView = findViewById(circleViewId);
        if (circleView == null) {
            post(new Runnable() {
                @Override
                public void run() {
                    throw new RuntimeException("must contains a circle view use attr zoomBoardCircleId");
                }
            });
        }
        // Tapping the circle view animates back to the full board, but only from the expanded
        // state and not while an animation is running.
        circleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (expanded && (animator == null || !animator.isRunning())) {
                    setExpanded(false);
                }
            }
        });
    }

    private void initPaints() {
        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        dimPaint = new Paint();
        dimPaint.setAntiAlias(true);
        // Starting dim; draw recomputes its alpha from progress every frame.
        dimPaint.setColor(Color.argb(125, 0, 0, 0));
    }

    public void setCenter(PointF point, float baseSize) {
        center = point;
        this.baseSize = baseSize;
        updateOffset();
        applyProgress();
        postInvalidate();
    }

    private void updateOffset() {
        // Both points are needed; until then the previous offsets, initially zero, stay.
        if (center != null && targetCenter != null) {
            offsetX = targetCenter.x - center.x;
            offsetY = targetCenter.y - center.y;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean rst = false;
        // Touches outside the board shape are dropped except UP and CANCEL, which still pass so
        // children can end a gesture already under way. Before the first draw hitRect is null, so
        // every touch counts as outside.
        if (!isTouchInside(ev)) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    rst = super.dispatchTouchEvent(ev);
                    break;
                default:
                    break;
            }
        } else {
            rst = super.dispatchTouchEvent(ev);
        }
        return rst;
    }

    private boolean isTouchInside(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        return hitRect != null && hitRect.contains(x, y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While animating, the board consumes every touch that reaches it.
        return (animator != null && animator.isRunning()) || super.onTouchEvent(ev);
    }

    public void setCircleStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    /**
     * @param radius 收缩后的圆半径，变化时同时更新最小宽高
     */
    public void setTargetCenter(PointF targetCenter, float radius) {
        this.targetCenter = targetCenter;
        updateOffset();
        // The minimum size is only changed when the radius changes, e.g. radius 40.5 sets 81 by 81
        // pixels after truncation.
        if (radius != this.radius) {
            setMinimumHeight((int) (radius * 2));
            setMinimumWidth((int) (radius * 2));
        }
        this.radius = radius;
        applyProgress();
        postInvalidate();
    }

    public void setExpanded(boolean expanded) {
        // A running animation is cancelled without its listener, and the new one starts from the
        // current progress.
        if (animator != null && animator.isRunning()) {
            animator.removeUpdateListener(this);
            animator.cancel();
        }
        this.expanded = expanded;
        animator = ValueAnimator.ofFloat(progress, expanded ? 1 : 0);
        animator.setDuration(duration);
        // Decelerates toward the circle and accelerates back to the full board.
        if (expanded) {
            animator.setInterpolator(new DecelerateInterpolator());
        } else {
            animator.setInterpolator(new AccelerateInterpolator());
        }
        animator.addUpdateListener(this);
        animator.start();
    }

    @Override
    public void draw(Canvas canvas) {
        // Dim alpha goes from 125 at progress 0 to 0 at progress 1, drawn over the whole view
        // behind the board.
        dimPaint.setColor(Color.argb((int) (125 * (1 - progress)), 0, 0, 0));
        canvas.drawRect(0, 0, getRight(), getBottom(), dimPaint);
        // Only the shape's coverage matters: the SRC_IN layer below keeps the children's colors
        // where this shape is opaque.
        circlePaint.setColor(Color.argb(255, 255, 0, 0));
        circlePaint.setXfermode(null);
        int count = CanvasLayers.saveLayer(canvas, new RectF(0, 0, getRight(), getBottom()), null, Canvas.ALL_SAVE_FLAG);
        // Width and height shrink linearly to 2 * radius while the corners grow to radius. E.g.
        // width 400, radius 40, progress 0.5: width 400 - 320 * 0.5 = 240, corner 20.
        float delatWidth = viewWidth - radius * 2;
        float deltaHeight = viewHeight - radius * 2;
        float cornor = progress * radius;
        float heightZoom = viewHeight - deltaHeight * progress;
        float widthZoom = viewWidth - delatWidth * progress;
        float offsetX = this.offsetX * progress;
        float offsetY = this.offsetY * progress;
        RectF rectF = new RectF();
        float left = center.x - widthZoom / 2;
        float right = center.x + widthZoom / 2;
        float top = center.y - heightZoom / 2;
        float bottom = center.y + heightZoom / 2;
        // If the rect starts left of or above 0, the opposite edge is pushed out by that overflow;
        // the near edge stays as computed.
        if (left < 0) {
            right = right + (0 - left);
        }
        if (top < 0) {
            bottom = bottom + (0 - top);
        }
        rectF.set(left, top, right, bottom);
        // The shape slides the same fraction of the center-to-target offset as the circle view's
        // translation in applyProgress.
        rectF.offset(offsetX, offsetY);
        // Kept for isTouchInside, which therefore tests against the last frame drawn.
        hitRect = rectF;
        canvas.drawRoundRect(rectF, cornor, cornor, circlePaint);
        circlePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Children drawn into this SRC_IN layer survive only where the shape above is opaque.
        CanvasLayers.saveLayer(canvas, new RectF(0, 0, getRight(), getBottom()), circlePaint, Canvas.ALL_SAVE_FLAG);
        super.draw(canvas);
        // Pops both layers at once, compositing the clipped children and then the result onto the
        // canvas.
        canvas.restoreToCount(count);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float proc = (float) animation.getAnimatedValue();
        // Squaring eases the change further: an animated value of 0.5 gives progress 0.25.
        progress = proc * proc;
        applyProgress();
        invalidate();
    }

    /**
     * 根据即时progress应用效果
     */
    private void applyProgress() {
        // The circle view's scale goes from 1 to (radius + strokeWidth) / baseSize. E.g. baseSize
        // 200, radius 40, strokeWidth 10: 0.25 at progress 1 and (200 - 150 * 0.5) / 200 = 0.625
        // at progress 0.5.
        float targetsize = radius + strokeWidth;
        float scale = baseSize - (baseSize - targetsize) * progress;
        scale /= baseSize;
        if (circleView != null) {
            circleView.setScaleX(scale);
            circleView.setScaleY(scale);
            circleView.setTranslationY(offsetY * progress);
            circleView.setTranslationX(offsetX * progress);
        }
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            // Each child except the circle view fades out as progress reaches 1.
            if (child != null && circleViewId != child.getId()) {
                child.setAlpha(1 - progress);
            }
        }
    }

    public boolean isExpanded() {
        // Reports the last requested state, even while its animation is still running.
        return expanded;
    }
}
