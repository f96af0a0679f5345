/*
 * Sends custom events to the UTAnalytics default tracker, merging in common parameters from the
 * ParamsProvider set by init. A public static flag can switch all recording off, and empty action
 * ids are dropped. shouldSkipClass is a separate helper that picks out abstract classes and two
 * classes named by their simple names.
 */
package com.bravadex.tmreader.common.log.statistics.api;

import android.content.Context;
import android.text.TextUtils;

import com.bravadex.android.utils.LogUtils;
import com.bravadex.tmreader.app.BaseApplication;
import com.melnetro.android.AppConfig;
import com.ut.mini.UTAnalytics;
import com.ut.mini.UTHitBuilders;

import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

public class UTRecordApi {

    private static final boolean DEBUG = AppConfig.DEBUG;
    private static Context mAppContext = BaseApplication.getAppContext();

    /**
     * Must be set through init before any record call, or fillParams throws NullPointerException.
     */
    private static ParamsProvider paramsProvider;

    /**
     * Checked before every send; while false, events are dropped and only logged in debug builds.
     */
    public static boolean enabled = true;

    public UTRecordApi() {
    }

    public static void init(Context context, ParamsProvider paramsProvider) {
        UTRecordApi.paramsProvider = paramsProvider;
    }

    public static void recordEvent(String pageId, String actionId) {
        if (!isEnabled() || TextUtils.isEmpty(actionId)) {
            if (DEBUG) {
                LogUtils.e("UTRecordApi","record fail! actionId:" + actionId);
            }
            return;
        }
        // Each event gets a fresh map that holds only the provider's parameters.
        Map<String, String> paramMap = new HashMap<>();
        paramsProvider.fillParams(paramMap);

        UTHitBuilders.UTCustomHitBuilder builder = new UTHitBuilders.UTCustomHitBuilder(actionId);
        builder.setEventPage(pageId);
        builder.setProperties(paramMap);
        // Exceptions from the tracker are printed and swallowed here, unlike in
        // recordEventWithParams.
        try {
            UTAnalytics.getInstance().getDefaultTracker().send(builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (DEBUG) {
            LogUtils.d("UTRecordApi","ut record succ. pageid : " + pageId + " actionId: " + actionId);
        }
    }

    public static void recordEventWithParams(String pageId, String actionId, Map<String, String> paramMap) {
        // Unlike recordEvent, a null or empty map also cancels the event.
        if (!isEnabled() || TextUtils.isEmpty(actionId) || null == paramMap || paramMap.isEmpty()) {
            if (DEBUG) {
                LogUtils.e("UTRecordApi","record fail! actionId is: " + actionId + " paramMapsize: " + (paramMap == null ? "null" : paramMap.size()));
            }
            return;
        }
        // The provider fills the caller's own map, so common parameters are added to the map the
        // caller passed and can replace its entries.
        paramsProvider.fillParams(paramMap);
        UTHitBuilders.UTCustomHitBuilder builder = new UTHitBuilders.UTCustomHitBuilder(actionId);
        builder.setEventPage(pageId);
        builder.setProperties(paramMap);
        // Not wrapped in try/catch, so a tracker exception reaches the caller.
        UTAnalytics.getInstance().getDefaultTracker().send(builder.build());

        if (DEBUG) {
            LogUtils.d("UTRecordApi","ut record succ. pageid : " + pageId + " actionId: " + actionId + ". paramMap:" + paramMap.toString());
        }
    }

    private static boolean isEnabled() {
        return enabled;
    }


    /**
     * Compares simple names only, so a class with either name in any package is skipped.
     */
    public static boolean shouldSkipClass(Class<?> clazz) {
        return Modifier.isAbstract(clazz.getModifiers()) || TextUtils.equals(clazz.getSimpleName(),
                "SimpleActionBarState") || TextUtils.equals(clazz.getSimpleName(), "ViewPagerBaseStateImpl");
    }

}
