/*
 * Draws a horizontal line with evenly spaced tick marks and a drawable over the selected tick, and
 * lets the user pick a tick by tapping or dragging. maxValue is the tick count, and progress is a
 * tick index from 0 to maxValue - 1. onDraw recomputes the tick x positions on every draw and
 * stores them in markPositions. Touches snap to the nearest tick and report the change through a
 * main-thread Handler after a 200 ms pause, while setProgress reports at once with fromUser false.
 */
package com.bravadex.android.menu.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.bravadex.android.menu.R;

/**
 * 带节点的SeekBar
 */
public class PointedSeekBar extends View {
    /** progress监听 **/
    private OnPointedSeekBarChangeListener changeListener;
    /** 线宽 */
    private float lineWidth;
    /** 节点线高 */
    private float lineHeight;
    /** 线画笔 */
    private Paint linePaint;
    /** Mark选中状态 **/
    private Drawable selectedDrawable;
    /** 进度条分组 */
    private int maxValue;
    /** 当前选中位置 */
    private int mProgress;
    /** 线条颜色 **/
    private int lineColor;
    /** 节点位置x坐标 */
    private float[] markPositions;

    public interface OnPointedSeekBarChangeListener {
        void onTouchDown(PointedSeekBar pointedSeekBar);

        void onProgressChanged(PointedSeekBar pointedSeekBar, int progress, boolean fromUser);

        void onTouchUp(PointedSeekBar pointedSeekBar);
    }

    public PointedSeekBar(Context context) {
        this(context, null);
    }

    public PointedSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PointedSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    /**
     * Message 1 is the delayed user-change callback. It reports whatever mProgress holds when it
     * runs, so a fast drag produces one callback with the final tick.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (changeListener != null) {
                        changeListener.onProgressChanged(PointedSeekBar.this, mProgress, true);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private void initAttributes(Context context, AttributeSet attrs) {
        // Without attributes, maxValue stays 0 and markPositions stays null, which drawing and
        // touch handle by returning early until setMax is called. A missing line color attribute
        // defaults to 0, which is fully transparent.
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PointedSeekBar);
            // 档位数
            maxValue = typedArray.getInt(R.styleable.PointedSeekBar_PointedSeekBar_max, 9);
            markPositions = new float[maxValue];
            // 默认位置
            mProgress = typedArray.getInt(R.styleable.PointedSeekBar_PointedSeekBar_progress, 4);
            // 选中图标
            selectedDrawable = typedArray.getDrawable(R.styleable.PointedSeekBar_PointedSeekBar_selectedDrawable);
            // 线条颜色
            lineColor = typedArray.getColor(R.styleable.PointedSeekBar_PointedSeekBar_lineColor, 0);
            // 线条宽度
            lineWidth = typedArray.getDimension(R.styleable.PointedSeekBar_PointedSeekBar_lineWidth, 1.0f);
            // 线条高度
            lineHeight = typedArray.getDimension(R.styleable.PointedSeekBar_PointedSeekBar_lineHeight, 7.0f);
            typedArray.recycle();
        }

        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setColor(lineColor);
        linePaint.setStrokeWidth(lineWidth);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (widthMode != MeasureSpec.EXACTLY) {
            // The width is always taken as given, even for non-exact modes.
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        }
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (heightMode != MeasureSpec.EXACTLY) {
            int height;
            if (selectedDrawable != null && selectedDrawable.getIntrinsicHeight() > 0) {
                height = selectedDrawable.getIntrinsicHeight();
            } else {
                // The cast applies before doubling, so a lineHeight of 7.5 gives 14, not 15.
                height = (int) lineHeight * 2;
            }
            int paddingTop = getPaddingTop();
            int paddingBottom = getPaddingBottom();
            int total = height + paddingTop + paddingBottom;
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(total, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 设置最大档位数
     *
     * @param max int
     */
    public void setMax(int max) {
        maxValue = max;
        // A new, zeroed positions array is allocated. Callers should keep the progress below the
        // new count, because drawing skips the marker otherwise.
        markPositions = new float[maxValue];
        invalidate();
    }

    /**
     * 设置默认位置
     *
     * @param progress Position(int)
     */
    public void setProgress(int progress) {
        // Setting the same value is a no-op and fires no callback.
        if (mProgress == progress) {
            return;
        }
        mProgress = progress;
        invalidate();

        if (changeListener != null) {
            changeListener.onProgressChanged(this, progress, false);
        }
    }

    /**
     * 获取当前位置
     */
    public int getProgress() {
        return mProgress;
    }

    /**
     * 设置线颜色
     *
     * @param color color(int)
     */
    public void setLineColor(int color) {
        lineColor = color;
        linePaint.setColor(lineColor);
        invalidate();
    }

