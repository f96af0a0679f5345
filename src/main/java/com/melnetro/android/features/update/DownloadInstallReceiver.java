/*
 * Reacts to a broadcast whose data URI names a download. When that download's state exists and is
 * completed, it passes the file path to UpdateUtils.handleDownloadedApk and then starts
 * installation unless the APK is a pre-update. Unknown URIs are ignored.
 */
package com.melnetro.android.features.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.bravadex.android.utils.InstallUtils;
import com.melnetro.android.AppConfig;
import com.melnetro.android.core.downloads.api.DownloadManager;
import com.melnetro.android.core.downloads.api.DownloadState;

public class DownloadInstallReceiver extends BroadcastReceiver{

	private static final boolean DEBUG = AppConfig.DEBUG;

	@Override
	public void onReceive(Context context, Intent intent) {

		Uri uri = intent.getData();
		DownloadState state = DownloadManager.getInstance().getDownloadState(uri);
		if (state != null) {
			if (DEBUG) {
				state.dump();
			}

			if (state.isCompleted()) {
				// isPreupdate为true表示是个预更新的apk
				final boolean isPreupdate = UpdateUtils.isPreupdate();

				UpdateUtils.handleDownloadedApk(state.getPath());

				if (!isPreupdate) {
					InstallUtils.installApk(context, state.getData());
				}
			}
		}
	}
}
