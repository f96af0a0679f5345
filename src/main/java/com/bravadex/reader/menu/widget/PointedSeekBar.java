/*
 * Draws a discrete seek bar: a horizontal line with max evenly spaced tick marks, and a selected
 * drawable centred on the tick at mProgress. A touch maps the finger's x position to the nearest
 * tick. onDraw and updateProgressFromX use the same spacing, content width / (max - 1), so the
 * drawn ticks and the hit testing line up. Touch changes reach the listener through a main-thread
 * Handler 200 ms after the last change with delay=true, while setProgress reports at once with
 * delay=false. Every draw rewrites markPositions, which getMarkPositons exposes.
 */
package com.bravadex.reader.menu.widget;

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

import com.bravadex.tmreader.reader.menu.R;

/**
 * 点位SeekBar
 */
public class PointedSeekBar extends View {

    /**
     * seekbar 进度监听器
     */
    public interface OnPointedSeekBarChangeListener {
        /**
         * Called on ACTION_DOWN, before the first progress update of the gesture.
         */
        void onStartTrackingTouch(PointedSeekBar seekBar);
        /**
         * delay is true when the call comes from the delayed touch path and false when it comes
         * from setProgress.
         */
        void onProgressChanged(PointedSeekBar seekBar, int progress, boolean delay);
        /**
         * Called on ACTION_UP or ACTION_CANCEL.
         */
        void onStopTrackingTouch(PointedSeekBar seekBar);
    }

    /** seekbar 最大刻度 */
    private int max;

    /**选中drawable */
    private Drawable selectedDrawable;

    /** 原点水平直线的颜色 */
    private int lineColor;
    /** 线宽度 */
    private float lineWidth;
    /** 线高度 */
    private float lineHeight;

    private Paint linePaint;

    /**
     * Holds the x coordinate of each tick from the last onDraw, one entry per mark; it is
     * reallocated whenever max is set.
     */
    private float[] markPositions;
    /** 当前进度 */
    private int mProgress;

    /**
     * 监听事件
     */
    private OnPointedSeekBarChangeListener seekBarChangeListener;

    /**
     * Message 1 is the delayed touch report. It reads mProgress when it is delivered, so only the
     * latest value of a fast drag reaches the listener.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (seekBarChangeListener != null) {
                        seekBarChangeListener.onProgressChanged(PointedSeekBar.this, mProgress, true);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 构造方法
     * @param context 上下文
     */
    public PointedSeekBar(Context context) {
        this(context, null);
    }

