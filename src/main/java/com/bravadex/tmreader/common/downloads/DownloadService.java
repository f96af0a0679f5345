package com.bravadex.tmreader.common.downloads;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started on boot and on wakeup. Android's download provider runs the downloads themselves, so
 * there is nothing left to resume here and the service stops again.
 */
public class DownloadService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
