package com.bravadex.android.utils;

import android.content.Context;
import android.content.Intent;

/**
 * The name some callers use for the app's ActivityUtils.
 */
public final class ActivityUtils {

    public static boolean startActivity(Context context, Class<?> activityClass) {
        return com.bravadex.tmreader.app.ActivityUtils.startActivity(context,
                new Intent(context, activityClass));
    }
}
