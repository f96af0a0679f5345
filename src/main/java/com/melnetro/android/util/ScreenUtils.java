package com.melnetro.android.util;

import android.content.Context;
import android.graphics.Rect;

import com.bravadex.android.utils.DisplayUtils;

/**
 * The screen as a Rect at the origin, from {@link DisplayUtils}.
 */
public class ScreenUtils {

    public static Rect getScreenRect(Context context) {
        return new Rect(0, 0, DisplayUtils.getScreenWidth(context), DisplayUtils.getScreenHeight(context));
    }
}
