/*
 * Stand-in for the Flutter engine (v1 embedding): engine start-up. There is no native engine to
 * load; the bundle path is where the Flutter assets of the app would be.
 */
package io.flutter.view;

import android.content.Context;

import java.io.File;

public class FlutterMain {

    private static boolean initialized;

    public static void startInitialization(Context applicationContext) {
        initialized = true;
    }

    public static void ensureInitializationComplete(Context applicationContext, String[] args) {
        if (!initialized) {
            throw new IllegalStateException("ensureInitializationComplete must be called after startInitialization");
        }
    }

    public static String findAppBundlePath(Context applicationContext) {
        return new File(applicationContext.getFilesDir(), "flutter_assets").getPath();
    }
}
