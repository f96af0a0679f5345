/*
 * Wraps another Reader and passes every call straight through, holding no state beyond the wrapped
 * reader. Construction registers the wrapper with the wrapped reader through attach, so the
 * wrapped reader holds a reference to the wrapper before any other call. Results, return codes and
 * exceptions come back unchanged, so the wrapper behaves exactly as the wrapped reader does,
 * including shared controller state and live lists.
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

/**
 * Reader that forwards every call to another reader.
 */
public class ReaderDelegate implements Reader {

    /**
     * The only field; final and set once, so every call goes to the same reader for the wrapper's
     * whole life.
     */
    private final Reader delegate;

    public ReaderDelegate(Reader reader) {
        // A null reader fails at once, since attach is called on it in the next step.
        delegate = reader;
        // this escapes during construction, so fields of any subclass are not yet set when the
        // wrapped reader receives it.
        delegate.attach(this);
    }

    @Override
    public void attach(Reader reader) {
        // The given reader is not stored here but handed on to the wrapped reader.
        delegate.attach(reader);
    }

    @Override
    public ReadController getController() {
        // The same controller the wrapped reader returns, so position and chapter cache changes
        // show through both.
        return delegate.getController();
    }

    @Override
    public void loadChapters(List<ReaderFeature> features, EngineProxy proxy, ViewHost viewHost) {
        delegate.loadChapters(features, proxy, viewHost);
    }

    @Override
    public void openBook(Object data, Bookmark bookmark, CryptoParams cryptoParams) throws ReadSdkException {
        // ReadSdkException from the wrapped reader reaches the caller unchanged; BookLoader's
        // version wraps local open failures with the path.
        delegate.openBook(data, bookmark, cryptoParams);
    }

    @Override
    public void openBookWithCallback(Object data, Bookmark bookmark, CryptoParams cryptoParams, ActionCallback callback) {
        // The callback is passed as given; when it fires is up to the wrapped reader.
        delegate.openBookWithCallback(data, bookmark, cryptoParams, callback);
    }

    @Override
    public void recycle() {
        // Lifecycle calls go through one by one; the wrapper itself holds nothing to release.
        delegate.recycle();
    }

    @Override
    public void onResume() {
        delegate.onResume();
    }

    @Override
    public void onPause() {
        delegate.onPause();
    }

    @Override
    public void onDestroy() {
        delegate.onDestroy();
    }

    @Override
    public Bitmap getFrontBitmap() {
        return delegate.getFrontBitmap();
    }

    @Override
    public Bitmap getBackBitmap() {
        return delegate.getBackBitmap();
    }

    @Override
    public Bitmap getNextBitmap() {
        return delegate.getNextBitmap();
    }

    @Override
    public ChapterInfo getChapterForMark(MarkInfo mark, Bitmap bitmap) {
        // The bitmap is passed along even though BookLoader's version does not read it.
        return delegate.getChapterForMark(mark, bitmap);
    }

    @Override
    public ChapterInfo getPendingChapter(int chapterIndex) {
        return delegate.getPendingChapter(chapterIndex);
    }

    @Override
    public void removeChapter(int chapterIndex) {
        delegate.removeChapter(chapterIndex);
    }

    @Override
    public void setChapter(int chapterIndex, ChapterInfo chapterInfo) {
        delegate.setChapter(chapterIndex, chapterInfo);
    }

    @Override
    public void setMarkBitmap(MarkInfo mark, Bitmap bitmap) {
        delegate.setMarkBitmap(mark, bitmap);
    }

    @Override
    public void reloadLayout() {
        delegate.reloadLayout();
    }

    @Override
    public void clearCache() {
        delegate.clearCache();
    }

    @Override
    public void releaseMark(MarkInfo markInfo) {
        delegate.releaseMark(markInfo);
    }

    @Override
    public void setPageBitmap(MarkInfo pageMark, Bitmap bitmap) {
        delegate.setPageBitmap(pageMark, bitmap);
    }

    @Override
    public void setConfig(PageEventListener config) {
        delegate.setConfig(config);
    }

    @Override
    public boolean isDrawing() {
        return delegate.isDrawing();
    }

    @Override
    public boolean isFinished() {
        return delegate.isFinished();
    }

    @Override
    public boolean isChapterLoaded(int chapterIndex) {
        return delegate.isChapterLoaded(chapterIndex);
    }

