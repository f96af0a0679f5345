package com.bravadex.tmreader.ui.image.browser;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

/**
 * Utils for media scanner, providing methods for scanning files.
 */
public final class MediaScanUtils {

    /**
     * Callback interface, called when scan completed.
     */
    public static interface ScanCallback {
        /**
         * Called when scan completed.
         *
         * @param path the path of scanned file.
         * @param uri the uri of scanned file.
         */
        public void onScanCompleted(String path, Uri uri);
    }

    /**
     * Scan files in the directory.
     *
     * @param context the context.
     * @param path the path of directory.
     * @param mimeTypes optional, knows file types, else null.
     * @param callback optional, the callback for scaning file sequentially.
     */
    public static void scanFiles(Context context, String path,
                                 String[] mimeTypes, ScanCallback callback) {
        if (TextUtils.isEmpty(path) || context == null) {
            return;
        }

        try {
            // For a directory, every direct entry is scanned, subdirectories included but without
            // recursing into them. For a non-directory, or when listing fails, the path itself is
            // scanned.
            File file = new File(path);
            String[] paths = null;
            File[] files = file.listFiles();
            if (files != null) {
                paths = new String[files.length];
                for (int i=0; i<files.length; i++) {
                    paths[i] = files[i].getAbsolutePath();
                }

            } else {
                paths = new String[] { path };
            }

            scanPaths(context, paths, mimeTypes, callback);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    /**
     * Scan paths
     *
     * @param context the context.
     * @param paths the paths going to scan.
     * @param mimeTypes optional, knows file types, else null.
     * @param callback optional, the callback for scaning file sequentially.
     */
    public static void scanPaths(Context context, String[] paths,
                                 String[] mimeTypes, ScanCallback callback) {
        ScanClient client = new ScanClient(paths, mimeTypes, callback);
        MediaScannerConnection connection = new MediaScannerConnection(
                context, client);
        // Must be assigned before connect(), because onMediaScannerConnected() calls scanNext(),
        // which uses the connection.
        client.connection = connection;
        client.connection.connect();
    }

    /**
     * 媒体库扫描客户端实现
     */
    static class ScanClient implements MediaScannerConnection.MediaScannerConnectionClient {
        final String[] paths;
        final String[] mimeTypes;
        final ScanCallback callback;

        MediaScannerConnection connection;
        /**
         * Next path to scan, starting at 0.
         */
        int index;

        /**
         * Constructor with 3 parameters.
         */
        ScanClient(String[] paths, String[] mimeTypes, ScanCallback callback) {
            this.paths = paths;
            this.mimeTypes = mimeTypes;
            this.callback = callback;
        }

        /**
         * Called when MediaScannerConnection connected.
         */
        public void onMediaScannerConnected() {
            scanNext();
        }

        /**
         * Called when MediaScannerConnection completed.
         *
         * @param path the path of scanned file.
         * @param uri the Uri of scanned file.
         */
        public void onScanCompleted(String path, Uri uri) {
            if (callback != null) {
                callback.onScanCompleted(path, uri);
            }
            scanNext();
        }

        /**
         * Scans next file in the list, or disconnect if completed.
         */
        void scanNext() {
            // An empty paths array disconnects right after connecting, without scanning anything.
            if (index >= paths.length) {
                connection.disconnect();
                return;
            }

            String mimeType = mimeTypes != null ? mimeTypes[index] : null;
            connection.scanFile(paths[index], mimeType);
            index++;
        }
    }
}
