/*
 * Stand-in for the Flutter engine (v1 embedding): the engine, which runs no Dart here. It is the
 * in-JVM messenger (see JvmMessenger) and keeps whether a view and
 * activity are attached.
 */
package io.flutter.view;

import android.app.Activity;
import android.content.Context;

import io.flutter.plugin.common.JvmMessenger;

public class FlutterNativeView extends JvmMessenger {

    private FlutterView flutterView;
    private Activity activity;

    public FlutterNativeView(Context context, boolean isBackgroundView) {
    }

    public FlutterNativeView(Context context) {
        this(context, false);
    }

    public void attachViewAndActivity(FlutterView flutterView, Activity activity) {
        this.flutterView = flutterView;
        this.activity = activity;
    }

    public boolean isAttached() {
        return flutterView != null;
    }

    public void detach() {
        flutterView = null;
        activity = null;
    }

    public void destroy() {
        detach();
    }

    public void runFromBundle(FlutterRunArguments args) {
        if (args.entrypoint == null) {
            throw new AssertionError("An entrypoint must be specified");
        }
    }
}
