/*
 * The shared Flutter engine held by FlutterEngineHolder, extended to keep a page's root route and
 * an attached flag. The constructor registers a PreloadChannelHandler on the preload channel.
 * setRootRoute stores the route and at once asks Dart to load it. getRootRoute lets the handler
 * resend the stored route after Dart signals "preloadFinish".
 */
package com.bravadex.tmreader.flutter.container;

import android.app.Activity;
import android.content.Context;

import com.bravadex.tmreader.flutter.channel.ChannelRegistry;

import io.flutter.view.FlutterNativeView;
import io.flutter.view.FlutterView;

public class PreloadNativeView extends FlutterNativeView implements FlutterEngineHolder.RootRouteProvider {

    private boolean attached = false;
    private String rootRoute;
    private PreloadChannelHandler preloadHandler;

    public PreloadNativeView(Context context, boolean isBackgroundView) {
        super(context, isBackgroundView);
        preloadHandler = new PreloadChannelHandler(context);
        ChannelRegistry.getInstance().register(context, this, preloadHandler, "com.bravadex.tmreader/preload");
    }

    public PreloadNativeView(Context context) {
        this(context, false);
    }

    @Override
    public void attachViewAndActivity(FlutterView flutterView, Activity activity) {
        super.attachViewAndActivity(flutterView, activity);
        attached = true;
    }

    @Override
    public void detach() {
        // Exceptions from the superclass detach are swallowed, and the flag is cleared either way.
        try {
            super.detach();
        } catch (Exception e) {
            // no impl
        }
        attached = false;
    }

    @Override
    public void destroy() {
        super.destroy();
        // The handler is released only after the engine itself is destroyed.
        preloadHandler.onRelease();
        attached = false;
    }

    @Override
    public void setRootRoute(String rootRoute) {
        this.rootRoute = rootRoute;
        if (preloadHandler != null) {
            preloadHandler.loadRootPage(rootRoute);
        }
    }

    @Override
    public String getRootRoute() {
        return rootRoute;
    }

}
