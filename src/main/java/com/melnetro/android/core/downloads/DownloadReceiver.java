/*
 * Routes download broadcasts. Boot-completed and wakeup start DownloadService. Open, list and hide
 * look up the download row at the intent's data URI. Open launches a viewer for the file or
 * forwards to the notification's class, and list forwards a click broadcast to the owning app.
 * Each of the three may pass the row to updateVisibility, which tells the controller the download
 * changed and can clear a completed download's visibility flag. The controller is created lazily
 * and sends the forwarded intents.
 */
package com.melnetro.android.core.downloads;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.melnetro.android.lib.R;

import java.io.File;

/**
 * Receives boot broadcasts and download manager broadcasts (wakeup, open, list, hide).
 */
public class DownloadReceiver extends BroadcastReceiver {
	/**
	 * Created on the first broadcast with that context and reused by later calls on this instance.
	 */
	DownloadController downloadController = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (downloadController == null) {
			downloadController = new DownloadControllerImpl(context);
		}

		final String action = intent.getAction();
		if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
			startDownloadService(context);
		} else if (action.equals("com.bravadex.tmreader.intent.action.DOWNLOAD_WAKEUP")) {
			startDownloadService(context);
		} else if (action.equals("com.bravadex.tmreader.intent.action.DOWNLOAD_OPEN")
				|| action.equals("com.bravadex.tmreader.intent.action.DOWNLOAD_LIST")
				|| action.equals("com.bravadex.tmreader.intent.action.DOWNLOAD_HIDE")) {
			handleAction(context, intent);
		}
	}

	private void handleAction(Context context, Intent intent) {
		final Uri contentUri = intent.getData();
		final String action = intent.getAction();
		if (Constants.LOGVV) {
			if (action.equals("com.bravadex.tmreader.intent.action.DOWNLOAD_OPEN")) {
				Log.v("DownloadManager", "Receiver open for " + contentUri);
			} else if (action.equals("com.bravadex.tmreader.intent.action.DOWNLOAD_LIST")) {
				Log.v("DownloadManager", "Receiver list for " + contentUri);
			} else {
				Log.v("DownloadManager", "Receiver hide for " + contentUri);
			}
		}
		// A null cursor or an empty result does nothing; the finally block always closes the
		// cursor.
		Cursor cursor = context.getContentResolver().query(contentUri, null, null, null, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					if (action.equals("com.bravadex.tmreader.intent.action.DOWNLOAD_OPEN")) {
						openDownloadedFile(context, intent, cursor);
						updateVisibility(context, contentUri, cursor);
					} else if (action.equals("com.bravadex.tmreader.intent.action.DOWNLOAD_LIST")) {
						notifyClicked(intent, cursor);
						// After a list click, visibility is updated only for completed statuses.
						final int status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
						if (Downloads.DownloadsContract.isStatusCompleted(status)) {
							updateVisibility(context, contentUri, cursor);
						}
					} else {
						updateVisibility(context, contentUri, cursor);
					}
				}
			} finally {
				cursor.close();
			}
		}
	}


	private void updateVisibility(Context context, Uri contentUri, Cursor cursor) {
		// The controller gets the id parsed from the URI's last path segment, whatever the row's
		// status.
		downloadController.onDownloadChanged(ContentUris.parseId(contentUri));

		final int status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
		final int visibility = cursor.getInt(cursor.getColumnIndexOrThrow("visibility"));
		// Only a completed row whose visibility is 1 is rewritten to 0; other rows stay unchanged.
		if (Downloads.DownloadsContract.isStatusCompleted(status) && visibility == 1) {
			ContentValues values = new ContentValues();
			values.put("visibility", 0);
			context.getContentResolver().update(contentUri, values, null, null);
		}
	}

	private void openDownloadedFile(Context context, Intent intent, Cursor cursor) {
		final String notificationPackage = cursor.getString(cursor
				.getColumnIndexOrThrow("notificationpackage"));
		// A non-public-API download with a notification package and class gets a non-click
		// broadcast to that class instead of opening the file. Every other case falls through to
		// opening the file directly.
		if (!TextUtils.isEmpty(notificationPackage)) {
			final String notificationClass = cursor.getString(cursor
					.getColumnIndexOrThrow("notificationclass"));
			final boolean isPublicApi = cursor.getInt(cursor
					.getColumnIndex("is_public_api")) != 0;
			if (!isPublicApi && !TextUtils.isEmpty(notificationClass)) {
				sendClickBroadcast(intent, cursor, notificationPackage, notificationClass, isPublicApi, false);
				return;
			}
		}

		String path = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
		String mimetype = cursor.getString(cursor.getColumnIndexOrThrow("mimetype"));

		Uri path2uri = Uri.parse(path);
		// A stored value with no scheme is treated as a plain path, so "/sdcard/a.txt" becomes a
		// file URI. Values that have a scheme are used as they are.
		if (path2uri.getScheme() == null) {
			path2uri = Uri.fromFile(new File(path));
		}

		Intent launchIntent = new Intent(Intent.ACTION_VIEW);
		launchIntent.setDataAndType(path2uri, mimetype);
		launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(launchIntent);
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(context, R.string.download_no_application_title, Toast.LENGTH_LONG).show();
			Log.d("DownloadManager", "no activity for " + mimetype, ex);
		}
	}


	private void notifyClicked(Intent intent, Cursor cursor) {
		final String notificationPackage = cursor.getString(cursor
				.getColumnIndexOrThrow("notificationpackage"));
		// Only a null package stops here; an empty one still goes on, unlike the empty check in
		// openDownloadedFile.
		if (notificationPackage == null) {
			return;
		}
		final String notificationClass = cursor.getString(cursor
				.getColumnIndexOrThrow("notificationclass"));
		final boolean isPublicApi = cursor.getInt(cursor
				.getColumnIndex("is_public_api")) != 0;
		sendClickBroadcast(intent, cursor, notificationPackage, notificationClass, isPublicApi, true);
	}


	private void sendClickBroadcast(Intent intent, Cursor cursor, String notificationPackage,
	                                String notificationClass, boolean isPublicApi, boolean isClick) {
		final Intent appIntent;
		// Public-API downloads are broadcast to the package alone. Other downloads need an
		// explicit class, and a null class drops the broadcast.
		if (isPublicApi) {
			appIntent = new Intent("com.bravadex.tmreader.intent.action.DOWNLOAD_NOTIFICATION_CLICKED");
			appIntent.setPackage(notificationPackage);
		} else {
			if (notificationClass == null) {
				return;
			}
			appIntent = new Intent("com.bravadex.tmreader.intent.action.DOWNLOAD_NOTIFICATION_CLICKED");
			appIntent.setClassName(notificationPackage, notificationClass);
			// A click whose "multiple" extra is true or absent sends the whole downloads URI;
			// otherwise this row's _id is appended. Open passes isClick false, so it always sends
			// the row URI.
			if (isClick && intent.getBooleanExtra("multiple", true)) {
				appIntent.setData(Downloads.DownloadsContract.CONTENT_URI);
			} else {
				final long downloadId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
				appIntent.setData(ContentUris.withAppendedId(Downloads.DownloadsContract.CONTENT_URI, downloadId));
			}
		}

		downloadController.sendBroadcast(appIntent);
	}

	private void startDownloadService(Context context) {
		// Boot and wakeup start the same service, with an intent that carries no extras.
		Intent startService = new Intent(context, DownloadService.class);
		context.startService(startService);
	}

}
