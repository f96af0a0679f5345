/*
 * Maps each AnalyticsService call onto the developer tools. Text commands, debug flags, the log
 * path, memory figures and view overlays are passed to DevelopUtils, DevelopConfig,
 * DevelopBootstrap, DebugInfoOverlay and ScalpelOverlay. No fields are held here, and every method
 * delegates in a single call, so behavior comes from the shared DevelopConfig singleton and the
 * DevelopUtils statics.
 */
package com.bravadex.tmreader.developer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.View;

import com.bravadex.tmreader.common.analytics.AnalyticsService;
import com.bravadex.tmreader.common.analytics.Tracker;

import java.util.Map;

public class DevelopApiImpl implements AnalyticsService {

    @Override
    public boolean shouldShowTip(Context context, CharSequence tip) {
        // Returns true only when debug input is allowed and the text is the debug command.
        return DevelopUtils.handleDebugCommand(context, tip);
    }

    @Override
    public void stopSession() {
        DevelopUtils.showNonOnlineTips();
    }

    @Override
    public Tracker getTracker(Activity activity) {
        return new DebugInfoOverlay(activity);
    }

    @Override
    public boolean isEnabled() {
        // Checks the global debug flag or the stored debug setting. isDebugMode below reads a
        // different setting, the debug-display one.
        return DevelopUtils.isDebugMode();
    }

    @Override
    public boolean isDebugMode() {
        return DevelopConfig.getInstance().isDebugDisplay();
    }

    @Override
    public void setDebugMode(boolean debug) {
        // Only controls whether debug commands are accepted; it does not switch debug mode itself
        // on.
        DevelopUtils.setDebugEnabled(debug);
    }

    @Override
    public void setUserId(String userId) {
        // The value given here becomes the directory for logcat output files.
        DevelopUtils.setLogPath(userId);
    }

    @Override
    public void startSession() {
        DevelopConfig.getInstance().applyConfig();
    }

    @Override
    public void initialize(Application application) {
        DevelopBootstrap.initApplication(application);
    }

    @Override
    public void setCollectEnabled(Context context, boolean enable) {
        DevelopBootstrap.configureContext(context, enable);
    }

    @Override
    public Map<String, String> buildParams(Context context, Map<String, String> params) {
        // Adds memory figures into params, creating a new map when params is null.
        return DevelopUtils.collectMemoryInfo(context, params);
    }

    @Override
    public boolean isReady() {
        return DevelopConfig.getInstance().isScalpelSwitch();
    }

    @Override
    public View attachView(Activity activity, View view) {
        return ScalpelOverlay.createScalpelOverlay(activity, view);
    }
}
