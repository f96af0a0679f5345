/*
 * Draws a horizontal progress bar with rounded ends: a background line across the full width, and
 * a foreground line from the left whose length follows percent. The stroke width is reset to the
 * view height on every draw, so the bar always fills the view vertically.
 */
package com.melnetro.android.features.bookshelf.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.bravadex.android.utils.UiUtils;
import com.melnetro.android.main.R;

public class BookProgressBarView extends View {

    private int percent;

    private Paint bgPaint;
    private Paint progressPaint;

    public BookProgressBarView(Context context) {
        super(context);
        init();
    }

    public BookProgressBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BookProgressBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setColor(getResources().getColor(R.color.bookshelf_progress_bg));
        bgPaint.setStrokeCap(Paint.Cap.ROUND);
        bgPaint.setStyle(Paint.Style.STROKE);
        bgPaint.setStrokeWidth(UiUtils.dip2px(getContext(), 2f));

        // Copies every bgPaint setting (anti-alias, round cap, stroke style) and then changes only
        // the colour.
        progressPaint = new Paint(bgPaint);
        progressPaint.setColor(getResources().getColor(R.color.bookshelf_progress_fg));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int height = getHeight();
        int width = getWidth();
        int midY = height / 2;
        // Inset by half the height, because each round cap extends by half the stroke width past a
        // line end.
        int leftX = height / 2;

        bgPaint.setStrokeWidth(height);
        progressPaint.setStrokeWidth(height);

        canvas.drawLine(leftX, midY, width - leftX, midY, bgPaint);
        // For example, width 200, height 10 and percent 50 give leftX=5, a usable span of 190, and
        // a foreground from 5 to 100.
        canvas.drawLine(leftX, midY, leftX + (int) (1f * percent / 100 * (width - leftX * 2)), midY, progressPaint);
    }

    public void setPercent(int percent) {
        this.percent = percent;
        // A value of 99 or more is drawn as a full bar.
        if (this.percent >= 99) this.percent = 100;
        // postInvalidate lets callers on any thread request the redraw.
        postInvalidate();
    }

}
