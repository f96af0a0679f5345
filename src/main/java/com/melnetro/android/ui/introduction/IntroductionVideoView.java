/*
 * Sizes a VideoView to a 9:16 width-to-height shape while it is measured. It takes the available
 * size from the measure specs and picks one of four cases by comparing the available ratio with
 * 9/16 and with 0.6451613.
 */
package com.melnetro.android.ui.introduction;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

import com.bravadex.android.utils.Logger;
import com.melnetro.android.AppConfig;

public class IntroductionVideoView extends VideoView {

    private final String TAG = "IntroductionVideoView";

    public IntroductionVideoView(Context context) {
        super(context);
    }

    public IntroductionVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IntroductionVideoView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int origWidth, int origHeight) {

        super.onMeasure(origWidth, origHeight);

        int resizeWidth = 0;
        int resizeHeight = 0;
        // With a default of 0, getDefaultSize returns the spec size, or 0 when the spec is
        // unspecified. A zero side returns early and keeps the size super.onMeasure set.
        int width = getDefaultSize(0, origWidth);
        int height = getDefaultSize(0, origHeight);
        if (AppConfig.DEBUG) {
            Logger.d(TAG, "width" + width);
            Logger.d(TAG, "height" + height);
        }

        float ratio;
        if (0 != height && 0 != width) {
            ratio = (float) width / (float) height;
        } else {
            return;
        }
        float proportionRatio = 9f / 16f;
        // Within 0.01 of 0.5625 the available size is kept.
        if (Math.abs(proportionRatio - ratio) < 0.01) {
            resizeWidth = width;
            resizeHeight = height;
        } else if (ratio < proportionRatio) {
            resizeWidth = (int) (proportionRatio * height);
            resizeHeight = height;
        } else if (ratio > proportionRatio && ratio <= 0.6451613f) {
            resizeWidth = width;
            resizeHeight = (int) (width / proportionRatio);
        } else if (ratio > 0.6451613f) {
            float ratio16_10 = 0.6451613f;
            resizeWidth = (int) (height * ratio16_10);
            resizeHeight = (int) (resizeWidth / proportionRatio);
        }
        if (AppConfig.DEBUG) {
            Logger.d(TAG, "resizeWidth" + resizeWidth);
            Logger.d(TAG, "resizeHeight" + resizeHeight);
        }
        setMeasuredDimension(resizeWidth, resizeHeight);
    }
}
