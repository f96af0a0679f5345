/*
 * Reports whether the device has a smart bar. It first reads a static boolean field named
 * hasSmartBar on android.os.Build through reflection. If that field is missing or cannot be read,
 * only the device string "mx2" counts as having one. The answer is computed on the first call and
 * kept in smartBarState.
 */
package com.bravadex.android.utils.c;

import android.os.Build;

import com.bravadex.android.utils.reflect.ReflectHelper;

public class SmartBarDetector {

    private static final int ENABLED = 1;
    private static final int DISABLED = -1;
    private static final int UNKNOWN = 0;
    private static int smartBarCache = -1;
    private static int smartBarState = UNKNOWN;

    private static void detectSmartBar() {
        String className = "android.os.Build";
        String fieldName = "hasSmartBar";

        try {
            ReflectHelper reflectHelper = ReflectHelper.forName(className);
            reflectHelper = reflectHelper.field(fieldName);
            if (reflectHelper != null) {
                Boolean hasNavBar = (Boolean) reflectHelper.get();
                // A null field value fails when unboxed; the exception is caught below and the
                // device-name check decides instead.
                smartBarState = hasNavBar ? ENABLED : DISABLED;
                return;
            }
        } catch (Exception e) {
            // ignore
        }
        if ("mx2".equals(Build.DEVICE)) {
            smartBarState = ENABLED;
        } else {
            smartBarState = DISABLED;
        }
    }

    public static boolean hasSmartBar() {
        // Detection always ends in ENABLED or DISABLED, so it runs only once per process.
        if (smartBarState == UNKNOWN) {
            detectSmartBar();
        }
        return ENABLED == smartBarState ? true : false;
    }
}
