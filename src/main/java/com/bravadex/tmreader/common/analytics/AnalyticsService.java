/*
 * Declares what an analytics backend provides: setup from the Application, per-activity Tracker
 * objects, session start and stop, readiness and enabled checks, debug output, a collection switch
 * and the current user id.
 */
package com.bravadex.tmreader.common.analytics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.View;

import java.util.Map;

/**
 * 统计服务接口
 */
public interface AnalyticsService {

    /**
     * 获取Tracker对象
     *
     * @param activity 页面activity对象
     * @return Tracker对象
     */
    Tracker getTracker(final Activity activity);

    /**
     * 是否可用此统计接口
     */
    boolean isEnabled();

    /**
     * 启动Session
     */
    void startSession();

    /**
     * 停止Session
     */
    void stopSession();

    /**
     * 是否输出debug信息
     */
    boolean isDebugMode();

    /**
     * 是否初始化成功
     */
    boolean isReady();

    View attachView(final Activity activity, final View layoutId);

    boolean shouldShowTip(final Context context, CharSequence tip);

    Map<String, String> buildParams(final Context context, final Map<String, String> params);

    /**
     * Takes the Application rather than an Activity, so setup is bound to the process-wide context
     * and not to a single page.
     */
    void initialize(Application context);

    void setDebugMode(boolean debug);

    void setCollectEnabled(Context context, boolean enabled);

    void setUserId(String userId);
}
