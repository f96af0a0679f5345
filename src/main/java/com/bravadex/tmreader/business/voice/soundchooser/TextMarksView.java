/*
 * Draws a row of text labels, each centred horizontally on a given x position and centred
 * vertically in the view. Positions and texts arrive together through setMarks and are shifted by
 * a shared offset from setOffsetX. No setter here requests a redraw, so changes show at the next
 * draw.
 */
package com.bravadex.tmreader.business.voice.soundchooser;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.melnetro.android.utils.DimenUtils;

public class TextMarksView extends View {
    private float offsetX;
    private float[] positions = new float[0];
    private Paint mPaint;
    private String[] texts;

    public TextMarksView(Context context, AttributeSet attrs, int defSyle) {
        super(context, attrs, defSyle);
        init();
    }

    public TextMarksView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {

        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public TextMarksView(Context context) {
        this(context, null);
    }

    public TextMarksView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.parseColor("#999999"));
        mPaint.setTextSize(DimenUtils.toPx(getContext(), 10));
        mPaint.setTextAlign(Paint.Align.CENTER);
        texts = new String[]{};
        positions = new float[]{};
    }

    public void setOffsetX(float offsetX) {
        // A negative offset is ignored and the previous value kept.
        if (offsetX >= 0) {
            this.offsetX = offsetX;
        }
    }

    public void setTextColor(int color) {
        mPaint.setColor(color);
    }

    public void setTextSize(int size) {
        mPaint.setTextSize(DimenUtils.toPx(getContext(), size));
    }

    public void setMarks(float[] positions, String[] texts) {
        if (positions != null && texts != null) {
            // A null array or a count mismatch is rejected, so onDraw can index texts with every
            // position index; the arrays are kept by reference, not copied.
            if (positions.length == texts.length) {
                this.positions = positions;
                this.texts = texts;
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Rect bounds = new Rect();
        String text;
        Paint.FontMetricsInt fontMetrics = mPaint.getFontMetricsInt();
        // Centres the font's top-to-bottom box in the canvas: with height 30, top -10 and bottom 3
        // the baseline is (30 - 3 - 10) / 2 + 10 = 18, so the box spans 8 to 21.
        int baseline = (canvas.getHeight() - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;
        for (int i = 0; i < positions.length; i++) {
            text = texts[i];
            // The paint is centre-aligned, so x is the middle of the text, not its left edge.
            float x = offsetX + positions[i];
            mPaint.getTextBounds(text, 0, text.length(), bounds);
            canvas.drawText(text, x, baseline, mPaint);
        }
    }
}
