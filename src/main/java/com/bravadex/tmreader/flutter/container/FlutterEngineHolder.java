/*
 * Lazily creates one process-wide Flutter engine, a PreloadNativeView, which starts running the
 * bundle's main entrypoint on the "preload" route before any page exists. getInstance builds the
 * holder once under the class lock, and the constructor runs initEngine. initEngine initializes
 * Flutter, registers the registrar and route channels, sends the initial route over the navigation
 * channel and then runs the bundle. reset detaches the engine from the previous page's view and
 * repeats the channel registration and initial-route message so the next page can reuse it. The
 * same object is handed out both as the native view and as the RootRouteProvider.
 */
package com.bravadex.tmreader.flutter.container;

import android.content.Context;

import com.bravadex.tmreader.app.MelneTroApplication;
import com.bravadex.tmreader.flutter.channel.ChannelRegistry;
import com.bravadex.tmreader.flutter.channel.common.ChannelRegistrar;
import com.bravadex.tmreader.flutter.page.PageChannelHandler;
import com.bravadex.tmreader.flutter.page.PageInfo;

import io.flutter.plugin.common.JSONMethodCodec;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.view.FlutterMain;
import io.flutter.view.FlutterNativeView;
import io.flutter.view.FlutterRunArguments;

public class FlutterEngineHolder {

    private static FlutterEngineHolder instance;
    private PreloadNativeView nativeView;

    public static synchronized FlutterEngineHolder getInstance() {
        if (instance == null) {
            instance = new FlutterEngineHolder();
        }
        return instance;
    }

    public FlutterNativeView getNativeView() {
        return nativeView;
    }

    public RootRouteProvider getRouteProvider() {
        return nativeView;
    }

    private FlutterEngineHolder() {
        initEngine();
    }

    private FlutterNativeView initEngine() {
        // Only the constructor calls this, so the engine is built at most once per holder.
        if (nativeView == null) {
            FlutterMain.startInitialization(MelneTroApplication.getAppContext());
            // Initialization must complete before a FlutterNativeView can be created on the
            // application context.
            FlutterMain.ensureInitializationComplete(MelneTroApplication.getAppContext(), null);
            nativeView = new PreloadNativeView(MelneTroApplication.getAppContext());
            registerChannels(MelneTroApplication.getAppContext());
            MethodChannel mMethodChannel = new MethodChannel(nativeView, "flutter/navigation", JSONMethodCodec.INSTANCE);

            // The initial route is sent before runFromBundle starts the Dart "main" entrypoint.
            mMethodChannel.invokeMethod("setInitialRoute", new PageInfo("preload", null).toString());
            FlutterRunArguments arguments = new FlutterRunArguments();
            arguments.bundlePath = FlutterMain.findAppBundlePath(MelneTroApplication.getAppContext());
            arguments.entrypoint = "main";
            nativeView.runFromBundle(arguments);
        }
        return nativeView;
    }

    private void registerChannels(Context context) {
        ChannelRegistry.getInstance().register(context, nativeView, new ChannelRegistrar(context, nativeView), "com.bravadex.tmreader/channelRegister");
        ChannelRegistry.getInstance().register(context, nativeView, new PageChannelHandler(context), "com.bravadex.tmreader/route");
    }

    public void reset() {
        // Returns early when there is no engine or no view is attached. A never-attached engine
        // therefore keeps the registration done in initEngine.
        if (nativeView == null || !nativeView.isAttached()) {
            return;
        }
        try {
            // Exceptions from detach are swallowed so that re-registration and the route message
            // below still run.
            nativeView.detach();
        } catch (Exception e) {
            // no impl
        }
        // Channels are registered again after detaching and bound to the application context, not
        // the page's activity.
        registerChannels(MelneTroApplication.getAppContext());
        MethodChannel mMethodChannel = new MethodChannel(nativeView, "flutter/navigation", JSONMethodCodec.INSTANCE);
        mMethodChannel.invokeMethod("setInitialRoute", new PageInfo("preload", null).toString());
    }

    /**
     * Implemented by PreloadNativeView. Pages set the root route through it, and the preload
     * handler reads it back.
     */
    public interface RootRouteProvider {

        void setRootRoute(String rootRoute);

        String getRootRoute();
    }
}
