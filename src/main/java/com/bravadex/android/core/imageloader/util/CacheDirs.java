package com.bravadex.android.core.imageloader.util;

import android.content.Context;

import com.bravadex.android.core.imageloader.api.ImageLoaderConfig;

import java.io.File;

/**
 * Where the image loader keeps its files: the external cache directory when there is one, the
 * internal one otherwise (and as the backup).
 */
public final class CacheDirs {

    private static final String IMAGE_DIR = "image_cache";
    /** Files not used for this long are stale. */
    private static final long STALE_MILLIS = 7L * 24 * 60 * 60 * 1000;

    public static File getCacheDirectory(Context context) {
        File dir = context.getExternalCacheDir();
        return dir != null ? dir : context.getCacheDir();
    }

    public static String getDefaultDiskCacheDir() {
        return new File(getCacheDirectory(ImageLoaderConfig.getAppContext()), IMAGE_DIR).getAbsolutePath();
    }

    /**
     * The internal cache folder, or null when it is the default one already.
     */
    public static File getBackupCacheDir() {
        Context context = ImageLoaderConfig.getAppContext();
        if (context.getCacheDir().equals(getCacheDirectory(context))) {
            return null;
        }
        return new File(context.getCacheDir(), IMAGE_DIR);
    }

    /**
     * Deletes the stale files of the default folder.
     */
    public static void cleanupCacheDir() {
        File[] files = new File(getDefaultDiskCacheDir()).listFiles();
        if (files == null) {
            return;
        }
        long now = System.currentTimeMillis();
        for (File file : files) {
            if (now - file.lastModified() > STALE_MILLIS) {
                file.delete();
            }
        }
    }
}
