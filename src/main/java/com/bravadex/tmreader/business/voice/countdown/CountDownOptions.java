/*
 * Holds the durations offered in the countdown panel, in seconds, and turns any such value into a
 * display string.
 */
package com.bravadex.tmreader.business.voice.countdown;

import android.content.Context;

import com.melnetro.android.main.R;

/**
 * 倒计时选项配置
 */
public class CountDownOptions {
    /**
     * Entries are seconds except the leading -2, which has its own label below; -1 is labelled too
     * but is not offered here, so the presenter's openPanel finds no index for it.
     */
    public static final int[] TIME_OPTIONS = new int[]{
            -2,
            10 * 60,
            20 * 60,
            30 * 60,
            60 * 60,
            90 * 60
    };

    public static String getTimeLabel(Context context, int timeOption) {
        // Stays empty when the context is null and for any value with no case, such as 15 * 60.
        String label = "";
        if (context == null) {
            return label;
        }

        switch (timeOption) {
            case -1:
                label = context.getString(R.string.voice_count_down_book_limited);
                break;
            case -2:
                label = context.getString(R.string.voice_count_down_no_limited);
                break;
            case 10 * 60:
                label = context.getString(R.string.voice_count_down_10_min_limited);
                break;
            case 20 * 60:
                label = context.getString(R.string.voice_count_down_20_min_limited);
                break;
            case 30 * 60:
                label = context.getString(R.string.voice_count_down_30_min_limited);
                break;
            case 60 * 60:
                label = context.getString(R.string.voice_count_down_60_min_limited);
                break;
            case 90 * 60:
                label = context.getString(R.string.voice_count_down_90_min_limited);
                break;
        }
        return label;
    }
}
