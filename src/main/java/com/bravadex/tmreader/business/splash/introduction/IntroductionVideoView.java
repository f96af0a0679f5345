/*
 * A VideoView that replaces its measured size with a 9:16 (0.5625) portrait shape derived from the
 * space its parent offers; one side may come out larger than offered. Apart from onMeasure it
 * behaves as a plain VideoView.
 */
package com.bravadex.tmreader.business.splash.introduction;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

import com.bravadex.android.utils.LogUtils;
import com.melnetro.android.AppConfig;

public class IntroductionVideoView extends VideoView {

    private final String TAG = "IntroductionVideoView";

    public IntroductionVideoView(Context context) {
        super(context);
    }

    public IntroductionVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IntroductionVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure runs first, and its result is then overwritten by setMeasuredDimension
        // below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // With a default of 0, an unspecified spec yields 0, and the check below then keeps
        // super's measurement.
        int originalWidth = getDefaultSize(0, widthMeasureSpec);
        int originalHeight = getDefaultSize(0, heightMeasureSpec);

        if (AppConfig.DEBUG) {
            LogUtils.debug(TAG, "width" + originalWidth);
            LogUtils.debug(TAG, "height" + originalHeight);
        }
        if (originalHeight == 0 || originalWidth == 0) {
            return;
        }
        float originalRatio = originalWidth / (float) originalHeight;
        float resizeWidth;
        float resizeHeight;
        float resizeRatio = 0.5625f;

        // Within 0.01 of 9:16, the offered size is used as is.
        if (Math.abs(resizeRatio - originalRatio) < 0.01) {
            resizeWidth = originalWidth;
            resizeHeight = originalHeight;
        } else if (originalRatio < resizeRatio) {   //宽度小
            resizeHeight = originalHeight;
            resizeWidth = originalHeight * resizeRatio;
        } else if (originalRatio > resizeRatio && originalRatio <= 0.6451613f){ //宽度大
            resizeWidth = originalWidth;
            resizeHeight = originalWidth / resizeRatio;
        } else if (originalRatio > 0.6451613f){ //左右撑满
            // Above the cap, the width is limited to height times 0.6451613: for 1200x1600 (ratio
            // 0.75) this gives a width of 1032 and a height of 1834.
            resizeWidth = (int) (originalHeight * 0.6451613f);
            resizeHeight = resizeWidth / resizeRatio;
        } else {
            resizeWidth = 0;
            resizeHeight = 0;
        }

        if (AppConfig.DEBUG) {
            LogUtils.debug(TAG, "resizeWidth" + (int) resizeWidth);
            LogUtils.debug(TAG, "resizeHeight" + (int) resizeHeight);
        }
        setMeasuredDimension((int) resizeWidth, (int) resizeHeight);

    }
}
