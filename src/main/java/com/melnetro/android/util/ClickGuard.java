package com.melnetro.android.util;

import com.bravadex.android.utils.ClickUtils;

/**
 * Old name of the click guard; the rule is {@link ClickUtils#isValidClick()}.
 */
public class ClickGuard {

    /** True when this click comes too soon after the last one. */
    public static boolean isFastClick() {
        return !ClickUtils.isValidClick();
    }

    public static boolean isFastDoubleClick() {
        return isFastClick();
    }
}
