package com.bravadex.android.core.imageloader.util;

import android.content.Context;

import java.io.File;

/**
 * The name some callers use for CacheDirs.
 */
public final class CacheDirUtils {

    public static File getCacheDirectory(Context context) {
        return CacheDirs.getCacheDirectory(context);
    }
}
