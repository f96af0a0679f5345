/*
 * Stores the latest pull share handed to onPull, so a subclass header can read it back through
 * getOnPullScale.
 */
package com.bravadex.android.ui.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A pull-to-refresh header; it keeps how far it has been pulled.
 */
public abstract class LoadingLayoutBase2 extends LoadingLayout {

    /**
     * Pulled distance over header height, for example 0.5 at half.
     */
    private float pullScale;

    public LoadingLayoutBase2(Context context) {
        this(context, null);
    }

    public LoadingLayoutBase2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onPull(float scale) {
        pullScale = scale;
    }

    public float getOnPullScale() {
        return pullScale;
    }
}
