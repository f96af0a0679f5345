package com.bravadex.android.multidex;

/**
 * Multi dex configurations
 */
public final class MultiDexConfig {

    static final String TAG = "MultiDexInstall";

    /**
     * On by default. It controls the debug logging in DexInstallActivity.
     */
    static boolean DEBUG = true;

    /**
     * Null until setDexInstallingActivityClass is called.
     */
    private static Class<? extends DexInstallActivity> DEX_INSTALLING_ACTIVITY;
    /**
     * Multidex is on unless setMultiDexEnabled(false) is called.
     */
    private static boolean MULTI_DEX_ENABLED = true;

    /**
     * Set whether to open debug log output
     *
     * @param debugMode Debug mode
     */
    public static void setDebug(boolean debugMode) {
        DEBUG = debugMode;
    }

    /**
     * Set the dexInstallingActivity class
     *
     * @param activityClass dexInstallingActivity
     */
    public static void setDexInstallingActivityClass(Class<? extends DexInstallActivity> activityClass) {
        DEX_INSTALLING_ACTIVITY = activityClass;
    }

    public static Class<? extends DexInstallActivity> getDexInstallingActivity() {
        return DEX_INSTALLING_ACTIVITY;
    }

    /**
     * Switch for enabling or disabling multi dex.
     *
     * @param enabled Whether enabling multi dex
     */
    public static void setMultiDexEnabled(boolean enabled) {
        MULTI_DEX_ENABLED = enabled;
    }

    public static boolean isMultiDexEnabled() {
        return MULTI_DEX_ENABLED;
    }
}
