package com.bravadex.tmreader.common.downloads;

import android.net.Uri;

/**
 * The downloads that DownloadReceiver acts on are the rows of Android's download provider.
 */
public final class Downloads {

    public static final class Contract {
        /** The download provider's rows of this app. */
        public static final Uri CONTENT_URI = Uri.parse("content://downloads/my_downloads");

        /** 2xx success, 4xx and 5xx errors are final states. */
        public static boolean isStatusCompleted(int status) {
            return (status >= 200 && status < 300) || (status >= 400 && status < 600);
        }
    }
}
