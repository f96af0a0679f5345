/*
 * Handles download broadcasts. Boot-completed and wakeup broadcasts both just start
 * DownloadService. Open, list and hide broadcasts carry a download row's content URI: the receiver
 * queries that row, then opens the file or hands the click to the requesting app, and hides a
 * completed download's notification. A DownloadHandler, created lazily from the first context
 * received, cancels notifications and sends the outgoing broadcasts. The cursor is closed in a
 * finally block on every path after the query.
 */
package com.bravadex.tmreader.common.downloads;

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
 * Receives boot and download action broadcasts
 */
public class DownloadReceiver extends BroadcastReceiver {
    /**
     * Built on the first broadcast and then reused by this receiver instance for later ones.
     */
    DownloadHandler downloadHandler = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (downloadHandler == null) {
            downloadHandler = new DownloadHandlerImpl(context);
        }
        // The intent must carry an action, because equals is called on it directly.
        String action = intent.getAction();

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
        Uri uri = intent.getData();
        String action = intent.getAction();
        if (DownloadConfig.VERBOSE) {
            if (action.equals("com.bravadex.tmreader.intent.action.DOWNLOAD_OPEN")) {
                Log.v("DownloadManager", "Receiver open for " + uri);
            } else if (action.equals("com.bravadex.tmreader.intent.action.DOWNLOAD_LIST")) {
                Log.v("DownloadManager", "Receiver list for " + uri);
            } else {
                Log.v("DownloadManager", "Receiver hide for " + uri);
            }
        }
        // The intent's data is the URI of a single download row; a null cursor or an empty result
        // means nothing is done.
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        if (cursor == null) {
            return;
        }
        try {
            if (!cursor.moveToFirst()) {
                return;
            }

            if (action.equals("com.bravadex.tmreader.intent.action.DOWNLOAD_OPEN")) {
                openDownloadedFile(context, intent, cursor);
                hideCompletedNotification(context, uri, cursor);
            } else if (action.equals("com.bravadex.tmreader.intent.action.DOWNLOAD_LIST")) {
                // The app is told about the click with multiple=true, and the notification is
                // hidden only when the download has finished.
                sendNotificationClick(intent, cursor);
                // Also hide the notification of a completed download.
                int status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
                if (Downloads.Contract.isStatusCompleted(status)) {
                    hideCompletedNotification(context, uri, cursor);
                }
            } else {
                hideCompletedNotification(context, uri, cursor);
            }
        } finally {
            cursor.close();
        }
    }


    private void hideCompletedNotification(Context context, Uri uri, Cursor cursor) {
        // The notification id is the last path segment of the URI, so .../42 cancels notification
        // 42. This happens whatever the status; the stored visibility changes from 1 to 0 only for
        // a completed download.
        downloadHandler.cancelNotification(ContentUris.parseId(uri));
        int status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
        int visibility = cursor.getInt(cursor.getColumnIndexOrThrow("visibility"));
        if (Downloads.Contract.isStatusCompleted(status) && visibility == 1) {
            // Make completed downloads invisible.
            ContentValues values = new ContentValues();
            values.put("visibility", 0);
            context.getContentResolver().update(uri, values, null, null);
        }
    }

    private void openDownloadedFile(Context context, Intent intent, Cursor cursor) {
        String notificationPackage = cursor.getString(cursor.getColumnIndexOrThrow("notificationpackage"));
        // A requesting app that is not using the public API and that names a class gets the click;
        // every other case opens the file directly.
        if (!TextUtils.isEmpty(notificationPackage)) {
            String notificationClass = cursor.getString(cursor.getColumnIndexOrThrow("notificationclass"));
            boolean isPublicApi = (cursor.getInt(cursor.getColumnIndex("is_public_api")) != 0);
            if (!isPublicApi && !TextUtils.isEmpty(notificationClass)) {
                sendClickBroadcast(intent, cursor, notificationPackage, notificationClass, isPublicApi, /* multiple= */
                        false);
                return;
            }
        }

        // Otherwise open the downloaded file directly.
        String path = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
        String mimetype = cursor.getString(cursor.getColumnIndexOrThrow("mimetype"));
        // A plain path such as /sdcard/book.epub parses with no scheme and is turned into a file
        // URI; a value that already has a scheme is used as it is.
        Uri path2Uri = Uri.parse(path);

        if (path2Uri.getScheme() == null) {
            path2Uri = Uri.fromFile(new File(path));
        }

        Intent activityIntent = new Intent(Intent.ACTION_VIEW);
        activityIntent.setDataAndType(path2Uri, mimetype);
        // NEW_TASK is required because the activity is started from a receiver's context and not
        // from an activity.
        activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(activityIntent);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(context, R.string.download_no_application_title, Toast.LENGTH_LONG).show();
            Log.d("DownloadManager", "no activity for " + mimetype, ex);
        }
    }

    /**
     * Send a click event to the application responsible for the downloaded file.<br/>
     * If the download was requested by an application not handling public downloads, the class name must also be defined.
     */
    private void sendNotificationClick(Intent intent, Cursor cursor) {
        String notificationPackage = cursor.getString(cursor.getColumnIndexOrThrow("notificationpackage"));
        // Only null stops here; an empty package still goes on to sendClickBroadcast.
        if (notificationPackage == null) {
            return;
        }

        String notificationClass = cursor.getString(cursor.getColumnIndexOrThrow("notificationclass"));
        boolean isPublicApi = (cursor.getInt(cursor.getColumnIndex("is_public_api")) != 0);
        sendClickBroadcast(intent, cursor, notificationPackage, notificationClass, isPublicApi, /* multiple= */ true);
    }

    private void sendClickBroadcast(Intent intent, Cursor cursor, String notificationPackage,
                                    String notificationClass, boolean isPublicApi, boolean multiple) {
        Intent appIntent = null;
        // Public-API requesters get a package-targeted intent with no data. Otherwise a class is
        // required, and the data is the whole table URI when multiple is true and the incoming
        // "multiple" extra is true or absent. For openDownloadedFile, multiple is false, so the
        // data is always the single row, for example CONTENT_URI/42.
        if (isPublicApi) {
            appIntent = new Intent("com.bravadex.tmreader.intent.action.DOWNLOAD_NOTIFICATION_CLICKED");
            appIntent.setPackage(notificationPackage);
        } else {
            if (notificationClass == null) {
                return;
            }
            appIntent = new Intent("com.bravadex.tmreader.intent.action.DOWNLOAD_NOTIFICATION_CLICKED");
            appIntent.setClassName(notificationPackage, notificationClass);
            if (multiple && intent.getBooleanExtra("multiple", true)) {
                appIntent.setData(Downloads.Contract.CONTENT_URI);
            } else {
                long downloadId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                appIntent.setData(ContentUris.withAppendedId(Downloads.Contract.CONTENT_URI, downloadId));
            }
        }
        // Sent through the handler rather than the receiver's context.
        downloadHandler.sendBroadcast(appIntent);
    }

    /**
     * Starts the download service.
     */
    private void startDownloadService(Context context) {
        Intent intent = new Intent(context, DownloadService.class);
        context.startService(intent);
    }
}
