/*
 * Draws outlined text by keeping a second TextView whose paint strokes the glyphs in white, and
 * drawing it under this view's normal text. Layout params, padding, measure and layout are
 * mirrored onto that copy, and its text is synced in onMeasure, so both texts line up.
 */
package com.bravadex.tmreader.developer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravadex.android.developer.R;

/**
 * 带描边的 TextView
 */

@SuppressLint("AppCompatCustomView")
public class OutlineTextView extends TextView {

    //带描边的文字，在本身文字之前绘制，充当底层
    private TextView shadowText = null;

    public OutlineTextView(Context context) {
        super(context);
        shadowText = new TextView(context);
        init();
    }


    public void init() {
        // STROKE style with width 4 turns the copy's glyphs into outlines; the stroke is centered
        // on the glyph edges, so it reaches about 2 px outside them.
        TextPaint shadowTextPaint = shadowText.getPaint();
        shadowTextPaint.setStrokeWidth(4);
        shadowTextPaint.setStyle(Paint.Style.STROKE);

        shadowText.setTextColor(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.common_white));
        // Gravity is copied only here; afterwards only layout params and padding are forwarded to
        // the copy.
        shadowText.setGravity(getGravity());
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        shadowText.setLayoutParams(params);
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(left, top, right, bottom);
        shadowText.setPadding(left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        CharSequence shadowTextStr = shadowText.getText();
        // Text is synced only here, so a text change reaches the outline at the next measure pass;
        // postInvalidate then triggers a redraw.
        if (shadowTextStr == null || !shadowTextStr.equals(getText())) {
            shadowText.setText(getText());
            postInvalidate();
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        shadowText.measure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Giving the copy the same size keeps its line wrapping and gravity identical to this
        // view's text.
        shadowText.layout(left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        //描边文字先绘制
        shadowText.draw(canvas);
        //父类带默认正常样式的绘制
        super.onDraw(canvas);
    }
}
