/*
 * A FrameLayout that hosts one Flutter page on the shared preloaded engine from
 * FlutterEngineHolder. It stacks a white CacheView over a FlutterView, and both fill the parent.
 * create builds the page for an activity and a route, then setup does the work in order: Flutter
 * initialization, engine reset, view creation with the route set as both initial and root route,
 * the lifecycle listener, plugins, and finally the registrar and route channels. The host drives
 * the page through the listener from getLifecycleListener. Its callbacks forward start, resume,
 * destroy and back presses to the FlutterView, and they toggle the overlay and the enabled state.
 */
package com.bravadex.tmreader.flutter.container;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bravadex.tmreader.flutter.channel.ChannelRegistry;
import com.bravadex.tmreader.flutter.channel.common.ChannelRegistrar;
import com.bravadex.tmreader.flutter.page.PageChannelHandler;
import com.bravadex.tmreader.flutter.page.PageInfo;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.StringCodec;
import io.flutter.plugins.GeneratedPluginRegistrant;
import io.flutter.view.FlutterMain;
import io.flutter.view.FlutterNativeView;
import io.flutter.view.FlutterView;

/**
 * @description 包含native view
 */
public class FlutterPageView extends FrameLayout {

    private FlutterView mFlutterView;
    private Activity mActivity;
    private LifecycleListener mLifecycleListener;
    private PageInfo pageRoute;
    private CacheView cacheView;

    private FlutterNativeView mNativeView;

    private FlutterPageView(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public static FlutterPageView create(Activity activity, PageInfo pageRoute) {
        // A null route yields null instead of a view, so callers must check the result.
        if (pageRoute == null) {
            return null;
        }
        FlutterPageView view = new FlutterPageView(activity);
        view.setup(activity, pageRoute);
        return view;
    }

    public FlutterView getFlutterView() {
        return mFlutterView;
    }

    public CacheView getCacheView() {
        return cacheView;
    }


    public void setCacheForceInvisible(boolean isInvisible) {
        cacheView.setForceInvisible(isInvisible);
    }

    public LifecycleListener getLifecycleListener() {
        return mLifecycleListener;
    }

    private void setup(Activity activity, PageInfo pageRoute) {
        this.pageRoute = pageRoute;
        this.mActivity = activity;
        // The overlay must exist before initViews, because initViews adds it as a child.
        cacheView = new CacheView(activity);
        cacheView.setBackgroundColor(Color.WHITE);
        FlutterMain.startInitialization(mActivity.getApplicationContext());
        FlutterMain.ensureInitializationComplete(mActivity.getApplicationContext(), null);
        initViews();
        createLifecycleListener();
        // Plugins need mFlutterView, so this has to follow initViews.
        GeneratedPluginRegistrant.registerWith(mFlutterView.getPluginRegistry());

        // The native view here is the shared engine, the same object as mNativeView. The registrar
        // and route handler are built with the activity rather than the application context.
        ChannelRegistry.getInstance().register(mFlutterView.getContext(), mFlutterView.getFlutterNativeView(), new ChannelRegistrar(mActivity, mFlutterView.getFlutterNativeView()), "com.bravadex.tmreader/channelRegister");
        ChannelRegistry.getInstance().register(mFlutterView.getContext(), mFlutterView.getFlutterNativeView(), new PageChannelHandler(mActivity), "com.bravadex.tmreader/route");
    }

    private void initViews() {
        // Detaches the engine from any previous page's FlutterView before this page's view
        // attaches to it.
        FlutterEngineHolder.getInstance().reset();
        mNativeView = FlutterEngineHolder.getInstance().getNativeView();
        FlutterEngineHolder.RootRouteProvider routeProvider = FlutterEngineHolder.getInstance().getRouteProvider();
        mFlutterView = new FlutterView(mActivity, null, mNativeView) {

            // Sends lifecycle state strings to Dart over "flutter/lifecycle".
            private final BasicMessageChannel<String> lifecycleMessages = new BasicMessageChannel<String>(this, "flutter/lifecycle", StringCodec.INSTANCE);

            @Override
            public void onFirstFrame() {
                super.onFirstFrame();
                // Once the first frame is drawn, clears the view's background and forces full
                // opacity so the Flutter content shows.
                mFlutterView.setBackgroundColor(Color.TRANSPARENT);
                setAlpha(1f);
            }

            @Override
            public void onPostResume() {
                // Sends only the resumed state to Dart and does not call the superclass method.
                lifecycleMessages.send("AppLifecycleState.resumed");
            }

        };
        mFlutterView.setInitialRoute(pageRoute.toString());
        if (routeProvider != null) {
            // For PreloadNativeView this also asks Dart to load the page as its root right away.
            routeProvider.setRootRoute(pageRoute.toString());
        }
        addView(mFlutterView, createLayoutParams());
        // The overlay is added second, so it draws above the FlutterView.
        addView(cacheView, createLayoutParams());
        // Calling setVisibility directly bypasses CacheView's stored visibility, which also starts
        // as GONE.
        cacheView.setVisibility(GONE);

    }


    private void createLifecycleListener() {
        mLifecycleListener = new LifecycleListener() {
            @Override
            public void onCreate() {
            }

            @Override
            @OnLifecycleEvent(Lifecycle.Event.ON_START)
            public void onStart() {
                mFlutterView.onStart();
            }

            @Override
            @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
            public void onResume() {
                // Hides the overlay through setCacheVisibility, which still leaves it GONE while
                // it is forced invisible. Input is then re-enabled.
                mFlutterView.onPostResume();
                if (cacheView != null) {
                    cacheView.setCacheVisibility(GONE);
                }
                setEnabled(true);
            }

            @Override
            @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
            public void onPause() {
                // Disables the container while the page is paused.
                setEnabled(false);
            }

            @Override
            @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
            public void onStop() {
            }

            @Override
            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            public void onDestroy() {
                if (cacheView != null) {
                    cacheView.destroyDrawingCache();
                    cacheView.setVisibility(GONE);
                }

                if (mFlutterView != null) {
                    // Releases every channel registered under this view's context, then detaches
                    // the FlutterView from the shared engine.
                    ChannelRegistry.getInstance().releaseAll(mFlutterView.getContext());
                    mFlutterView.detach();
                }
            }

            @Override
            public boolean onBackPressed() {
                if (mFlutterView != null) {
                    // Hands the back press to Flutter's navigator and reports it as handled
                    // whenever a view exists, even if Dart has nothing to pop.
                    mFlutterView.popRoute();
                    return true;
                }
                return false;
            }
        };
    }

    private ViewGroup.LayoutParams createLayoutParams() {
        // Each call returns new params, so the two children do not share one instance.
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

}
