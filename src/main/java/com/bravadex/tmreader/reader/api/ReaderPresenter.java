/*
 * Contract for the reader screen's presenter. It exposes the current chapter state, download info,
 * page display state and whether notes and marks are supported. It also accepts commands to open a
 * book, set the start location, typeface and font size index, and refresh the page. Loaded chapter
 * lists are reported through the ChapterListCallback registered with setChapterListCallback.
 */
package com.bravadex.tmreader.reader.api;

import com.bravadex.tmreader.reader.business.ReaderLocation;
import com.bravadex.tmreader.reader.model.ChapterInfo;
import com.bravadex.tmreader.reader.model.ChapterStateCache;
import com.bravadex.tmreader.reader.model.ReaderDisplayManager;
import com.bravadex.tmreader.reader.model.TypefaceInfo;
import com.melnetro.android.bookinfo.PayBookInfo;

import java.util.List;

public interface ReaderPresenter {


    /**
     * 获取当前阅读对象
     */
    ChapterStateCache getReaderModel();

    /**
     * 获取下载管理类
     */
    PayBookInfo getDownloadManager();

    /**
     * Whether the book source supports notes.
     */
    boolean hasNoteSupport();

    /**
     * Whether the book source supports marks.
     */
    boolean hasMarkSupport();

    /**
     * 获取当前阅读页的状态管理类
     */
    ReaderDisplayManager getPageState();

    /**
     * 刷新当前阅读页
     */
    void refreshPage();

    void setChapterListCallback(ChapterListCallback callback);

    void setReadProgress(ReaderLocation readProgress);

    void openBook(String bookId);

    void setTypeface(TypefaceInfo type);

    void setFontSizeIndex(int index);

    interface ChapterListCallback{
        void onChaptersLoaded(List<ChapterInfo> chapters);
    }

}
