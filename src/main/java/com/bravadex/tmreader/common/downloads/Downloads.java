package com.bravadex.tmreader.common.downloads;

import android.net.Uri;

/**
 * The downloads that DownloadReceiver acts on: DownloadManager's downloads, whose rows
 * DownloadProvider answers.
 */
public final class Downloads {

    public static final class Contract {
        /** DownloadManager names each download by this Uri and its id. */
        public static final Uri CONTENT_URI = Uri.parse("content://com.bravadex.tmreader.downloads/download");

        /** 2xx success, 4xx and 5xx errors are final states. */
        public static boolean isStatusCompleted(int status) {
            return (status >= 200 && status < 300) || (status >= 400 && status < 600);
        }
    }
}
