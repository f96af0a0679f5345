/*
 * A SeekBar that draws a ruler behind its track, with a larger dot at each whole progress value
 * and smaller dots between them. computePoints turns max and the padded width into x positions on
 * each changed layout. onDraw paints the dots before the bar itself. The view registers itself as
 * the SeekBar listener and forwards events to the caller's listener.
 */
package com.melnetro.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.bravadex.android.utils.DisplayUtils;

/**
 * 带有刻度的SeekBar
 * <p>
 * 为拖动条以刻度为单位分割
 */
public class PointedRulerSeekBar extends AppCompatSeekBar implements SeekBar.OnSeekBarChangeListener {
    // 主要圆的半径和画笔
    private int majorRadius = 0;
    private Paint majorPaint;
    // 次要圆的半径和画笔
    private int minorRadius = 0;
    private Paint minorPaint;
    // 两个主刻度之间的次刻度数
    private int subdivisions = 5;
    /**
     * x positions of the dots, empty until the first changed layout with max above 0.
     */
    private float[] majorPoints = new float[0];
    private float[] minorPoints = new float[0];
    /**
     * The caller's listener; setOnSeekBarChangeListener stores it here rather than replacing this
     * view as the registered listener.
     */
    private SeekBar.OnSeekBarChangeListener userListener;

    public PointedRulerSeekBar(Context context) {
        super(context);
        init();
    }

    public PointedRulerSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PointedRulerSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        majorPaint = new Paint();
        majorPaint.setAntiAlias(true);
        minorPaint = new Paint();
        minorPaint.setAntiAlias(true);
        // 主刻度半径为2dp
        majorRadius = DisplayUtils.dip2px(getContext(), 2.0F);
        // 次刻度半径为1dp
        minorRadius = DisplayUtils.dip2px(getContext(), 1.0F);
        majorPaint.setColor(0xff000000);
        minorPaint.setColor(0xff000000);
        // 自身作为内部监听器，再转发给外部设置的监听器
        super.setOnSeekBarChangeListener(this);
    }

    public void setRulerColor(int color) {
        majorPaint.setColor(color);
        minorPaint.setColor(color);
    }

    @Override
    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener l) {
        // Does not call super, so this view stays registered and decides which events reach l.
        userListener = l;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Points are rebuilt only when the bounds change, so a later setMax does not move them
        // until the next changed layout.
        if (changed) {
            computePoints();
            postInvalidate();
        }
    }

    private void computePoints() {
        int max = getMax();
        // With max 0 or less the previous arrays are kept.
        if (max <= 0) {
            return;
        }
        // 拖动条宽度
        int availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        // 主刻度宽度
        float spacePerPoint = (float) availableWidth / getMax();
        // Example: width 220, padding 10 and 10, max 4 give spacePerPoint 200 / 4 = 50, so major
        // dots sit at 10, 60, 110, 160 and 210.
        float start = getPaddingLeft();
        majorPoints = new float[max + 1];
        for (int i = 0; i < majorPoints.length; i++) {
            majorPoints[i] = start + i * spacePerPoint;
        }
        // With five subdivisions per gap and max 4 this gives 20 minor dots.
        int pointCount = subdivisions * max;

        if (pointCount <= 0) {
            return;
        }

        minorPoints = new float[pointCount];
        // 两主刻度之间的刻度宽度
        float minorPointSpace = spacePerPoint / (subdivisions + 1);
        for (int i = 0; i < max; i++) {
            // 主刻度中心位置
            float center = start + i * spacePerPoint;
            // 主刻度范围内的细分刻度位置
            for (int j = 1; j <= subdivisions; j++) {
                // Packs each gap's dots contiguously, so gap 1 uses indexes 5 to 9. With spacing
                // 50 / 6 ≈ 8.33, gap 0's dots run from 18.33 to 51.67.
                int p = subdivisions * i + j - 1;
                minorPoints[p] = center + j * minorPointSpace;
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        // Forwarding is also registered in init(); this runs only when the view is inflated from XML.
        super.onFinishInflate();
        // 自身作为内部监听器，再转发给外部设置的监听器
        super.setOnSeekBarChangeListener(this);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // Ticks are drawn first, so the track and thumb painted by super cover them.
        drawMajorTicks(canvas, majorPoints);
        drawMinorTicks(canvas, minorPoints);
        super.onDraw(canvas);
    }

    private void drawMajorTicks(Canvas canvas, float[] points) {
        for (int i = 0; i < points.length; i++) {
            // getHeight() / 2 uses integer division and centres each dot on the vertical middle.
            canvas.drawCircle(points[i], getHeight() / 2, majorRadius, majorPaint);
        }
    }

    private void drawMinorTicks(Canvas canvas, float[] points) {
        for (int i = 0; i < points.length; i++) {
            canvas.drawCircle(points[i], getHeight() / 2, minorRadius, minorPaint);
        }
    }


    /**
     * While max is 0 or less every callback is dropped, so the caller sees no progress or tracking
     * events.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // 进度条最大值<=0
        if (getMax() <= 0) {
            return;
        }
        // 进度变化监听器
        if (userListener != null) {
            userListener.onProgressChanged(seekBar, progress, fromUser);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // 进度条最大值<=0
        if (getMax() <= 0) {
            return;
        }
        if (userListener != null) {
            userListener.onStartTrackingTouch(seekBar);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // 进度条最大值<=0
        if (getMax() <= 0) {
            return;
        }
        if (userListener != null) {
            userListener.onStopTrackingTouch(seekBar);
        }
    }
}
