/*
 * An in-layout loading overlay built from the same layout as the loading dialog. show and dismiss
 * only switch its visibility, and while it is visible it takes clicks meant for views below it.
 */
package com.bravadex.tmreader.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.melnetro.android.lib.R;

public class LoadingView extends FrameLayout {

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflate(getContext(), R.layout.layout_common_loading, this);

        // 拦截点击
        setClickable(true);
    }


    public void show() {
        setVisibility(VISIBLE);
    }

    /**
     * GONE also takes the view out of layout, so it no longer covers or takes clicks from the
     * views below.
     */
    public void dismiss() {
        setVisibility(GONE);
    }
}
