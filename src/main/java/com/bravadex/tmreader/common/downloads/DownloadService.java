package com.bravadex.tmreader.common.downloads;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.bravadex.tmreader.common.downloads.api.DownloadManager;

/**
 * Started on boot and on wakeup: resumes DownloadManager's unfinished visible downloads, then
 * stops again.
 */
public class DownloadService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DownloadManager.getInstance().resumeVisibleDownloads();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
