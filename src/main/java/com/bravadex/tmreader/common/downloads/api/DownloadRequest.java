package com.bravadex.tmreader.common.downloads.api;

import android.net.Uri;

/**
 * What to download and where to put it.
 */
public class DownloadRequest {
    final Uri uri;
    String destinationDir;
    String destinationName;
    boolean showNotification = true;

    public DownloadRequest(Uri uri) {
        this.uri = uri;
    }

    /** The url as a Uri, or null for an empty url. */
    public static Uri parseUrl(String url) {
        return url == null || url.trim().isEmpty() ? null : Uri.parse(url.trim());
    }

    public DownloadRequest setDestination(String dir, String name) {
        this.destinationDir = dir;
        this.destinationName = name;
        return this;
    }

    public DownloadRequest setShowNotification(boolean showNotification) {
        this.showNotification = showNotification;
        return this;
    }
}
