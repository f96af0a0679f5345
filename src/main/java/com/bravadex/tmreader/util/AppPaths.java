package com.bravadex.tmreader.util;

import android.content.Context;
import android.os.Environment;

import com.bravadex.tmreader.app.BaseApplication;

import java.io.File;

/**
 * Where the app keeps its files. The app directory is on the external storage while it is
 * writable (books, fonts, crash logs, downloads survive a data clear there) and in the app's
 * private files otherwise. Each getter creates its directory when missing.
 */
public class AppPaths {

    private static final String APP_DIR_NAME = "melnetro";

    public static boolean isExternalStorageWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * The app directory; all the names below that take a context are this one directory.
     */
    public static String getRootDir(Context context) {
        File dir;
        if (isExternalStorageWritable()) {
            dir = new File(Environment.getExternalStorageDirectory(), APP_DIR_NAME);
        } else {
            dir = new File(context.getFilesDir(), APP_DIR_NAME);
        }
        return ensureDir(dir).getAbsolutePath();
    }

    public static String getRootPath(Context context) {
        return getRootDir(context);
    }

    public static String getBaseDir(Context context) {
        return getRootDir(context);
    }

    public static String getAppDir(Context context) {
        return getRootDir(context);
    }

    public static String getAppDirPath(Context context) {
        return getRootDir(context);
    }

    public static String getStorageDirPath(Context context) {
        return getRootDir(context);
    }

    public static File getSdcardDir(Context context) {
        return new File(getRootDir(context));
    }

    /**
     * Copies of the app's private data (developer tools) go here.
     */
    public static File getDataBackupDir(Context context) {
        return ensureDir(new File(getRootDir(context), "backup"));
    }

    public static String getDataDirPath(Context context) {
        return ensureDir(new File(getRootDir(context), ".data")).getAbsolutePath();
    }

    public static String getBookRootDir() {
        return ensureDir(new File(getRootDir(appContext()), ".user/.book")).getAbsolutePath();
    }

    public static String getBookCacheDir() {
        return getBookRootDir();
    }

    public static String getCrashDir() {
        return ensureDir(new File(getRootDir(appContext()), "crash")).getAbsolutePath();
    }

    public static File getDownloadDir() {
        return ensureDir(new File(getRootDir(appContext()), "download"));
    }

    public static String getCachePath() {
        return appContext().getCacheDir().getAbsolutePath();
    }

    /**
     * Saved pictures go to the public pictures folder, where the gallery shows them.
     */
    public static File getPictureDirectory() {
        return ensureDir(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), APP_DIR_NAME));
    }

    private static Context appContext() {
        return BaseApplication.getAppContext();
    }

    private static File ensureDir(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
