/*
 * Five no-argument checks return ClickUtils.isValidClick() under different names, and
 * isValidClick(View) passes its view to ClickUtils' one-argument overload. Nothing is kept here,
 * so whatever decides the answer lives in ClickUtils and is shared by every name.
 */
package com.bravadex.android.utils;

import android.view.View;

/**
 * The name some callers use for ClickUtils' click guard; each call goes there.
 */
public final class FlagUtils {

    public static boolean canClick() {
        return ClickUtils.isValidClick();
    }

    public static boolean isClickAllowed() {
        return ClickUtils.isValidClick();
    }

    public static boolean isActionAllowed() {
        return ClickUtils.isValidClick();
    }

    public static boolean isClickable() {
        return ClickUtils.isValidClick();
    }

    public static boolean isFlagEnabled() {
        return ClickUtils.isValidClick();
    }

    /**
     * The view is handed on unchanged, including when it is null.
     */
    public static boolean isValidClick(View view) {
        return ClickUtils.isValidClick(view);
    }
}
