/*
 * A TextView that claims focus whenever it is drawn while shown and unfocused, and that refuses to
 * become pressed while its parent view is pressed. A pre-draw listener does the focus work; it is
 * registered on attach and removed on detach.
 */
package com.bravadex.android.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.TextView;

public class MarqueeTextView extends TextView {

    public MarqueeTextView(Context context) {
        super(context);
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarqueeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        // Set after the first refused focus request. Since the listener object lives as long as
        // the view, focus is never requested again after that.
        private boolean focusfailed;

        // When focus is granted, it returns false to cancel this frame so the next draw reflects
        // the focused state. After a refusal, drawing goes ahead and no further attempts are made.
        public boolean onPreDraw() {
            if (!focusfailed && !isFocused() && isShown()) {
                setFocusable(true);
                setFocusableInTouchMode(true);
                boolean focused = requestFocus();
                focusfailed = !focused;
                return !focused;
            }
            return true;
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
    }

    /**
     * 设置按压状态，父视图已处于按压状态时忽略
     *
     * @param pressed
     */
    @Override
    public void setPressed(boolean pressed) {
        ViewParent parent = getParent();
        // Only a press is filtered; a release always reaches super, so a pressed child can still
        // be unpressed while its parent stays pressed.
        if (pressed && parent != null && parent instanceof View) {
            boolean parentPressed = ((View) parent).isPressed();
            if (parentPressed) {
                return;
            }
        }

        super.setPressed(pressed);
    }
}
