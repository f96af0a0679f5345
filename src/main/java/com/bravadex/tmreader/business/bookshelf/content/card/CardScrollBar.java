/*
 * Draws a thin horizontal scroll indicator: a rounded track whose length grows with the card
 * count, and a thumb that slides along it by percent. BookShelfCardView sets the percent from the
 * recycler's scroll offset and resets the max and item counts whenever the cards change. Drawing
 * happens only in onDraw, which recomputes every length from the current size and counts.
 */
package com.bravadex.tmreader.business.bookshelf.content.card;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.bravadex.android.utils.CommonUtils;
import com.melnetro.android.main.R;

public class CardScrollBar extends View {
    private Paint trackPaint;
    private Paint thumbPaint;
    private int itemCount;
    private int mPercent;
    private int thumbLength;
    /**
     * Never below 4, so with few cards the track fills only a share of the width.
     */
    private int maxCount = 4;

    public CardScrollBar(Context context) {
        super(context);
        init();
    }

    public CardScrollBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CardScrollBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setColor(ContextCompat.getColor(getContext(), R.color.bookshelf_scroll_bg));
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(CommonUtils.dip2px(getContext(), 2));
        thumbPaint = new Paint(trackPaint);
        thumbPaint.setColor(ContextCompat.getColor(getContext(), R.color.bookshelf_scroll_fg));
        // A placeholder only; onDraw recomputes thumbLength from the item count before using it.
        thumbLength= CommonUtils.dip2px(getContext(), 10);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no items nothing is drawn, which also avoids dividing by itemCount below.
        if (itemCount == 0) {
            return;
        }
        final int height = getHeight();
        final int width = getWidth();
        final int centerX = width/2;
        // Example: width 100, height 4, 2 items and maxCount 4 give a slider of 96 * 2 / 4 = 48 px
        // and a thumb of 24 px.
        final int sliderLength = (width - height) * itemCount / maxCount;
        trackPaint.setStrokeWidth(height);
        thumbPaint.setStrokeWidth(height);

        thumbLength = sliderLength/itemCount;
        // Round caps with a stroke as wide as the height stick out height / 2 at each end, hence
        // the height / 2 inset here and the height taken off the end. In the example the line runs
        // from 28 to 72 and the caps reach 26 to 74, a 48 px bar centered on 50.
        final int startX = centerX - sliderLength / 2 + height / 2;
        final int startY = height / 2;

        canvas.drawLine(startX, startY, startX + sliderLength- height, startY, trackPaint);

        if (itemCount > 1) {
            float percent = mPercent * 1.0f / 100;
            // At 50 percent the thumb starts 0.5 * (48 - 24) = 12 px in, so it is drawn from 40 to
            // 60 with caps from 38 to 62. A single item shows only the track.
            int thumbStartX = (int) (percent * (sliderLength - thumbLength));
            canvas.drawLine(thumbStartX + startX, startY, thumbStartX + thumbLength + startX - height, startY, thumbPaint);
        }
    }

    /**
     * 设置滑块的百分比
     * @param percent
     */
    public void setPercent(int percent){
        // Values of 99 and up snap to 100, so rounding in the caller's integer percent still lets
        // the thumb reach the end; negatives clamp to 0.
        if( percent >= 99 ){
            percent = 100  ;
        }
        mPercent = (percent < 0)?(0):(percent);
        postInvalidate();
    }

    public void setItemCount(int count){
        this.itemCount = count;
        postInvalidate();
    }

    public void setMaxCount(int count){
        // Clamps to at least 4 and does not invalidate, so it should be followed by setItemCount,
        // which does.
        if (count > 4) {
            this.maxCount = count;
        } else {
            this.maxCount = 4;
        }
    }
}
