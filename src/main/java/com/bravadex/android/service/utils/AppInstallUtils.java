/*
 * Reports whether a package, QQ's in particular, is installed by asking the package manager for
 * its package info.
 */
package com.bravadex.android.service.utils;

import android.content.Context;

public class AppInstallUtils {

    /**
     * 检查QQ是否安装
     */
    public static boolean isQqInstalled(Context context) {
        return isAppInstalled(context, "com.tencent.mobileqq");
    }

    /**
     * @param pkgName 包名
     * @return true 为已安装，否则false
     */
    public static boolean isAppInstalled(Context context, String pkgName) {
        try {
            // For an unknown package getPackageInfo throws, so the call ends in the catch and the
            // method returns false.
            return context.getPackageManager().getPackageInfo(pkgName, 0) != null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
