/*
 * The RelativeLayout counterpart of MaxHeightLinearLayout: a positive maximum height routes the
 * measure specs through a lazily built MaxHeightMeasurer before RelativeLayout measures with them.
 * The measurer is rebuilt after the limit changes, and setHeight fixes the height in the layout
 * params.
 */
package com.bravadex.android.ui.common;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class MaxHeightRelativeLayout extends RelativeLayout {

    private int mMaxHeight = -1;
    private int mHeight = -1;

    private MaxHeightMeasurer measurer;

    public MaxHeightRelativeLayout(Context context) {
        super(context);
    }

    public MaxHeightRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public MaxHeightRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A limit of zero or less, including the default -1, bypasses the measurer entirely.
        if (mMaxHeight > 0) {
            if (measurer == null) {
                measurer = new MaxHeightMeasurer(mMaxHeight);
            }
            measurer.measure(widthMeasureSpec, heightMeasureSpec);
            // The specs given to RelativeLayout are those the measurer produced, not the
            // originals.
            widthMeasureSpec = measurer.getMeasuredWidth();
            heightMeasureSpec = measurer.getMeasuredHeight();
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setMaxHeight(int maxHeight) {
        if (maxHeight != mMaxHeight) {
            this.mMaxHeight = maxHeight;
            // Clearing the measurer makes the next onMeasure build one with the new limit.
            measurer = null;
            requestLayout();
        }
    }

    public void setHeight(int height) {
        // Only positive, changed heights are applied, and the existing layout params are changed
        // directly, so they must not be null.
        if (this.mHeight != height && height > 0) {
            this.mHeight = height;
            getLayoutParams().height = this.mHeight;
            requestLayout();
        }
    }
}