    /**
     * 设置线高度
     *
     * @param height Float
     */
    public void setLineHeight(float height) {
        lineHeight = height;
        invalidate();
    }

    /**
     * 设置线宽度
     *
     * @param width Float
     */
    public void setLineWidth(float width) {
        lineWidth = width;
        linePaint.setStrokeWidth(lineWidth);
        invalidate();
    }

    /**
     * 设置选中Mark icon
     *
     * @param selectedDrawable Drawable
     */
    public void setSelectedDrawable(Drawable selectedDrawable) {
        this.selectedDrawable = selectedDrawable;
        invalidate();
    }

    /**
     * 注册监听
     *
     * @param listener OnPointedSeekBarChangeListener
     */
    public void setOnPointedSeekBarChangeListener(OnPointedSeekBarChangeListener listener) {
        changeListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // At least two ticks are needed, because the spacing divides by maxValue - 1.
        if (maxValue <= 1) {
            return;
        }
        // 线左右边距
        int paddingLine = getPaddingLeft();
        int paddingRight = getWidth() - getPaddingRight();
        int heightEffective = getHeight() - getPaddingTop() - getPaddingBottom();

        // 绘制线
        float heightLine = (heightEffective / 2.0f) + getPaddingTop();
        canvas.drawLine(paddingLine, heightLine, paddingRight, heightLine, linePaint);
        float point = paddingLine;
        // 档位间距
        float markInterval = (paddingRight - paddingLine) / (maxValue - 1.0f);
        // 绘制节点
        float markStartY = heightLine - lineHeight / 2;
        float markEndY = heightLine + lineHeight / 2;
        for (int i = 0; i < maxValue; i++) {
            canvas.drawLine(point, markStartY, point, markEndY, linePaint);
            markPositions[i] = point;
            point += markInterval;
        }

        if (mProgress >= 0 && mProgress < maxValue && selectedDrawable != null) {
            int intervalHeight;
            // With no intrinsic size, the marker falls back to the content height, and to a square
            // when only the width is missing.
            if (selectedDrawable.getIntrinsicHeight() > 0) {
                intervalHeight = selectedDrawable.getIntrinsicHeight();
            } else {
                intervalHeight = heightEffective;
            }
            int intervalWidth;
            if (selectedDrawable.getIntrinsicWidth() > 0) {
                intervalWidth = selectedDrawable.getIntrinsicWidth();
            } else {
                intervalWidth = intervalHeight;
            }
            // Centers the marker on the selected tick. With the numbers above, progress 4 and a 20
            // px wide drawable, it spans 190 to 210.
            selectedDrawable.setBounds((int) (paddingLine + mProgress * markInterval - intervalWidth / 2), (int)
                    (heightLine - intervalHeight / 2.0f), (int) (paddingLine + mProgress * markInterval + intervalWidth / 2), (int) (heightLine + intervalHeight / 2.0f));
            selectedDrawable.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When enabled with at least two ticks, every touch event is consumed so that drags keep
        // reaching this view.
        if (!isEnabled() || maxValue <= 1) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // onTouchDown is called before the first progress update, so listeners see it
                // ahead of any change.
                if (changeListener != null) {
                    changeListener.onTouchDown(this);
                }
                updateProgressFromTouch(event.getX());
                break;
            case MotionEvent.ACTION_MOVE:
                updateProgressFromTouch(event.getX());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (changeListener != null) {
                    changeListener.onTouchUp(this);
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Returns the live array filled by the last draw, not a copy, so callers see later redraws.
     */
    public float[] getMarkPositons() {
        return markPositions;
    }

    private void updateProgressFromTouch(float x) {
        // 线左右边距
        int paddingStart = getPaddingLeft();
        int paddingEnd = getWidth() - getPaddingRight();
        // 档位间距
        float markInterval = (paddingEnd - paddingStart) / (maxValue - 1.0f);
        // Clamping keeps the result between 0 and maxValue - 1: x at the right edge, 380, gives
        // (360 + 22.5) / 45 = 8.5, which truncates to 8.
        if (x < paddingStart) {
            x = paddingStart;
        } else if (x > paddingEnd) {
            x = paddingEnd;
        }

        // Adding half a spacing before truncating rounds to the nearest tick: x = 100 gives (80 +
        // 22.5) / 45 = 2.27, so tick 2.
        int progress = (int) ((x - paddingStart + markInterval / 2) / markInterval);
        if (progress == mProgress) {
            return;
        }
        mProgress = progress;
        invalidate();
        // Earlier pending notifications are dropped, so the listener is called 200 ms after the
        // last change in a drag.
        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1, 200);
    }
}
