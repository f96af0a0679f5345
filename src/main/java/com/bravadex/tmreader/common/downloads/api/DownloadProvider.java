package com.bravadex.tmreader.common.downloads.api;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

/**
 * Answers a query on a download's Uri (DownloadReceiver's) from DownloadManager's state, in the
 * columns of Android's download provider, and takes the update that hides its notification.
 */
public class DownloadProvider extends ContentProvider {
    private static final String[] COLUMNS = {"status", "visibility", "_data", "mimetype",
            "notificationpackage", "notificationclass"};

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        DownloadState state = DownloadManager.getInstance().getDownloadState(uri);
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        if (state != null) {
            // Android's status codes: 200 success, 491 failed, 192 running; visibility 1 shows the
            // notification, 0 hides it. No other app is told of a click.
            int status = state.isCompleted() ? 200 : state.getState() == DownloadState.State.DOWNLOAD_FAILED ? 491 : 192;
            cursor.addRow(new Object[]{status, state.isVisible() ? 1 : 0, state.getData(), state.getMimeType(), null, null});
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        DownloadState state = DownloadManager.getInstance().getDownloadState(uri);
        Integer visibility = values.getAsInteger("visibility");
        if (state == null || visibility == null) {
            return 0;
        }
        state.setVisible(visibility != 0);
        return 1;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
