/*
 * Loads native libraries through a pluggable loader and falls back to the system loader. init
 * should run before loadLibrary so that a configured loader is used.
 */
package com.bravadex.android.security;

import android.content.Context;

/**
 * enhancement of native lib load method.
 */
public class NativeLoader {
    static NativeLibLoader sLoader;

    public static void init(LoaderConfig config, Context appContext) {
        // A null config keeps any loader set earlier, but the app context is still replaced.
        if (config != null) {
            sLoader = config.loader;
        }
        NativeContext.setAppContext(appContext);
    }

    public static void loadLibrary(String libName) {
        if (sLoader != null) {
            sLoader.load(libName);
        } else {
            System.loadLibrary(libName);
        }
    }
}
