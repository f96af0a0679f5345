/*
 * Discrete seek bar that draws a horizontal line with maxProgress evenly spaced tick marks and a
 * marker drawable centered on tick mProgress. Here max is a tick count, so valid progress runs
 * from 0 to maxProgress - 1. Touches snap to the nearest tick, and the ChangeListener is told of
 * the change with fromUser true. setProgress reports with fromUser false, and tracking starts on
 * ACTION_DOWN and stops on ACTION_UP or ACTION_CANCEL. Drawing and touches both need at least two
 * ticks.
 */
package com.melnetro.android.reader.business.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.melnetro.android.readerlib.R;

public class PointedSeekBar extends View {

    /**
     * Marker drawn centered on the current tick. With no marker, only the line and ticks are
     * drawn.
     */
    private Drawable selectedDrawable;
    /**
     * Number of ticks, not the highest progress value.
     */
    private int maxProgress;
    /**
     * Index of the selected tick. A value outside 0 to maxProgress - 1 is kept but draws no
     * marker.
     */
    private int mProgress;
    private int lineColor;
    /**
     * Vertical length of each tick mark, in pixels. It also sets the measured height when there is
     * no marker.
     */
    private float lineHeight;
    /**
     * Stroke width in pixels, used for both the main line and the ticks.
     */
    private float lineWidth;
    private Paint linePaint;
    private ChangeListener changeListener;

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
     * Does not clamp the current progress to the new tick count.
     */
    public void setMax(int max) {
        maxProgress = max;
        invalidate();
    }

    /**
     * Only a real change redraws and notifies the listener, and the notification has fromUser
     * false. The value is not range-checked.
     */
    public void setProgress(int progress) {
        if(mProgress!=progress) {
            mProgress = progress;
            invalidate();
            if (changeListener != null) {
                changeListener.onProgressChanged(this, progress, false);
            }
        }
    }

    public int getProgress() {
        return mProgress;
    }

    public void setLineColor(int color) {
        lineColor = color;
        linePaint.setColor(color);
        invalidate();
    }

    public void setLineHeight(float height) {
        lineHeight = height;
        invalidate();
    }

