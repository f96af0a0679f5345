package com.bravadex.android.ui.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A header or footer of a pull-to-refresh view: it is told the refresh state and how far it has
 * been pulled, and shows them.
 */
public abstract class LoadingLayout extends FrameLayout implements ILoadingLayout {

    private State state = State.NONE;

    public LoadingLayout(Context context) {
        this(context, null);
    }

    public LoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setState(State newState) {
        if (state != newState) {
            State oldState = state;
            state = newState;
            onStateChanged(oldState, newState);
        }
    }

    public State getState() {
        return state;
    }

    /**
     * The height the layout needs to show its content.
     */
    public int getContentSize() {
        if (getHeight() > 0) {
            return getHeight();
        }
        measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return getMeasuredHeight();
    }

    /**
     * @param scale how far the layout has been pulled, as a share of its content size
     */
    public void onPull(float scale) {
    }

    protected void onStateChanged(State oldState, State newState) {
    }
}
