package com.bravadex.android.network;

/**
 * Description:进度监听器
 */
public interface ProgressListener {
    /**
     * 当进度更新的时候会调用
     */
    void onProgress(boolean boundary, long totalBytes, long uploadedBytes, int progress);
}