    /**
     * 构造方法
     * @param context 上下文
     * @param attrs 属性
     */
    public PointedSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 构造方法
     * @param context 上下文
     * @param attrs 属性
     * @param defStyleAttr 默认样式
     */
    public PointedSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet set) {
        if (set != null) {
            TypedArray typedArray = context.obtainStyledAttributes(set,
                    R.styleable.PointedSeekBar);
            // The defaults are 9 marks with index 4 selected, a line width of 1 and a tick height
            // of 7, both in pixels.
            max = typedArray.getInt(R.styleable.PointedSeekBar_PointedSeekBar_max, 9);
            markPositions = new float[max];
            mProgress = typedArray.getInt(R.styleable.PointedSeekBar_PointedSeekBar_progress, 4);
            selectedDrawable = typedArray
                    .getDrawable(R.styleable.PointedSeekBar_PointedSeekBar_selectedDrawable);
            lineColor = typedArray.getColor(R.styleable.PointedSeekBar_PointedSeekBar_lineColor, 0);
            lineWidth = typedArray.getDimension(R.styleable.PointedSeekBar_PointedSeekBar_lineWidth, 1);
            lineHeight = typedArray.getDimension(R.styleable.PointedSeekBar_PointedSeekBar_lineHeight, 7);
            typedArray.recycle();
        }

        // The paint is built even when there are no attrs, so the setters that touch linePaint
        // work in both cases.
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setColor(lineColor);
        linePaint.setStrokeWidth(lineWidth);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int finalWidth = widthMeasureSpec;
        int finalHeight = heightMeasureSpec;
        int wMode = MeasureSpec.getMode(widthMeasureSpec);
        int wSize = MeasureSpec.getSize(widthMeasureSpec);

        int hMode = MeasureSpec.getMode(heightMeasureSpec);

        // A width the parent has not fixed becomes exactly the offered size, so the bar fills the
        // available width.
        switch (wMode) {
            case MeasureSpec.UNSPECIFIED:
            case MeasureSpec.AT_MOST:
                finalWidth = MeasureSpec.makeMeasureSpec(wSize, MeasureSpec.EXACTLY);
                break;
            case MeasureSpec.EXACTLY:
                break;
        }

        switch (hMode) {
            case MeasureSpec.UNSPECIFIED:
            case MeasureSpec.AT_MOST:
                // A wrap-content height is the vertical padding plus the drawable's intrinsic
                // height, or twice the tick height when there is no usable drawable. The cast
                // comes before the multiply, so a lineHeight of 7.5 with no padding gives 7*2 =
                // 14.
                int d = getPaddingBottom() + getPaddingTop();
                if (selectedDrawable == null || selectedDrawable.getIntrinsicHeight() <= 0) {
                    d += (int)lineHeight * 2;
                } else {
                    d += selectedDrawable.getIntrinsicHeight();
                }
                finalHeight = MeasureSpec.makeMeasureSpec(d, MeasureSpec.EXACTLY);
                break;
            case MeasureSpec.EXACTLY:
                break;
        }
        super.onMeasure(finalWidth, finalHeight);
    }

    /**
     * 设置刻度长度
     * @param max 刻度长度
     */
    public void setMax(int max) {
        this.max = max;
        // The array is reallocated so that onDraw can store one position per mark.
        markPositions = new float[max];
        invalidate();
    }

    /**
     * 设置进度
     * @param progress 进度
     */
    public void setProgress(int progress) {
        // An unchanged value neither redraws nor notifies the listener.
        if (mProgress == progress) {
            return;
        }
        mProgress = progress;
        invalidate();
        // Programmatic changes notify the listener at once, with delay=false.
        if (seekBarChangeListener != null) {
            seekBarChangeListener.onProgressChanged(this, progress, false);
        }
    }

    /**
     * 获取进度
     * @return 进度
     */
    public int getProgress() {
        return mProgress;
    }

    /**
     * 设置线的颜色
     * @param color 颜色
     */
    public void setLineColor(int color) {
        lineColor = color;
        linePaint.setColor(color);
        invalidate();
    }

    /**
     * 设置线的高度
     * @param height 高度
     */
    public void setLineHeight(float height) {
        lineHeight = height;
        invalidate();
    }

    /**
     * 设置线的宽度
     * @param width 宽度
     */
    public void setLineWidth(float width) {
        lineWidth = width;
        linePaint.setStrokeWidth(lineWidth);
        invalidate();
    }

    /**
     * 设置seekbar选中drawable
     * @param selectedDrawable 选中
     */
    public void setSelectedDrawable(Drawable selectedDrawable) {
        this.selectedDrawable = selectedDrawable;
        invalidate();
    }

    /**
     * 设置事件监听
     * @param listener 事件
     */
    public void setOnPointedSeekBarChangeListener(OnPointedSeekBarChangeListener listener) {
        seekBarChangeListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With one mark or fewer there is no spacing to divide out by (max - 1), so nothing is
        // drawn.
        if (max <=  1) {
            return;
        }

        // 画横线
        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();

        // The line is centred in the content area, offset by the top padding.
        float middleLineY = height / 2.0f + getPaddingTop();
        float middleLineStartX = left;
        float middleLineEndX = right;
        canvas.drawLine(middleLineStartX, middleLineY, middleLineEndX, middleLineY, linePaint);

        // 画点
        float aveWidth = (right - left) * 1.0f / (max - 1);

        // With a content width of 400 and max 9, the spacing is 400/8 = 50, so ticks fall at 0,
        // 50, …, 400 from the left padding, with both ends included; each tick is lineHeight tall
        // and centred on the line.
        float startY = middleLineY - lineHeight / 2;
        float endY = middleLineY + lineHeight / 2;

        float startX = left;
        float endX = startX;
        for (int i = 0; i < max; i++) {
            canvas.drawLine(startX, startY, endX, endY, linePaint);
            // Stored here for getMarkPositons.
            markPositions[i] = startX;
            startX += aveWidth;
            endX = startX;
        }

        // 画选中
        if ((mProgress < 0) || (mProgress >= max)) {
            // Out-of-range progress draws the line and the ticks but no selection.
            return;
        }

        if (selectedDrawable == null) {
            return;
        }

        // A drawable without an intrinsic size takes the content height and a square width.
        int drawableHeight = height;
        if (selectedDrawable.getIntrinsicHeight() > 0) {
            drawableHeight = selectedDrawable.getIntrinsicHeight();
        }

        int drawableWidth = drawableHeight;
        if (selectedDrawable.getIntrinsicWidth() > 0) {
            drawableWidth = selectedDrawable.getIntrinsicWidth();
        }


        // The bounds are centred on tick mProgress; with a spacing of 50, progress 4 and a 20 px
        // drawable, x runs from 190 to 210.
        selectedDrawable.setBounds((int) (middleLineStartX + aveWidth * mProgress - drawableWidth / 2),
                (int)(middleLineY - drawableHeight / 2.0f), (int)
                (middleLineStartX + aveWidth * mProgress + drawableWidth / 2),
                (int)(middleLineY + drawableHeight / 2.0f));
        selectedDrawable.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets a disabled or single-mark bar pass touches on to other views.
        if (!isEnabled() || (max <= 1)) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (seekBarChangeListener != null) {
                    seekBarChangeListener.onStartTrackingTouch(this);
                }
                // A tap alone, without any movement, already jumps to the nearest tick.
                updateProgressFromX(event.getX());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (seekBarChangeListener != null) {
                    seekBarChangeListener.onStopTrackingTouch(this);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                updateProgressFromX(event.getX());
                break;
            default:
                break;
        }

        // Consuming every event keeps the move and up events of this gesture coming to this view.
        return true;
    }

    /**
     * Returns the live array, not a copy; its entries are zero until the first draw after each
     * setMax.
     */
    public float[] getMarkPositons() {
        return markPositions;
    }

    private void updateProgressFromX(float newX) {
        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();

        // Float spacing, as in onDraw.
        float aveWidth = (right - left) * 1.0f / (max - 1);

        // Clamping keeps the result within 0 to max - 1.
        if (newX < left) {
            newX = left;
        } else if (newX > right) {
            newX = right;
        }

        // Adding half a spacing rounds to the nearest tick. With a spacing of 50, x = 124 gives
        // 149/50 → 2 and x = 126 gives 151/50 → 3. The right edge, x = 400, gives 425/50 → 8, the
        // last index when max is 9.
        int progress = (int)((newX - left + aveWidth / 2) / aveWidth);

        if (progress != mProgress) {
            mProgress = progress;
            invalidate();

            // Removing the pending report restarts the 200 ms wait, so the listener hears about a
            // drag only once the progress has stayed the same for 200 ms.
            handler.removeMessages(1);
            handler.sendEmptyMessageDelayed(1, 200);
        }
    }
}
