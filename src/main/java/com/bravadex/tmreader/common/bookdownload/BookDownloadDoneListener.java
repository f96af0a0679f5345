/*
 * Declares a single no-argument callback that is meant to fire when a download finishes.
 */
package com.bravadex.tmreader.common.bookdownload;

public interface BookDownloadDoneListener {

    /**
     * 下载完成回调
     */
    void onDownloadDone();
}
