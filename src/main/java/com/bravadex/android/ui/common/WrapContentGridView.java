/*
 * A GridView that by default ignores the height it is offered and measures against a huge AT_MOST
 * limit. In that mode GridView sizes itself to the total height of all its rows.
 * setWrapContentEnabled(false) restores normal measuring.
 */
package com.bravadex.android.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class WrapContentGridView extends GridView {
    private boolean wrapContentEnabled = true; // 默认支持包裹内容
    private boolean measuring = false;

    public WrapContentGridView(Context context) {
        super(context);
    }

    public WrapContentGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WrapContentGridView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setWrapContentEnabled(boolean enabled) {
        wrapContentEnabled = enabled;
    }

    @Override
    public void onMeasure(int width, int height) {
        measuring = true;

        if (wrapContentEnabled) {
            // MeasureSpec keeps its mode in the top two bits, so the size must fit in the
            // remaining 30: Integer.MAX_VALUE >> 2 is 536870911, the largest such value.
            super.onMeasure(
                    width,
                    View.MeasureSpec.makeMeasureSpec(
                            Integer.MAX_VALUE >> 2,
                            MeasureSpec.AT_MOST));
        } else {
            // With wrapping off, the parent's height spec is passed through unchanged.
            super.onMeasure(width, height);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top,
            int right, int bottom) {
        measuring = false;

        super.onLayout(changed, left, top, right, bottom);
    }
}
