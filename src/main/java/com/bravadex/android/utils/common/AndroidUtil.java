package com.bravadex.android.utils.common;

import com.bravadex.android.utils.lib.LibraryUtils;

/**
 * The name some callers use for LibraryUtils.
 */
public final class AndroidUtil {

    public static boolean loadLibrary(String libName) {
        return LibraryUtils.loadLibrary(libName);
    }
}
