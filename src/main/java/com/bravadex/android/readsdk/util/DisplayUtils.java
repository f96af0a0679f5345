/*
 * Converts dp to pixels using display metrics that are read once from the first non-null Context
 * and then cached statically.
 */
package com.bravadex.android.readsdk.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 跟显示效果相关的类。
 */
public class DisplayUtils {
	/**
	 * 缓存{@link DisplayMetrics}
	 */
	private static DisplayMetrics metrics;

	/**
	 * 获取缓存的{@link DisplayMetrics}，如果不存在则创建一个。
	 */
	private static void initMetrics(Context context) {
		// Only the first call with a non-null context fills the cache. Later contexts are ignored,
		// so the values are not refreshed after a configuration change.
		if (metrics == null && context != null) {
			metrics = context.getResources().getDisplayMetrics();
		}
	}

	/**
	 * 获得屏幕像素密度
	 * 
	 * @return 像素密度
	 */
	public static float getDensity(Context context) {
		initMetrics(context);
		// Requires that some call has already supplied a non-null context, because metrics is read
		// without a null check.
		return metrics.density;
	}

	/**
	 * 获得屏幕密度
	 * 
	 * @return 密度
	 */
	public static int getDensityDpi(Context context) {
		initMetrics(context);
		return metrics.densityDpi;
	}
	
	/**
     * 格式：dpi 转化成像素 px
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = getDensity(context);
        // The cast truncates rather than rounds. For example, 3.3dp at density 1.5 gives 4.95,
        // which becomes 4.
        return (int) (dpValue * scale);
    }
}
