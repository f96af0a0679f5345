/*
 * Serves the shared engine's preload channel. When Dart reports "preloadFinish", it reads the root
 * route held by the engine's RootRouteProvider and, if one is set, calls "initRootPage" on Dart
 * with it. PreloadNativeView also calls loadRootPage directly each time a root route is set. As a
 * result the page is requested both when the route arrives and when preloading ends. Results are
 * only logged.
 */
package com.bravadex.tmreader.flutter.container;

import android.content.Context;
import android.text.TextUtils;

import com.bravadex.tmreader.flutter.channel.base.BaseChannelHandler;
import com.bravadex.tmreader.util.FileLogger;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class PreloadChannelHandler extends BaseChannelHandler {

    private Context mContext;

    PreloadChannelHandler(Context context) {
        mContext = context;
    }

    @Override
    protected void onRelease() {
        // Drops the context reference on release.
        mContext = null;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if (TextUtils.equals(call.method, "preloadFinish")) {
            FlutterEngineHolder.RootRouteProvider routeProvider = FlutterEngineHolder.getInstance().getRouteProvider();
            String rootRoute = routeProvider.getRootRoute();
            // A null or empty root route means no page has set one yet, so nothing is sent.
            if (!TextUtils.isEmpty(rootRoute)) {
                loadRootPage(rootRoute);
            }
        }
    }

    public void loadRootPage(String rootRoute) {
        // No retry follows an error or notImplemented reply; each outcome is only logged.
        invokeMethod("initRootPage", rootRoute, new MethodChannel.Result() {
            @Override
            public void success(Object o) {
                FileLogger.e("com.bravadex.tmreader/preload", "initRootPage success");
            }

            @Override
            public void error(String s, String s1, Object o) {
                FileLogger.e("com.bravadex.tmreader/preload", "initRootPage error[" + s1 + "]");
            }

            @Override
            public void notImplemented() {
                FileLogger.e("com.bravadex.tmreader/preload", "initRootPage notImplemented");
            }
        });

    }

}
