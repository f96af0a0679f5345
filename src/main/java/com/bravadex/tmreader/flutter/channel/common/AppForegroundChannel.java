/*
 * Gives Flutter the app's foreground state in two ways. The first is a pull through
 * isAppForeground, which reads AppForegroundState.isForeground. The second is a push: the
 * constructor registers the instance with LifecycleManager, and each change is forwarded as
 * onAppForegroundChange. Both send a map holding one boolean under foreground, and onRelease
 * unregisters the listener so no change is pushed after release.
 */
package com.bravadex.tmreader.flutter.channel.common;

import android.text.TextUtils;

import com.bravadex.tmreader.app.AppForegroundState;
import com.bravadex.tmreader.flutter.channel.base.BaseChannelHandler;
import com.bravadex.tmreader.flutter.channel.handlers.LifecycleManager;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

/**
 * 应用前后台状态事件上报
 */
public class AppForegroundChannel extends BaseChannelHandler implements LifecycleManager.ForegroundListener {

    public AppForegroundChannel() {
        super();
        LifecycleManager.getInstance().addListener(this);
    }

    @Override
    protected void onRelease() {
        LifecycleManager.getInstance().removeListener(this);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if(TextUtils.equals("isAppForeground",call.method)){
            Map<String, Object> appForeground = new HashMap<>(1);
            try {
                appForeground.put("foreground", AppForegroundState.isForeground);
            } catch (Exception e) {
                // ignore e
            }
            result.success(appForeground);
        }else{
            result.notImplemented();
        }
    }

    @Override
    public void onForegroundChanged(boolean fgChange) {
        Map<String, Object> appForeground = new HashMap<>(3);
        try {
            appForeground.put("foreground", fgChange);
        } catch (Exception e) {
            // ignore e
        }
        notifyMethod("onAppForegroundChange", appForeground);
    }
}
