/*
 * RelativeLayout whose measure specs are replaced by a MaxHeightMeasurer's results whenever a
 * positive maximum height is set. The measurer is built on first use and rebuilt after the limit
 * changes. setHeight sets a fixed height through the layout params instead.
 */
package com.melnetro.android.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 限制最大高度的RelativeLayout
 */
public class MaxHeightRelativeLayout extends RelativeLayout {

    private int mHeight = -1;
    private int mMaxHeight = -1;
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
        // With no positive limit, including the initial -1, the incoming specs go to
        // RelativeLayout unchanged.
        if (mMaxHeight > 0) {
            if (measurer == null) {
                measurer = new MaxHeightMeasurer(mMaxHeight);
            }
            measurer.measure(widthMeasureSpec, heightMeasureSpec);
            widthMeasureSpec = measurer.getMeasuredWidth();
            heightMeasureSpec = measurer.getMeasuredHeight();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setMaxHeight(int maxHeight) {
        if (maxHeight != mMaxHeight) {
            mMaxHeight = maxHeight;
            // Clearing the measurer forces one with the new limit on the next measure, and
            // requestLayout schedules that measure.
            measurer = null;
            requestLayout();
        }
    }

    public void setHeight(int height) {
        // Ignores heights of zero or less and repeats of the current value; it needs non-null
        // layout params, which a view gets from its parent or from setLayoutParams.
        if (mHeight != height && height > 0) {
            mHeight = height;
            getLayoutParams().height = mHeight;
            requestLayout();
        }
    }
}
