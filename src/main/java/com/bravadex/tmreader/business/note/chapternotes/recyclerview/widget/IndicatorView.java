/*
 * Draws a short bar along the bottom edge, centred under one of indicatorCount equal-width slots
 * and shifted by a fractional offset, so it can follow a pager as it scrolls. Callers set the
 * count and the position and offset; only the colour setter requests a redraw itself.
 */
package com.bravadex.tmreader.business.note.chapternotes.recyclerview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.bravadex.android.utils.DensityUtils;

public class IndicatorView extends View {

    private Paint mPaint;
    private Rect rect = new Rect();

    private int position;
    private float positionOffset;
    private int indicatorCount;
    private int indicatorWidth;
    private int indicatorHeight;

    public IndicatorView(Context context) {
        super(context);
        init(context);
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public IndicatorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public IndicatorView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context){
        // The bar size is fixed at 32 by 3 dp, converted to pixels here.
        indicatorWidth = DensityUtils.dip2px(context, 32);
        indicatorHeight = DensityUtils.dip2px(context, 3);
        mPaint = new Paint();
        mPaint.setColor(Color.parseColor("#B65D56"));
        mPaint.setAntiAlias(true);
        setWillNotDraw(false);

    }

    public void setIndicatorCount(int count) {
        indicatorCount = count;
    }

    public void setPositionAndOffset(int position, float offset) {
        this.position = position;
        // Neither this method nor setIndicatorCount invalidates the view, so a new position
        // appears only after the caller triggers a redraw.
        positionOffset = offset;
    }

    public void setIndicatorColor(int color){
        mPaint.setColor(color);
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no slots or a zero width there is nothing to draw, and the slot width is never
        // computed from a zero count.
        if(indicatorCount <= 0){
            return;
        }
        float page = (float) getMeasuredWidth() / indicatorCount;
        if(page <= 0){
            return;
        }
        // This is the bar centre. For example, a width of 720 with 2 slots gives page 360, and
        // position 0 with offset 0.5 gives (0 + 0.5 + 0.5) * 360 = 360, halfway between the slot
        // centres 180 and 540.
        float startX = (position + 0.5f + positionOffset) * page;
        rect.left = (int)(startX - indicatorWidth / 2f);
        // The bar fills the bottom indicatorHeight pixels of the view.
        rect.top = getHeight() - indicatorHeight;
        rect.right = (int)(startX + indicatorWidth / 2f);
        rect.bottom = getHeight();
        canvas.drawRect(rect, mPaint);
    }
}
