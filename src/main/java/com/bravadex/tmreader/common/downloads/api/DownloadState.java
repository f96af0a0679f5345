/*
 * Holds the progress and outcome of one download, identified by its Uri, for the download API's
 * callers. Byte counts, stored path, state and the package-private fields are set from outside
 * through setters. The getters derive values from them: a percentage from the byte counts, a
 * filesystem path from the stored data string, and a State from a raw status code through
 * State.convert.
 */
package com.bravadex.tmreader.common.downloads.api;

import android.content.ContentUris;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

public class DownloadState {

    private final Uri uri;
    /**
     * Numeric id parsed from the last path segment of uri, or -1 when that segment is not a
     * number.
     */
    private final long id;

    private long currentBytes;
    private long totalBytes;

    private String data;
    private String mimeType;

    /**
     * Defaults to NOT_START and visible defaults to true until a setter changes them.
     */
    private State state = State.NOT_START;
    private boolean visible = true;
    private long downloadSeq;

    public DownloadState(Uri uri) {
        this.uri = uri;
        long rid = -1;
        try {
            // parseId throws when the Uri has no numeric last segment; the catch keeps rid at -1
            // so construction never fails on such a Uri.
            rid = ContentUris.parseId(uri);
        } catch (Exception e) {
        }
        this.id = rid;
    }

    /** 下载对应的Uri */
    public Uri getUri() {
        return uri;
    }

    /** 下载ID */
    public long getId() {
        return id;
    }

    /** 已经下载的大小 */
    public long getCurrentBytes() {
        return currentBytes;
    }

    public void setCurrentBytes(long currentBytes) {
        this.currentBytes = currentBytes;
    }

    /** 总大小 */
    public long getTotalBytes() {
        return totalBytes;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    /** 已经下载的百分比(0-100) */
    public long getPercent() {
        // Integer arithmetic that truncates, and a total of zero or less gives 0 so the division
        // never runs. For example, 512 of 2048 bytes gives 51200 / 2048 = 25.
        return (totalBytes <= 0) ? 0 : currentBytes * 100 / totalBytes;
    }

    /** 当前下载的状态 */
    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    /**
     * 下载后的文件存放路径.
     */
    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    /** 下载后的完整路径 */
    public String getPath() {
        String path = null;
        if (!TextUtils.isEmpty(data)) {
            Uri uri = Uri.parse(data);
            path = (uri.getScheme() == null) ? data : uri.getPath();
        }
        return path;
    }

    /**
     * The reason code of the current state: 1 for a pause that waits to retry, 1004 for a
     * failure while receiving the data, the HTTP status for a refused request, else 0.
     */
    public long getDownloadSeq() {
        return downloadSeq;
    }

    /**
     * Package-private like the mime type and visibility setters, so only code in this package can
     * change these three fields.
     */
    void setDownloadSeq(long downloadSeq) {
        this.downloadSeq = downloadSeq;
    }

    /** The type the server gave the file, or null. */
    String getMimeType() {
        return mimeType;
    }

    void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    boolean isVisible() {
        return visible;
    }

    void setVisible(boolean visible) {
        this.visible = visible;
    }

    /** 是否下载完成 */
    public boolean isCompleted() {
        return state == State.DOWNLOADED;
    }

    /** 是否在下载中 */
    public boolean isDownloading() {
        return (state == State.DOWNLOADING);
    }

    /**
     * 记录状态
     */
    public void logState() {
        // Logs at info level under this tag; path and percent are computed fresh from the current
        // fields.
        final String TAG = "DownloadManager";
        Log.i(TAG, "Download State begin ======");
        Log.i(TAG, "ID      : " + id);
        Log.i(TAG, "URI     : " + uri);
        Log.i(TAG, "DATA    : " + data);
        Log.i(TAG, "PATH    : " + getPath());
        Log.i(TAG, "TOTAL   : " + totalBytes);
        Log.i(TAG, "CURRENT : " + currentBytes);
        Log.i(TAG, "PERCENT : " + getPercent() +"%");
        Log.i(TAG, "STATE   : " + state);
        Log.i(TAG, "Download State end ========");
    }

    public enum State {
        /** 没开始下载 */
        NOT_START,
        /** 在下载中 */
        DOWNLOADING,
        /** 下载暂停 */
        DOWNLOAD_PAUSED,
        /** 下载完成 */
        DOWNLOADED,
        /** 下载失败 */
        DOWNLOAD_FAILED;

        /** 状态转换，把下载的状态码转化为当前状态. */
        public static State convert(int status) {
            State state;
            // Codes 1 and 2 both map to DOWNLOADING, 4 to paused, 8 to done and 16 to failed; any
            // other value, 0 included, falls back to NOT_START.
            switch (status) {
                case 1:
                    state = DOWNLOADING;
                    break;

                case 2:
                    state = DOWNLOADING;
                    break;

                case 4:
                    state = DOWNLOAD_PAUSED;
                    break;

                case 8:
                    state = DOWNLOADED;
                    break;

                case 16:
                    state = DOWNLOAD_FAILED;
                    break;

                default:
                    state = NOT_START;
                    break;
            }
            return state;
        }
    }

}