    @Override
    public int nextPage() {
        // Return codes pass through; with PageNavigator they are 0 without catalog, 4 at the last
        // item and 2 after moving on.
        return delegate.nextPage();
    }

    @Override
    public int prevPage() {
        return delegate.prevPage();
    }

    @Override
    public void jumpToPage(int position) {
        // position is a catalog index when the wrapped reader is a BookLoader or PageNavigator;
        // the latter also caches it as the current index.
        delegate.jumpToPage(position);
    }

    @Override
    public void jumpToUri(String uri) {
        delegate.jumpToUri(uri);
    }

    @Override
    public void recordMark(MarkInfo markInfo) {
        delegate.recordMark(markInfo);
    }

    @Override
    public void setBookmark(Bookmark bookmark) {
        delegate.setBookmark(bookmark);
    }

    @Override
    public MarkInfo getFirstMark() {
        return delegate.getFirstMark();
    }

    @Override
    public MarkInfo getLastMark() {
        return delegate.getLastMark();
    }

    @Override
    public void setPageDirty(MarkInfo pageMark, boolean dirty) {
        delegate.setPageDirty(pageMark, dirty);
    }

    @Override
    public List<TocItem> getCatalog() {
        // Returns the wrapped reader's list as is; BookLoader hands out its live catalog, so later
        // book loads show through.
        return delegate.getCatalog();
    }

    @Override
    public Bookmark getBookmark() {
        return delegate.getBookmark();
    }

    @Override
    public Bookmark createBookmark(int chapterIndex, int pageIndex) {
        return delegate.createBookmark(chapterIndex, pageIndex);
    }

    @Override
    public float getProgress() {
        return delegate.getProgress();
    }

    @Override
    public float getPagePosition(int chapterIndex, int pageIndex) {
        return delegate.getPagePosition(chapterIndex, pageIndex);
    }

    @Override
    public float getChapterProgress(int chapterIndex, int pageIndex) {
        // The wrapped reader's progress rule applies: BookLoader estimates from counts when a
        // chapter has no progress data, PageNavigator returns 0.
        return delegate.getChapterProgress(chapterIndex, pageIndex);
    }

    @Override
    public float getOffsetProgress(int chapterIndex, int pageIndex) {
        return delegate.getOffsetProgress(chapterIndex, pageIndex);
    }

    @Override
    public int getBookmarkPageIndex(Bookmark bookmark) {
        return delegate.getBookmarkPageIndex(bookmark);
    }

    @Override
    public int getChapterIndexByUri(String uri) {
        return delegate.getChapterIndexByUri(uri);
    }

    @Override
    public int getPageIndexByUri(String uri) {
        return delegate.getPageIndexByUri(uri);
    }

    @Override
    public ChapterInfo getChapter(int index) {
        // BookLoader returns null for an out-of-range index, and that null reaches the caller
        // here.
        return delegate.getChapter(index);
    }

    @Override
    public List<ChapterInfo> getChapters() {
        return delegate.getChapters();
    }

    @Override
    public int getChapterCount() {
        return delegate.getChapterCount();
    }

    @Override
    public ImageHolder getTouchTarget(float x, float y) {
        return delegate.getTouchTarget(x, y);
    }

    @Override
    public int getCurrentPageIndex() {
        // With PageNavigator this may be the cached target of the last jump rather than a derived
        // position.
        return delegate.getCurrentPageIndex();
    }

    @Override
    public void setReadListener(ChapterResource channel) {
        delegate.setReadListener(channel);
    }

    @Override
    public String getChapterName(int chapterIndex) {
        return delegate.getChapterName(chapterIndex);
    }

    @Override
    public List<SentenceInfo> getAnnotations() {
        return delegate.getAnnotations();
    }

    @Override
    public List<Rect> getRectsAt(float x, float y) {
        return delegate.getRectsAt(x, y);
    }

    @Override
    public List<Rect> getSelectionRects(Point start, Point end) {
        return delegate.getSelectionRects(start, end);
    }

    @Override
    public SdkSelectionInfo getSelectionInfo(Point start, Point end) {
        return delegate.getSelectionInfo(start, end);
    }

    @Override
    public List<Rect> getHighlightRects(int chapterIndex, int pageIndex) {
        // Last of the forwards; since the class implements Reader directly, each method added to
        // Reader needs a matching forward here.
        return delegate.getHighlightRects(chapterIndex, pageIndex);
    }
}
