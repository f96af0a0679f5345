/*
 * A thin rounded progress bar drawn as two overlapping lines: the background track across the full
 * width, then the foreground track up to the current percent. Both paints share one stroke style
 * and are resized to the view height on every draw. setPercent stores the value and schedules a
 * redraw, and onDraw converts it into an end x coordinate.
 */
package com.bravadex.tmreader.business.bookshelf.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.bravadex.android.utils.CommonUtils;
import com.melnetro.android.main.R;

public class BookProgressBarView extends View {
    private Paint mBgPaint;
    private Paint mProgressPaint;

    private int mPercent;

    public BookProgressBarView(Context context) {
        super(context);
        init();
    }

    public BookProgressBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BookProgressBarView(Context context, AttributeSet attrs,
                               int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBgPaint.setColor(ContextCompat.getColor(getContext(), R.color.bookshelf_progress_bg));
        mBgPaint.setStrokeCap(Paint.Cap.ROUND);
        mBgPaint.setStyle(Paint.Style.STROKE);
        mBgPaint.setStrokeWidth(CommonUtils.dip2px(getContext(), 2.0f));
        // The copy constructor carries over anti-aliasing, the round cap, the stroke style and the
        // width, so only the colour differs.
        mProgressPaint = new Paint(mBgPaint);
        mProgressPaint.setColor(ContextCompat.getColor(getContext(),
                R.color.bookshelf_progress_fg));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int mHeight = getHeight();
        int mWidth = getWidth();

        final int cy = mHeight / 2;
        final Paint bgPaint = mBgPaint;
        // The stroke width equals the height, which replaces the 2 dp set in init. The round caps
        // then add height/2 at each end, which is why both lines are inset by cy and still reach
        // the edges.
        bgPaint.setStrokeWidth(mHeight);
        mProgressPaint.setStrokeWidth(mHeight);

        final int startX = cy;
        final int endX = mWidth - cy;
        canvas.drawLine(startX, cy, endX, cy, bgPaint);

        // The usable length width − 2·cy is scaled by the percent and offset by cy. For example,
        // with width 200, height 10 and 50%: cy = 5, so 190 × 0.5 + 5 = 100.
        int fgEndX = (int)((mWidth - cy * 2) * (mPercent * 1.0f / 100)) + cy;
        canvas.drawLine(startX, cy, fgEndX, cy, mProgressPaint);
    }

    public void setPercent(int percent) {
        // Any value of 99 or more is drawn as a full bar. postInvalidate lets the call come from
        // any thread.
        mPercent = percent >= 99 ? 100 : percent;
        postInvalidate();
    }
}
