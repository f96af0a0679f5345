/*
 * A horizontal layout holding one image view built in code. Each constructor adds it and picks the
 * day or night refresh icon from the app-wide night-mode flag.
 */
package com.melnetro.android.core.buy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melnetro.android.app.AppState;
import com.melnetro.android.main.R;

/**
 * 刷新余额图标。
 */
public class BalanceRefreshView extends LinearLayout {
    /**刷新的图标*/
    private ImageView mImageView;

    public BalanceRefreshView(Context context) {
        super(context);
        init(context);
    }

    public BalanceRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BalanceRefreshView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mImageView = new ImageView(context);
        mImageView.setImageResource(R.drawable.img_balance_refresh);
        // The icon set on the line above is replaced at once. Night mode is read only here, so the
        // icon reflects the theme as it was at construction.
        updateRefreshImage();

        addView(mImageView);
    }

    private void updateRefreshImage() {
        boolean isNightMode = AppState.isNightMode();
        mImageView.setImageResource(isNightMode ? R.drawable.img_balance_refresh_night : R.drawable.img_balance_refresh);
    }

}
