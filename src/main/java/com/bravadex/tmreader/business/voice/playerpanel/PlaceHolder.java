/*
 * A blank view whose measured height is set from code through setHeight, while its width is
 * measured normally.
 */
package com.bravadex.tmreader.business.voice.playerpanel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class PlaceHolder extends View {

    private int mHeight;

    public PlaceHolder(Context context) {
        super(context);
    }

    public PlaceHolder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlaceHolder(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PlaceHolder(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setHeight(int height) {
        mHeight = height;
    }

    public int getHolderHeight() {
        return mHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightMode=MeasureSpec.getMode(heightMeasureSpec);
        // Keeps the parent's height mode but swaps in mHeight as the size, so under EXACTLY or
        // AT_MOST setHeight(120) measures 120 px tall. Under UNSPECIFIED, View's default measuring
        // falls back to the suggested minimum height.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(mHeight, heightMode));
    }
}
