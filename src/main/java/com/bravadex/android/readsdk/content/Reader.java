/*
 * Contract for a page-rendering reader: opening books, holding chapters and page bitmaps,
 * navigating, converting between bookmarks, marks and URIs, reporting progress, answering hit
 * tests and selections, and following lifecycle events. Its ReadController carries the shared
 * position and chapter cache, and MarkInfo calls back into it for bookmark and URI page lookups.
 * ReaderDelegate implements it by forwarding every call to a wrapped reader.
 */
package com.bravadex.android.readsdk.content;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;

import com.bravadex.android.readsdk.api.ActionCallback;
import com.bravadex.android.readsdk.api.Bookmark;
import com.bravadex.android.readsdk.api.ChapterInfo;
import com.bravadex.android.readsdk.api.ChapterResource;
import com.bravadex.android.readsdk.api.CryptoParams;
import com.bravadex.android.readsdk.api.ImageHolder;
import com.bravadex.android.readsdk.api.SdkSelectionInfo;
import com.bravadex.android.readsdk.api.SentenceInfo;
import com.bravadex.android.readsdk.api.TocItem;
import com.bravadex.android.readsdk.athena.EngineProxy;
import com.bravadex.android.readsdk.feature.PageEventListener;
import com.bravadex.android.readsdk.feature.ReaderFeature;
import com.bravadex.android.readsdk.exception.ReadSdkException;
import com.bravadex.android.readsdk.view.ViewHost;

import java.util.List;

public interface Reader {

    /**
     * 阅读控制器。
     */
    ReadController getController();

    /**
     * ReaderDelegate calls this on the reader it wraps, passing itself, as soon as it is built.
     */
    void attach(Reader reader);

    boolean isDrawing();

    List<ChapterInfo> getChapters();

    ChapterInfo getChapter(int chapterIndex);

    ChapterInfo getPendingChapter(int chapterIndex);

    boolean isChapterLoaded(int chapterIndex);

    void removeChapter(int chapterIndex);

    void setChapter(int chapterIndex, ChapterInfo chapter);

    void setPageBitmap(MarkInfo pageMark, Bitmap bitmap);

    void setPageDirty(MarkInfo pageMark, boolean dirty);

    void reloadLayout();

    void setMarkBitmap(MarkInfo pageMark, Bitmap bitmap);

    void loadChapters(List<ReaderFeature> features, EngineProxy proxy, ViewHost viewHost);

    Bitmap getFrontBitmap();

    Bitmap getBackBitmap();

    Bitmap getNextBitmap();

    void setConfig(PageEventListener config);

    void openBook(Object data, Bookmark bookmark, CryptoParams cryptoParams) throws ReadSdkException;

    void openBookWithCallback(Object data, Bookmark bookmark, CryptoParams cryptoParams, ActionCallback callback);

    boolean isFinished();

    /**
     * In BookLoader and PageNavigator this is a catalog position, not a layout page.
     */
    int getCurrentPageIndex();

    /**
     * 跳转下一页。
     */
    int nextPage();

    /**
     * 跳转上一页。
     */
    int prevPage();

    /**
     * Takes a catalog position in BookLoader and PageNavigator; nextPage and prevPage there return
     * 2 or 6 after a move, 4 or 8 at an end and 0 without a catalog.
     */
    void jumpToPage(int pageIndex);

    void jumpToUri(String uri);

    void recordMark(MarkInfo markInfo);

    void setBookmark(Bookmark bookmark);

    MarkInfo getFirstMark();

    MarkInfo getLastMark();

    List<TocItem> getCatalog();

    Bookmark getBookmark();

    /**
     * ReadController uses this to turn a MarkInfo back into a Bookmark.
     */
    Bookmark createBookmark(int chapterIndex, int pageIndex);

    /**
     * 获取整本阅读进度。
     */
    float getProgress();

    float getPagePosition(int chapterIndex, int pageIndex);

    /**
     * 获取章节阅读进度。
     */
    float getChapterProgress(int chapterIndex, int pageIndex);

    float getOffsetProgress(int chapterIndex, int pageIndex);

    /**
     * Used by MarkInfo and ReadController once a bookmark's chapter has been laid out.
     */
    int getBookmarkPageIndex(Bookmark bookmark);

    /**
     * MarkInfo calls this while being built from a URI, before any page is known.
     */
    int getChapterIndexByUri(String uri);

    int getPageIndexByUri(String uri);

    void releaseMark(MarkInfo mark);

    ImageHolder getTouchTarget(float x, float y);

    void recycle();

    /**
     * 生命周期管理
     */
    void onResume();

    void onPause();

    void onDestroy();

    void clearCache();

    String getChapterName(int chapterIndex);

    int getChapterCount();

    /**
     * BookLoader's version asks the engine by the mark's chapter and does not read the bitmap.
     */
    ChapterInfo getChapterForMark(MarkInfo mark, Bitmap bitmap);

    void setReadListener(ChapterResource listener);

    List<SentenceInfo> getAnnotations();

    List<Rect> getSelectionRects(Point start, Point end);

    SdkSelectionInfo getSelectionInfo(Point start, Point end);

    List<Rect> getRectsAt(float x, float y);

    List<Rect> getHighlightRects(int chapterIndex, int pageIndex);

}
