/*
 * Handles the broadcast sent when an update download finishes: it records the file's MD5, clears
 * the pending-download record, and opens the installer only for a manually started download.
 */
package com.bravadex.tmreader.business.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.bravadex.android.utils.AppUtils;
import com.bravadex.tmreader.common.downloads.api.DownloadManager;
import com.bravadex.tmreader.common.downloads.api.DownloadState;
import com.melnetro.android.AppConfig;

public class DownloadInstallReceiver extends BroadcastReceiver {

    private static final boolean DEBUG = AppConfig.DEBUG;

    @Override
    public void onReceive(Context context, Intent intent) {
        Uri uri = intent.getData();
        DownloadState state = DownloadManager.getInstance().getDownloadState(uri);

        if (state != null) {
            if (DEBUG) {
                state.logState();
            }
        }

        if (state != null && state.isCompleted()) {
            // Read before clearDownloadState, which removes the mode key; read afterwards it would
            // always be false and silent downloads would be installed at once.
            boolean silent = ApkDownloader.isSilentMode();

            // 清除状态
            ApkDownloader.clearDownloadState(state.getPath());

            if (!silent) {
                AppUtils.installApk(context, state.getData());
            }
        }
    }
}
