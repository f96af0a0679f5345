package com.bravadex.android.utils;

/**
 * The name some callers use for SdkVersions.
 */
public final class AndroidVersionUtils {

    public static boolean isHoneycombOrLater() {
        return SdkVersions.isHoneycombOrLater();
    }
}
