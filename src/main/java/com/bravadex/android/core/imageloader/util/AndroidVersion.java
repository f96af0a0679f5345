/*
 * Reports whether the device's API level is at or above a given platform release by comparing
 * Build.VERSION.SDK_INT with a fixed version code.
 */
package com.bravadex.android.core.imageloader.util;

import android.os.Build;

/**
 * Helper util to check Android version.
 */
public final class AndroidVersion {

    public static boolean isFroyoOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
    }

    public static boolean isJellyBeanMr1OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }
}
