package com.bravadex.tmreader.developer.reader;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns the uri of a picked file into a path the read SDK can open.
 */
public class FileUriUtils {

    /**
     * The file path of a file uri; null for a content uri (read those with
     * {@link #copyToFilesDir}).
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null) {
            return uri.getPath();
        }
        return null;
    }

    /**
     * Copies the picked file into the app's files dir, keeping its name.
     *
     * @return the copy's path, or null when the uri can't be read
     */
    public static String copyToFilesDir(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String name = queryName(context, uri);
        if (name != null) {
            name = new File(name).getName();
        }
        if (TextUtils.isEmpty(name) || ".".equals(name) || "..".equals(name)) {
            name = "picked_book";
        }
        File target = new File(context.getFilesDir(), name);
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            try {
                OutputStream out = new FileOutputStream(target);
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
            return target.getPath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String queryName(Context context, Uri uri) {
        Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
        if (cursor == null) {
            return uri.getLastPathSegment();
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