    /**
     * 设置seekbar的进度线宽度
     */
    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
        linePaint.setStrokeWidth(lineWidth);
        invalidate();
    }

    public void setSelectedDrawable(Drawable selectedDrawable) {
        this.selectedDrawable = selectedDrawable;
        invalidate();
    }

    public void setOnPointedSeekBarChangeListener(ChangeListener listener) {
        changeListener = listener;
    }

    /**
     * With attributes present, the defaults are 9 ticks, progress 4, color 0, width 1px and tick
     * height 7px. Without attributes every field stays zero, so nothing is drawn and touches are
     * ignored until setMax is given a value above 1.
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs,
                    R.styleable.PointedSeekBar);
            maxProgress = typedArray
                    .getInt(R.styleable.PointedSeekBar_PointedSeekBar_max, 9);
            mProgress = typedArray.getInt(
                    R.styleable.PointedSeekBar_PointedSeekBar_progress, 4);
            selectedDrawable = typedArray.getDrawable(R.styleable.PointedSeekBar_PointedSeekBar_selectedDrawable);
            lineColor = typedArray.getColor(
                    R.styleable.PointedSeekBar_PointedSeekBar_lineColor, 0);
            lineWidth = typedArray.getDimension(
                    R.styleable.PointedSeekBar_PointedSeekBar_lineWidth, 1);
            lineHeight = typedArray.getDimension(
                    R.styleable.PointedSeekBar_PointedSeekBar_lineHeight, 7);
            typedArray.recycle();
        }

        // The paint is created in both cases, so the color and width setters always have a paint
        // to update.
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setColor(lineColor);
        linePaint.setStrokeWidth(lineWidth);
    }

    /**
     * Width is forced to the offered size even for wrap_content. When the height is not exact, it
     * is the marker's intrinsic height, or else twice the tick height, plus vertical padding. For
     * example, with no marker, lineHeight 7 and padding 4 top and bottom, the height is 14 + 8 =
     * 22.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        if (widthMode != MeasureSpec.EXACTLY) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize,
                    MeasureSpec.EXACTLY);
        }

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize;
        if (heightMode != MeasureSpec.EXACTLY) {
            if (selectedDrawable != null && selectedDrawable.getIntrinsicHeight() > 0) {
                heightSize = selectedDrawable.getIntrinsicHeight();
            } else {
                // The cast applies before the multiply, so a lineHeight of 7.5 gives 7 * 2 = 14.
                heightSize = (int) lineHeight * 2;
            }
            heightSize = heightSize + getPaddingTop() + getPaddingBottom();
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize,
                    MeasureSpec.EXACTLY);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // With fewer than two ticks the spacing would divide by zero, so nothing is drawn.
        if (maxProgress > 1) {
            int leftLineX = getPaddingLeft();
            int rightLineX = getWidth() - getPaddingRight();
            int mainHeight = getHeight() - getPaddingTop() - getPaddingBottom();
            float mainLineY = getPaddingTop() + mainHeight / 2f;
            // Spacing between ticks. For example, a 600px track with 7 ticks puts a tick every
            // 100px, from 0 to 600.
            float spaceWidth = (rightLineX - leftLineX) / (maxProgress - 1f);

            // 绘制主线
            canvas.drawLine(leftLineX, mainLineY, rightLineX, mainLineY,
                    linePaint);

            // 绘制副线
            float curX = leftLineX;
            float lineTopY = mainLineY - lineHeight / 2f;
            float lineBottomY = mainLineY + lineHeight / 2f;
            // Draws one tick per position, starting at the left padding edge.
            for (int i = 0; i < maxProgress; ++i) {
                canvas.drawLine(curX, lineTopY, curX, lineBottomY, linePaint);
                curX += spaceWidth;
            }

            if (mProgress >= 0 && mProgress < maxProgress && selectedDrawable != null) {
                // The marker falls back to the content height when it has no intrinsic height, and
                // its width falls back to that height.
                int iconSize = mainHeight;
                if (selectedDrawable.getIntrinsicHeight() > 0) {
                    iconSize = selectedDrawable.getIntrinsicHeight();
                }
                int iconWidth = iconSize;
                if (selectedDrawable.getIntrinsicWidth() > 0) {
                    iconWidth = selectedDrawable.getIntrinsicWidth();
                }
                // The marker is centered on tick mProgress. For example, progress 2 with 100px
                // spacing centers it 200px from the left padding edge.
                selectedDrawable.setBounds(
                        (int) (leftLineX + mProgress * spaceWidth - iconWidth / 2),
                        (int) (mainLineY - iconSize / 2f),
                        (int) (leftLineX + mProgress * spaceWidth + iconWidth / 2),
                        (int) (mainLineY + iconSize / 2f));
                selectedDrawable.draw(canvas);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false when disabled or with fewer than two ticks lets the touch pass to other
        // views. Otherwise the whole gesture is consumed.
        if (!isEnabled() || maxProgress <= 1) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Tracking starts before the first progress update, so a listener can record the
                // starting value first.
                if(changeListener!=null) {changeListener.onStartTrackingTouch(this);}
                updateProgressFromTouch(event.getX());
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if(changeListener!=null) {changeListener.onStopTrackingTouch(this);}
                break;

            case MotionEvent.ACTION_MOVE:
                updateProgressFromTouch(event.getX());
                break;

            default:
        }

        return true;
    }

    /**
     * Clamps x to the track and rounds to the nearest tick by adding half a spacing before
     * truncating. For example, with a 100px spacing an offset of 149 gives 1 and 150 gives 2. At
     * the right edge of a 600px track with 7 ticks, (600 + 50) / 100 = 6.5 truncates to 6, the
     * last tick.
     */
    private void updateProgressFromTouch(float x) {
        int leftLineX = getPaddingLeft();
        int rightLineX = getWidth() - getPaddingRight();

        // Float spacing, matching the spacing in onDraw.
        float spaceWidth = (rightLineX - leftLineX) / (maxProgress - 1f);

        if (x < leftLineX) {
            x = leftLineX;
        } else if (x > rightLineX) {
            x = rightLineX;
        }

        int newProgress = (int) ((x - leftLineX + spaceWidth / 2) / spaceWidth);
        // The listener hears only about actual tick changes, not every movement.
        if (newProgress != mProgress) {
            mProgress = newProgress;
            invalidate();

            if(changeListener!=null) {
                changeListener.onProgressChanged(this, mProgress, true);
            }
        }
    }

    /**
     * Receives progress changes and the start and end of each touch gesture.
     */
    public static interface ChangeListener {
        void onProgressChanged(PointedSeekBar seekBar, int progress,
                               boolean fromUser);

        void onStartTrackingTouch(PointedSeekBar seekBar);

        void onStopTrackingTouch(PointedSeekBar seekBar);
    }
}
