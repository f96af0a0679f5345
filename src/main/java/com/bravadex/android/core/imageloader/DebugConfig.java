package com.bravadex.android.core.imageloader;

/**
 * The image loader's debug switch; ImageLoaderConfig.setDebug sets it.
 */
public class DebugConfig {

    public static boolean DEBUG = false;
}
