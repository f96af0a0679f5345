package com.bravadex.tmreader.common.downloads.api;

/**
 * Told on the main thread of each change of a download it subscribed to.
 */
public interface DownloadListener {
    void onDownloadStateChanged(DownloadState state);
}
