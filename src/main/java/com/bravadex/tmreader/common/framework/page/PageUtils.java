/*
 * Shared page constants and helpers: three ARGB colour values parsed once from hex strings, and
 * the status bar offset a page shifts its content by.
 */
package com.bravadex.tmreader.common.framework.page;

import android.graphics.Color;

import com.bravadex.tmreader.app.ActionBar;
import com.bravadex.tmreader.app.BaseSystemBarTintManager;
import com.bravadex.tmreader.app.MelneTroApplication;

public class PageUtils {

    public final static int COLOR_WHITE = Color.parseColor("#FFFFFF");

    public final static int COLOR_DARK_GRAY = Color.parseColor("#333333");

    public final static int COLOR_TRANSLUCENT_BLACK = Color.parseColor("#33000000");

    /**
     * @return 状态栏颜色处理是否支持
     */
    public static boolean isStatusBarTintEnabled() {
        return BaseSystemBarTintManager.isSupported();
    }

    /**
     * 获取需要往下偏移的高度
     */
    public static int getStatusBarOffset() {
        // Returns the status bar height from the application context when tinting is supported,
        // otherwise 0.
        return isStatusBarTintEnabled() ? ActionBar
                .getStatusBarHeight(MelneTroApplication.getAppContext()) : 0;
    }

}
