package com.bravadex.tmreader.common.bookdownload;

/**
 * <p>
 * 描述：下载状态信息变化监听器
 */
public interface BookDownloadStateListener {

    /**
     * 下载信息发生改变
     *
     * @param bookId         下载书籍编号
     * @param downloadDetail 下载信息
     */
    void onStateChanged(String bookId, BookDownloadStateInfo downloadDetail);
}
