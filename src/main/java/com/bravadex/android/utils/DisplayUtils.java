/*
 * Reads screen size and density for a context and converts dp to pixels. DisplayMetrics and the
 * real screen size are fetched once and kept in static fields, so later calls return the first
 * values and ignore the context passed in. getRealScreenSize uses the public getRealSize on API
 * level 17 and later, and on older levels tries it by reflection, falling back to getSize.
 */
package com.bravadex.android.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Method;

public class DisplayUtils {

    private static DisplayMetrics displayMetrics;

    private static Point realSize;

    public static int getScreenWidth(Context context) {
        initDisplayMetrics(context);

        return displayMetrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        initDisplayMetrics(context);
        return displayMetrics.heightPixels;
    }

    public static float getDensity(Context context) {
        initDisplayMetrics(context);
        return displayMetrics.density;
    }

    public static int getDensityDpi(Context context) {
        initDisplayMetrics(context);

        return displayMetrics.densityDpi;
    }

    private static void initDisplayMetrics(Context context) {
        // The first non-null context loads the metrics; a null context before that leaves them
        // unset.
        if (displayMetrics == null && context != null) {
            displayMetrics = context.getResources().getDisplayMetrics();
        }
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = getDensity(context);
        // The product is truncated and then raised to at least 1: 0.3 dp at density 2.0 gives 0.6,
        // truncated to 0, returned as 1.
        return Math.max((int) (dpValue * scale), 1);
    }

    @SuppressLint("NewApi")
    public static Point getRealScreenSize(Context context) {
        // The same Point instance is returned on every later call.
        if (realSize != null) {
            return realSize;
        }

        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        realSize = new Point();

        if (SdkVersions.isJellyBeanMr1OrLater()) {
            display.getRealSize(realSize);
        } else {
            // hidden API on older releases, reached by reflection
            try {
                Method method = Display.class.getDeclaredMethod("getRealSize", Point.class);
                method.setAccessible(true);
                method.invoke(display, realSize);
            } catch (Throwable e) {
            }

            // A failed reflective call leaves the point at 0,0, which triggers the getSize
            // fallback.
            if (realSize.x <= 0 || realSize.y <= 0) {
                display.getSize(realSize);
            }
        }

        return realSize;
    }

}
