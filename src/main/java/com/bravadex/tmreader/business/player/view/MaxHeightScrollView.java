/*
 * ScrollView that can cap its measured size through MaxHeightMeasurer and can also be forced to a
 * fixed layout height. A max height of 0 or less, including the initial -1, leaves measuring
 * entirely to ScrollView.
 */
package com.bravadex.tmreader.business.player.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.bravadex.android.ui.common.MaxHeightMeasurer;

public class MaxHeightScrollView extends ScrollView {

    private int mMaxHeight = -1;

    private int mHeight = -1;

    /**
     * Created lazily for the current cap and dropped whenever the cap changes, so the next measure
     * uses the new value.
     */
    private MaxHeightMeasurer maxHeightHelper;

    public MaxHeightScrollView(Context context) {
        super(context);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public MaxHeightScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mMaxHeight > 0) {
            if (maxHeightHelper == null) {
                maxHeightHelper = new MaxHeightMeasurer(mMaxHeight);
            }
            // The helper's results replace both incoming measure specs before ScrollView measures.
            maxHeightHelper.measure(widthMeasureSpec, heightMeasureSpec);
            widthMeasureSpec = maxHeightHelper.getMeasuredWidth();
            heightMeasureSpec = maxHeightHelper.getMeasuredHeight();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setMaxHeight(int maxHeight) {
        if (maxHeight != mMaxHeight) {
            mMaxHeight = maxHeight;
            maxHeightHelper = null;
            requestLayout();
        }
    }

    public void setHeight(int height) {
        // Non-positive or unchanged heights are ignored. The layout params must already exist,
        // because their height is written directly.
        if (mHeight !=height && height>0) {
            mHeight=height;
            getLayoutParams().height=mHeight;
            requestLayout();
        }
    }
}
