package com.bravadex.android.utils.lib;

import android.util.Log;

/**
 * Loads native libraries. A library that cannot be loaded is reported and false returned, so the
 * app goes on without it; its native methods then fail when they are called.
 */
public final class LibraryUtils {

    private static final String TAG = "LibraryUtils";

    public static boolean loadLibrary(String libName) {
        try {
            System.loadLibrary(libName);
            return true;
        } catch (UnsatisfiedLinkError | SecurityException e) {
            Log.e(TAG, "loadLibrary " + libName + " failed: " + e);
            return false;
        }
    }
}
