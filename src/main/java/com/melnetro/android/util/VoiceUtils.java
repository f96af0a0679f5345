package com.melnetro.android.util;

import com.bravadex.android.utils.ClickUtils;

public class VoiceUtils {

    /** True when this click comes too soon after the last one ({@link ClickUtils#isValidClick()}). */
    public static boolean isFastClick() {
        return !ClickUtils.isValidClick();
    }
}
