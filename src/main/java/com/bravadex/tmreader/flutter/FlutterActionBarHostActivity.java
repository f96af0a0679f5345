/*
 * start() writes a PageInfo into the intent as JSON text, and onCreate parses it back and builds
 * the Flutter page view. onCreate then registers a route channel handler on that view's native
 * view and forwards each activity lifecycle callback to the view's LifecycleListener. The
 * handler's stack listener keeps rootPage current, and onBackPressed reads it before offering back
 * to Flutter.
 */
package com.bravadex.tmreader.flutter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bravadex.tmreader.app.ActivityUtils;
import com.bravadex.tmreader.common.framework.page.ActionBarActivity;
import com.bravadex.tmreader.flutter.channel.ChannelRegistry;
import com.bravadex.tmreader.flutter.container.FlutterPageView;
import com.bravadex.tmreader.flutter.container.LifecycleListener;
import com.bravadex.tmreader.flutter.page.PageChannelHandler;
import com.bravadex.tmreader.flutter.page.PageInfo;
import com.bravadex.tmreader.flutter.page.PageStack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An action-bar screen that hosts one Flutter page ({@link FlutterPageView}) and passes its
 * lifecycle on. Back pops the Flutter route while Dart has pushed pages over the first one, and
 * leaves the screen on the first page.
 */
public class FlutterActionBarHostActivity extends ActionBarActivity {

    /**
     * Holds the PageInfo as JSON text; start() writes it and readPageInfo reads it.
     */
    private static final String EXTRA_PAGE_INFO = "extra_flutter_page_info";

    private LifecycleListener lifecycleListener;
    /**
     * Starts true, so back leaves the screen until the route channel reports a page pushed above
     * the first one.
     */
    private boolean rootPage = true;

    public static void start(Context context, PageInfo pageInfo) {
        Intent intent = new Intent(context, FlutterActionBarHostActivity.class);
        intent.putExtra(EXTRA_PAGE_INFO, pageInfo.toString());
        ActivityUtils.startActivityFromContext(context, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PageInfo pageInfo = readPageInfo(getIntent());
        FlutterPageView pageView = FlutterPageView.create(this, pageInfo);
        // The page stack of this screen's Flutter navigator tells back whether a route is left to
        // pop.
        PageChannelHandler pageHandler = new PageChannelHandler(this);
        pageHandler.setStackListener(new PageStack.Listener() {
            @Override
            public void onRootChanged(boolean isRoot) {
                rootPage = isRoot;
            }
        });
        // Binds the handler to the route channel of this page's own native view, so only this
        // screen's route stack updates rootPage.
        ChannelRegistry.getInstance().register(this, pageView.getFlutterView().getFlutterNativeView(),
                pageHandler, "com.bravadex.tmreader/route");
        // Every lifecycle callback below uses this listener, so it must be assigned here in
        // onCreate before onStart runs.
        lifecycleListener = pageView.getLifecycleListener();
        setContentView(pageView);
        lifecycleListener.onCreate();
    }

    private static PageInfo readPageInfo(Intent intent) {
        try {
            // A malformed extra gives null here, and that null is passed to FlutterPageView.create
            // as it is.
            return PageInfo.fromJson(new JSONObject(intent.getStringExtra(EXTRA_PAGE_INFO)));
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        lifecycleListener.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycleListener.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        lifecycleListener.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        lifecycleListener.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        lifecycleListener.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Flutter is offered back only when a route sits above the first page. If Flutter does not
        // handle it, or on the first page, the default back runs and the screen is left.
        if (!rootPage && lifecycleListener.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
