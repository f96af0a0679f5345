/*
 * Wraps ToggleButton so a ClickInterceptor can veto clicks. When the interceptor returns true,
 * performClick reports the click as handled without calling super, so the button neither toggles
 * nor notifies its click listener.
 */
package com.bravadex.tmreader.common.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ToggleButton;

/**
 * {@link ToggleButton} for preference.
 */
public class TouchInterceptToggleButton extends ToggleButton {

    public static interface ClickInterceptor {
        public boolean shouldIntercept();
    }

    private ClickInterceptor clickInterceptor;

    public void setButtonClickListener(ClickInterceptor interceptor) {
        clickInterceptor = interceptor;
    }

    public TouchInterceptToggleButton(Context context) {
        super(context);
    }

    public TouchInterceptToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchInterceptToggleButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean performClick() {
        // Reads the field once so the null check and the call use the same interceptor.
        final ClickInterceptor interceptor = clickInterceptor;
        return (interceptor != null && interceptor.shouldIntercept()) ? true : super.performClick();
    }
}
