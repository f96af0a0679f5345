/*
 * A blank view whose measured height comes from setHeight rather than its layout parameters,
 * keeping the parent's measure mode. setHeight does not request a layout, so a new height applies
 * at the next measure pass.
 */
package com.bravadex.tmreader.business.voice.voiceactionbar;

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

    public PlaceHolder(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PlaceHolder(Context context, AttributeSet attrs, int defStyleAttr,
                       int defStyleRes) {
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
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // Only the size is replaced; under View's default measuring an UNSPECIFIED mode still
        // yields the suggested minimum height instead of mHeight.
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(mHeight, heightMode));
    }
}
