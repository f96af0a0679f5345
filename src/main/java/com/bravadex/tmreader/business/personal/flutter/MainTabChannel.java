/*
 * Forwards tab switches between native code and Flutter. A native caller uses the static
 * dispatchTabChange to push a tab name to the listener set by the most recently constructed
 * instance, which sends it to Flutter as "changeFlutterTab". Flutter's own tab changes arrive as
 * "onFlutterTabChange", which only logs the tab and replies true.
 */
package com.bravadex.tmreader.business.personal.flutter;

import android.content.Context;

import com.bravadex.tmreader.flutter.channel.base.BaseChannelHandler;
import com.bravadex.tmreader.util.FileLogger;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public class MainTabChannel extends BaseChannelHandler {

    private Context mContext;
    /**
     * Static so dispatchTabChange can reach it without an instance; each constructor call replaces
     * it.
     */
    public static TabChangeListener tabListener;

    public interface TabChangeListener {
        void onTabChange(String tabName);
    }

    public MainTabChannel(Context context) {
        mContext = context;
        tabListener = new TabChangeListener() {
            @Override
            public void onTabChange(String tabName) {
                Map<String, Object> result = new HashMap<>();
                result.put("targetTab", tabName);
                notifyMethod("changeFlutterTab", result);
            }
        };
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if ("onFlutterTabChange".equals(call.method)) {
            try {
                // Any failure reading or logging the argument is swallowed, so the reply of true
                // is still sent.
                Object tab = call.argument("targetTab");
                FileLogger.e("com.bravadex.tmreader/maintabs", " tab[" + tab + "]");
            } catch (Exception e) {
            }
            result.success(true);
        }
    }

    @Override
    protected void onRelease() {
        mContext = null;
    }

    public static void dispatchTabChange(String targetTab) {
        if (tabListener != null) {
            tabListener.onTabChange(targetTab);
        }
    }
}
