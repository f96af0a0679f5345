package com.bravadex.android.utils;

import android.content.Context;

/**
 * The name some callers use for AppUtils.installApk.
 */
public final class InstallUtils {

    public static boolean installApk(Context context, String apkPath) {
        return AppUtils.installApk(context, apkPath);
    }
}
