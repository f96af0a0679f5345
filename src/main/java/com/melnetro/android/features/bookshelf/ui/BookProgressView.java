/*
 * Draws a circular download indicator on top of ProgressBaseView: a translucent filled circle,
 * then an icon chosen by an integer state code, then the base class progress drawing. The progress
 * drawing is skipped in state 3. onSizeChanged supplies the circle's centre and radius. Icons are
 * loaded on first use and bounded to the base class getCircleBounds.
 */
package com.melnetro.android.features.bookshelf.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.melnetro.android.main.R;
import com.melnetro.android.ui.progress.ProgressBaseView;

public class BookProgressView extends ProgressBaseView {

    /**
     * Starts at 3, so the first frame shows the pending icon and no progress.
     */
    private int mState = 3;

    private Drawable startingDrawable;
    private Drawable pendingDrawable;
    private Drawable pauseDrawable;
    private Drawable pauseDrawableDown;

    private final Point center = new Point();
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int radius = 0;

    public BookProgressView(Context context) {
        this(context, null);
    }

    public BookProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BookProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    private void initPaint() {
        // Black with a partial alpha byte, filled, giving a dark disc behind the icon.
        circlePaint.setColor(Color.parseColor("#4d000000"));
        circlePaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Until onSizeChanged runs, the radius stays 0 and the circle draws nothing.
        canvas.drawCircle(center.x, center.y, radius, circlePaint);

        Drawable stateDrawable = getStateDrawable();
        if (stateDrawable != null)
            stateDrawable.draw(canvas);

        // 等待状态不绘制进度
        if (mState == 3) return;

        // Drawn last, so the progress arc sits above the circle and the icon.
        super.onDraw(canvas);
    }

    /**
     * Redraws only when the state actually changes.
     */
    public void setState(int state) {
        if (mState != state) {
            mState = state;
            invalidate();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int centerX = w / 2;
        int centerY = h / 2;
        // For example, a 60x40 view gets its centre at (30,20) and a radius of 20, so the circle
        // fits the shorter side.
        radius = Math.min(w, h) / 2;
        center.set(centerX, centerY);
    }

    /**
     * Maps the state code to an icon: 0 and 4 use one pause instance, 2 uses a separate instance
     * of the same resource, 1 uses starting and 3 uses pending. Any other code returns null, which
     * means no icon. Each icon's bounds are set only when it is first loaded, so a later size
     * change does not move an already-cached icon.
     */
    private Drawable getStateDrawable() {
        Drawable drawable = null;
        switch (mState) {
            case 0:
            case 4:
                if (pauseDrawableDown == null) {
                    pauseDrawableDown = getResources().getDrawable(R.drawable.img_bookmark_down_state_pause);
                    setStateDrawableBounds(pauseDrawableDown);
                }
                drawable = pauseDrawableDown;
                break;

            case 1:
                if (startingDrawable == null) {
                    startingDrawable = getResources().getDrawable(R.drawable.img_bookmark_down_state_starting);
                    setStateDrawableBounds(startingDrawable);
                }
                drawable = startingDrawable;
                break;

            case 2:
                if (pauseDrawable == null) {
                    pauseDrawable = getResources().getDrawable(R.drawable.img_bookmark_down_state_pause);
                    setStateDrawableBounds(pauseDrawable);
                }
                drawable = pauseDrawable;
                break;

            case 3:
                if (pendingDrawable == null) {
                    pendingDrawable = getResources().getDrawable(R.drawable.img_bookmark_down_state_pending);
                    setStateDrawableBounds(pendingDrawable);
                }
                drawable = pendingDrawable;
                break;
        }

        return drawable;
    }

    private void setStateDrawableBounds(Drawable drawable) {
        if (drawable != null) {
            RectF bounds = getCircleBounds();
            // The float circle bounds are truncated to whole pixels.
            drawable.setBounds((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom);
        }
    }
}
