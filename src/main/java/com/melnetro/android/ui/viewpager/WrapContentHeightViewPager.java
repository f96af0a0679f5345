/*
 * A ViewPager that, while wrapping is enabled, sizes its height to its tallest child instead of
 * the parent's spec. After the normal measure pass it measures each child with the pager's own
 * specs, keeps the tallest, and resolves the final height from the height mode. The width always
 * stays as the superclass measured it.
 */
package com.melnetro.android.ui.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class WrapContentHeightViewPager extends ViewPager {

    /**
     * On by default. The setter does not request layout, so a change takes effect on the next
     * measure pass.
     */
    private boolean wrapContentEnabled = true;

    public WrapContentHeightViewPager(Context context) {
        super(context);
    }

    public WrapContentHeightViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setWrapContentEnabled(boolean enabled) {
        wrapContentEnabled = enabled;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The superclass measures first, which sets the width; with no children that result is
        // kept.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (!wrapContentEnabled) {
            return;
        }

        if(getChildCount() > 0){
            int maxHeight = -1;
            View maxHeightView = null;
            int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                if(child != null){
                    child.measure(widthMeasureSpec, heightMeasureSpec);
                    int height = child.getMeasuredHeight();
                    // maxHeight starts at -1, so the first non-null child always wins over the
                    // initial value, even at height 0.
                    if(height > maxHeight){
                        maxHeightView = child;
                        maxHeight = height;
                    }
                }
            }
            if(maxHeightView == null && getChildAt(0) != null){
                maxHeightView = getChildAt(0);
            }
            if(maxHeightView != null){
                // The tallest child is measured again so that its measurement is the last one
                // applied before layout.
                maxHeightView.measure(widthMeasureSpec, heightMeasureSpec);
            }
            int h = measureHeight(heightMeasureSpec, maxHeightView);
            setMeasuredDimension(getMeasuredWidth(), h);
        }
    }

    private int measureHeight(int heightMeasureSpec, View view){
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        int size = MeasureSpec.getSize(heightMeasureSpec);

        int result = size;
        // EXACTLY keeps the parent's size whatever the content height.
        if (mode == MeasureSpec.EXACTLY) {
            //大小明确了，就是父容器传进来的大小，这里测量完毕
        } else {
            int contentHeight = 0;
            if (view != null) {
                contentHeight = view.getMeasuredHeight();
            }
            // Example: with AT_MOST 500, content of 320 gives 320 and content of 600 is capped at
            // 500. UNSPECIFIED returns the content height as is.
            if (mode == MeasureSpec.AT_MOST) {
                //大小未定，最大值为父容器传进来的大小
                result = Math.min(contentHeight, size);
            } else {
                result = contentHeight;
            }
        }
        return result;
    }
}
