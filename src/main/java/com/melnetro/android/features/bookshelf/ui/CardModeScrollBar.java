/*
 * Draws a page indicator for card mode. Nothing is drawn until itemCount is non-zero. After that,
 * a background track is drawn whose length grows with itemCount, a quarter of the usable width per
 * item. With more than one item, a thumb one item long slides along the track in proportion to
 * percent. Both lines use round caps and a stroke equal to the view height.
 */
package com.melnetro.android.features.bookshelf.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.bravadex.android.utils.UiUtils;
import com.melnetro.android.main.R;

public class CardModeScrollBar extends View {

    private int percent;

    private Paint bgPaint;
    private Paint progressPaint;

    private int vMinWidth;
    private int itemCount;

    public CardModeScrollBar(Context context) {
        super(context);
        init();
    }

    public CardModeScrollBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CardModeScrollBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setColor(getResources().getColor(R.color.bookshelf_scroll_bg));
        bgPaint.setStrokeCap(Paint.Cap.ROUND);
        bgPaint.setStyle(Paint.Style.STROKE);
        bgPaint.setStrokeWidth(UiUtils.dip2px(getContext(), 2f));

        progressPaint = new Paint(bgPaint);
        progressPaint.setColor(getResources().getColor(R.color.bookshelf_scroll_fg));

        // Initial thumb length of 10dp; onDraw replaces it on every frame.
        vMinWidth = UiUtils.dip2px(getContext(), 10f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(itemCount == 0)return;

        int height = getHeight();
        int width = getWidth();
        int centerX = width / 2;
        // For example, width 110, height 10 and itemCount 2 give (100)*2/4 = 50. Counts above 4
        // make the track longer than the usable width.
        int realWidth = (width - height) * itemCount / 4;

        bgPaint.setStrokeWidth(height);
        progressPaint.setStrokeWidth(height);
        // Thumb length is one item's share of the track; in the example it is 50/2 = 25.
        vMinWidth = realWidth / itemCount;

        // In the example, leftX = 55 - 25 + 5 = 35 and the track ends at 75. With caps of radius
        // 5, the visible track runs from 30 to 80, centred at 55.
        int leftX = centerX - realWidth / 2 + height / 2;
        int centerY = height / 2;
        canvas.drawLine(leftX, centerY, leftX + realWidth - height, centerY, bgPaint);
        if(itemCount > 1) {
            // At percent 100 in the example, the shift is 50 - 25 = 25, so the thumb runs from 60
            // to 75 and its cap reaches 80, flush with the track end.
            int vMoveLength = (int) (percent * 1f / 100 * (realWidth - vMinWidth));
            canvas.drawLine(leftX + vMoveLength, centerY, leftX + vMoveLength + vMinWidth - height, centerY,
                    progressPaint);
        }
    }

    public void setPercent(int percent) {
        this.percent = percent;
        // A value of 99 or more is treated as the end of the track.
        if (this.percent >= 99) this.percent = 100;
        postInvalidate();
    }

    public void setItemCount(int count){
        this.itemCount = count;
        postInvalidate();
    }

}
