/*
 * Lets presenters drive the reader screen; BookDownloadPresenter calls refreshDownloadState after
 * deleting a downloaded book.
 */
package com.bravadex.tmreader.reader.business;

// 用于驱动阅读器交互行为的回调
public interface ReaderCallback {
    void openLocation(String userId, ReaderLocation location); // 打开阅读
    void showMenu();
    void hideMenu();
    boolean isMenuVisible(); // 阅读菜单是否显示
    void addToBookshelf(boolean showToast);
    void refreshPage(); // 刷新当前页
    void refreshDownloadState(); // 刷新下载状态
}
