/*
 * TextView that takes focus whenever it is shown but not focused, using a pre-draw listener that
 * is registered only while the view is attached to a window. It also refuses a pressed state that
 * its parent already holds.
 */
package com.melnetro.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.TextView;

/**
 * 跑马灯样式文本
 */
public class MarqueeTextView extends TextView {

    public MarqueeTextView(Context context) {
        super(context);
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Adding the listener here and removing it in onDetachedFromWindow keeps it registered
        // with the current tree observer only while the view is attached.
        getViewTreeObserver().addOnPreDrawListener(preDrawListener);

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
    }

    private ViewTreeObserver.OnPreDrawListener preDrawListener =
            new ViewTreeObserver.OnPreDrawListener() {
                // Once a focus request fails it is never retried, so the view stops asking for
                // focus on every frame.
                private boolean focusFailed;

                @Override
                public boolean onPreDraw() {
                    //return false content will not be drawn
                    boolean anyway = true;

                    if (!focusFailed && !isFocused() && isShown()) {
                        setFocusable(true);
                        setFocusableInTouchMode(true);
                        boolean result = requestFocus();
                        focusFailed = !result;
                        // Returning false cancels this frame. After a successful requestFocus the
                        // draw is skipped and the next pass, now focused, draws normally; after a
                        // failed request the frame draws at once.
                        anyway = focusFailed;
                    }
                    return anyway;
                }
            };

    @Override
    public void setPressed(boolean pressed) {
        ViewParent parent = getParent();
        // Only pressed true with a pressed parent View is dropped; releasing the press always
        // reaches super.
        if (!(pressed && parent != null && parent instanceof View && ((View) parent).isPressed())) {
            super.setPressed(pressed);
        }
    }
}
