/*
 * Computes the pixel height of the on-screen navigation bar from framework resources, returning 0
 * when the device is judged to have none. A static initializer reads the qemu.hw.mainkeys system
 * property once. hasNavigationBar lets that property override the framework flag before
 * getNavigationBarHeight looks up the dimension.
 */
package com.bravadex.tmreader.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.view.ViewConfiguration;

import java.lang.reflect.Method;

public class NavigationBarUtils {

    /**
     * Stays null below KitKat or when the reflective lookup fails, and then has no effect.
     */
    private static String mainKeysProperty = null;

    static {
        // 通过反射由SystemProperties获取qemu.hw.mainkeys
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                Class<?> cls = Class.forName(
                        "android.os.SystemProperties");
                Method method = cls.getDeclaredMethod("get", String.class);
                method.setAccessible(true);
                mainKeysProperty = (String) method.invoke(null, "qemu.hw.mainkeys");
            } catch (Exception _err) {
                mainKeysProperty = null;
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private static boolean hasNavigationBar(Context context) {
        Resources resources = context.getResources();

        int hasNavigationBarId = resources.getIdentifier(
                "config_showNavigationBar", "bool", "android");
        if (hasNavigationBarId != 0) {
            boolean returnvalue = resources.getBoolean(hasNavigationBarId);
            // The property overrides the resource. "1" means no bar, "0" forces a bar, and any
            // other value keeps the resource's answer.
            if ("1".equals(mainKeysProperty))
                returnvalue = false;
            else if ("0".equals(mainKeysProperty))
                returnvalue = true;
            return returnvalue;
        } else {
            // Without the framework flag, a device lacking a permanent menu key is taken to show a
            // bar.
            return !ViewConfiguration.get(context)
                    .hasPermanentMenuKey();
        }
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        int height = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (hasNavigationBar(context)) {
                // Portrait orientation selects navigation_bar_height, and any other orientation
                // selects navigation_bar_height_landscape.
                boolean landscape = resources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
                String dimen = landscape ? "navigation_bar_height" : "navigation_bar_height_landscape";
                height = getDimensionByName(resources, dimen);
            }
        }
        return height;
    }

    private static int getDimensionByName(Resources resources, String dimen) {
        int dimenId = resources.getIdentifier(dimen, "dimen", "android");
        // An unknown resource name gives id 0, so the height falls back to 0.
        if (dimenId > 0) {
            return resources.getDimensionPixelSize(dimenId);
        }
        return 0;
    }
}
