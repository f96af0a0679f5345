/*
 * Wraps one download request and the download manager so callers can start, pause, resume and
 * cancel it through a single stored Uri. start() enqueues the request, keeps the returned Uri,
 * subscribes the listener and saves the Uri in shared preferences so restoreUri() can later
 * reattach to the same download. setListener() must run before start(), resume() or restoreUri(),
 * since each of them subscribes whatever listener is held at that moment.
 */
package com.bravadex.tmreader.business.voice.tts2;

import android.net.Uri;

import com.bravadex.android.utils.LogUtils;
import com.bravadex.tmreader.common.downloads.api.DownloadListener;
import com.bravadex.tmreader.common.downloads.api.DownloadManager;
import com.bravadex.tmreader.common.downloads.api.DownloadRequest;
import com.bravadex.tmreader.common.downloads.api.DownloadState;
import com.bravadex.tmreader.common.utils.SharedPrefsHelper;

/**
 * 下载控制，包含开始、暂停、恢复、取消下载任务等功能。
 */
public class DownloadController {

    private Uri uri;
    private DownloadManager downloader;
    private DownloadListener listener;
    private DownloadRequest task;

    public DownloadController(DownloadManager downloader, DownloadRequest task) {
        this.downloader = downloader;
        this.task = task;
    }

    /**
     * 开始下载
     */
    public void start() {
        // The returned Uri identifies this download for every later pause, cancel, resume and
        // subscribe call; when it is null nothing is subscribed or saved.
        uri = downloader.enqueue(task);
        LogUtils.d("FIXTTS", "New Uri = " + uri);
        if (uri != null) {
            downloader.subscribe(uri, listener);
            saveUri(uri);
        }
    }

    /**
     * 暂停当前正在下载的任务
     */
    public void pause() {
        downloader.pauseDownload(uri);
    }

    /**
     * 取消下载
     */
    public void cancel() {
        downloader.removeDownload(uri);
    }

    /**
     * 恢复已暂停的下载任务，恢复前会重新设置下载监听器
     */
    public void resume() {
        downloader.subscribe(uri, listener);
        downloader.resumeDownload(uri);
    }

    /**
     * 设置当前Uri的下载监听器
     */
    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    /**
     * 恢复Uri
     */
    public void restoreUri(Uri uri) {
        this.uri = uri;
        LogUtils.d("FIXTTS", "Restore Uri = " + uri);
        downloader.subscribe(uri, listener);
    }

    /**
     * 查询下载任务状态
     */
    public DownloadState queryState(Uri uri) {
        return downloader.getDownloadState(uri);
    }

    /**
     * save uri string
     */
    private void saveUri(Uri uri) {
        // Written under the same preference file and key that TtsDataManager.restoreUri() reads
        // back on the next init().
        SharedPrefsHelper.putString("sp_tts_data", "sp_key_content_uri_str", uri.toString());
    }
}
