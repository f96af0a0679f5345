package com.bravadex.tmreader.common.downloads;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

/**
 * Cancels a download's notification (its id is the download id) and sends broadcasts.
 */
class DownloadHandlerImpl implements DownloadHandler {
    private final Context context;

    DownloadHandlerImpl(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void cancelNotification(long id) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel((int) id);
        }
    }

    @Override
    public void sendBroadcast(Intent intent) {
        context.sendBroadcast(intent);
    }
}
