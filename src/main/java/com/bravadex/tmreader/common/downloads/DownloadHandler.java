package com.bravadex.tmreader.common.downloads;

import android.content.Intent;

/**
 * What DownloadReceiver does outside itself: notifications and broadcasts.
 */
interface DownloadHandler {
    void cancelNotification(long id);

    void sendBroadcast(Intent intent);
}
