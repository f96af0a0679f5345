/*
 * A LinearLayout holding one ImageView with the balance-refresh icon. Every constructor funnels
 * into init, which picks the night or day drawable from DisplayHelper.isNightMode(). Because
 * updateImage is called only from init, the icon reflects the mode at creation time only.
 */
package com.bravadex.tmreader.common.buy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bravadex.tmreader.common.display.DisplayHelper;
import com.melnetro.android.main.R;

public class BalanceRefreshView extends LinearLayout {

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
        // The day image set here is replaced right away by updateImage, which chooses the drawable
        // from the current mode.
        mImageView.setImageResource(R.drawable.img_balance_refresh);
        updateImage();
        addView(mImageView);
    }

    private void updateImage() {
        boolean isNightMode = DisplayHelper.isNightMode();
        mImageView.setImageResource(
                isNightMode ? R.drawable.img_balance_refresh_night : R.drawable.img_balance_refresh);
    }
}
