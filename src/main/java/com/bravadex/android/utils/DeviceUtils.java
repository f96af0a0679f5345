package com.bravadex.android.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Device and build facts asked for by the older screens.
 */
public final class DeviceUtils {

    public static float getDensity(Context context) {
        return DisplayUtils.getDensity(context);
    }

    public static boolean hasKitKat() {
        return SdkVersions.isKitKatOrLater();
    }

    /**
     * True when the installed application is marked debuggable.
     */
    public static boolean isDebuggable() {
        ApplicationInfo info = AppContextHolder.getAppContext().getApplicationInfo();
        return info != null && (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isDebugBuild() {
        return DebugConfig.DEBUG;
    }

    /**
     * Immersive full screen needs KitKat.
     */
    public static boolean isFullScreenSupported() {
        return SdkVersions.isKitKatOrLater();
    }

    /**
     * GLSurfaceView.setPreserveEGLContextOnPause needs Honeycomb.
     */
    public static boolean supportsPreserveEglContext() {
        return SdkVersions.isHoneycombOrLater();
    }
}
