/*
 * Holds process-wide display state for reading, a night-mode flag and a stored brightness value
 * that applyBrightness pushes to BaseActivity screens not listed in the exclusion map. Night mode
 * counts as on only when both the static flag and the reader settings say so. All state is static,
 * so every caller in the process shares it.
 */
package com.bravadex.tmreader.common.display;

import android.app.Activity;

import com.bravadex.tmreader.app.BaseActivity;
import com.bravadex.tmreader.app.BaseApplication;
import com.bravadex.tmreader.reader.api.ReaderSettings;
import com.bravadex.tmreader.reader.activity.ReaderActivity;
import com.bravadex.tmreader.reader.activity.ReaderRecomActivity;
import com.bravadex.tmreader.reader.activity.ReaderSettingActivity;

import java.util.HashMap;

public class DisplayHelper {

    /**
     * 使用行为-阅读界面亮度持久化
     */
    private static float brightness = -1;

    /**
     * 背光亮度,使用了行为-屏幕亮度刷新 检查以下activiy是否需要亮度刷新
     */
    private static HashMap<Class, String> excludedActivities = new HashMap<Class, String>();

    static {
        // Values are null because the map serves only as a key set checked with containsKey,
        // matched against the exact runtime class, so subclasses of these activities are not
        // excluded.
        excludedActivities.put(ReaderActivity.class, null);
        excludedActivities.put(ReaderRecomActivity.class, null);
        excludedActivities.put(ReaderSettingActivity.class, null);
    }

    public static void setNightMode(boolean nightMode) {
        DisplayHelper.nightMode = nightMode;
    }

    /**
     * 使用行为-夜间模式设置
     */

    private static boolean nightMode;

    public static void reset() {
        // Puts back -1, the value brightness starts with, and applyBrightness then passes -1 on.
        brightness = -1;
    }

    public static boolean isNightMode() {
        // Returns true only when the flag and the reader setting are both true; when the flag is
        // false the settings are not read at all.
        return nightMode ? ReaderSettings.getInstance(BaseApplication.getAppContext()).isNightMode() :
                nightMode;
    }

    /**
     * 使用行为-阅读界面亮度持久化
     *
     * @param activity BaseActivity
     */
    public static void applyBrightness(Activity activity) {
        float b = brightness;
        // Skips any activity that is not a BaseActivity and any whose exact class is a key in
        // excludedActivities.
        if (activity instanceof BaseActivity
                && !excludedActivities.containsKey(activity.getClass())) {
            ((BaseActivity) activity).setScreenBrightness(b);
        }
    }
}
