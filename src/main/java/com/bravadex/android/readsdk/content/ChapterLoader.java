/*
 * Builds a book from a ChapterSource instead of a parsed file. openBook creates an engine book
 * from the source's name and chapter count, stores the returned id, restores the bookmark, then
 * fills one ChapterInfo per chapter with an equal share of total progress. Chapter content is
 * asked for on demand in getChapterForMark, and PageLoadCallback later clears that chapter's flag
 * and refreshes the bitmap for the mark. The chapters and tocItems lists are state shared by the
 * catalog, progress and callback code. setChapterSource must be called before openBook,
 * getChapterForMark or onDestroy, since they use the source without a null check.
 */
package com.bravadex.android.readsdk.content;

import android.graphics.Bitmap;

import com.bravadex.android.readsdk.api.ActionCallback;
import com.bravadex.android.readsdk.api.Bookmark;
import com.bravadex.android.readsdk.api.ChapterInfo;
import com.bravadex.android.readsdk.api.ChapterResource;
import com.bravadex.android.readsdk.api.CryptoParams;
import com.bravadex.android.readsdk.api.TocItem;
import com.bravadex.android.readsdk.athena.CachedChapter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A controller that builds its chapters from a {@link ChapterSource}.
 */
public class ChapterLoader extends BaseReaderController {

    /**
     * Copy-on-write, so a caller iterating getChapters keeps its own snapshot while buildChapters
     * clears and refills the list. Position i always holds chapter i, because buildChapters adds
     * chapters in index order.
     */
    private final List<ChapterInfo> chapters = new CopyOnWriteArrayList<>();
    /**
     * Built from chapters on the first getCatalog call that finds chapters present, and not
     * rebuilt until openBook replaces the chapters.
     */
    private final List<TocItem> tocItems = new ArrayList<>();

    private ChapterSource chapterSource;

    public void setChapterSource(ChapterSource chapterSource) {
        this.chapterSource = chapterSource;
    }

    /**
     * The callback gets onSuccess as soon as openBook returns, also when openBook returned early
     * for a non-String source.
     */
    @Override
    public void openBookWithCallback(Object dataSource, final Bookmark initBookmark,
                                     CryptoParams cryptoParams, final ActionCallback callback) {
        openBook(dataSource, initBookmark, cryptoParams);
        if (callback != null) {
            callback.onSuccess();
        }
    }

    @Override
    public void openBook(Object dataSource, Bookmark bookmark, CryptoParams cryptoParams) {
        // Only support the file path of the book.
        if (!(dataSource instanceof String)) {
            // A non-String source creates no book and leaves the id and chapters as they were.
            return;
        }

        // The handle returned by createBook becomes the book id before the bookmark and chapters
        // are set up.
        long ret = layoutEngine.createBook((String) dataSource, chapterSource.getName(),
                chapterSource.getChapterCount(), 3);
        readingState.setBookId(ret);

        // openChapter runs only when decryption params are supplied.
        if (cryptoParams != null) {
            layoutEngine.openChapter(getController(), cryptoParams);
        }
        restoreBookmark(bookmark);

        // Chapters are rebuilt on every call, and only after the book id and bookmark are set.
        buildChapters();
    }

    /**
     * Progress is split evenly: with 4 chapters, chapter 0 covers 0.0 to 0.25 and chapter 3 covers
     * 0.75 to 1.0. Clearing tocItems makes the next getCatalog rebuild it, and page counts stay
     * unset until layout fills them in.
     */
    private void buildChapters() {
        int chapterCount = chapterSource.getChapterCount();
        getController().setChapterCount(chapterCount);
        chapters.clear();
        tocItems.clear();

        for (int i = 0; i < chapterCount; i++) {
            String title = chapterSource.getChapterTitle(i);
            ChapterInfo chapterInfo = new ChapterInfo();
            chapterInfo.setChapterIndex(i);
            chapterInfo.setTitle(title);
            // Multiplying by 1.0F forces float division; integer division would give 0 for every
            // chapter before the last.
            chapterInfo.setStartProgress(i * 1.0F / chapterSource.getChapterCount());
            chapterInfo.setEndProgress((i + 1.0F) / chapterSource.getChapterCount());
            chapterInfo.setHeaderDisplayName(title);
            chapters.add(chapterInfo);
        }
    }

    @Override
    public ChapterInfo getChapterForMark(MarkInfo markInfo, Bitmap bitmap) {
        // Null when the source does not take the request; no chapter info is returned then.
        CachedChapter chapter = loadPage(markInfo, markInfo.getChapterIndex());
        if (chapter == null) {
            return null;
        }
        ChapterInfo chapterLayouted = layoutEngine.getChapterByPage(readingState, chapter);
        // Unlike getChapter, this index is not range-checked, so it must lie in 0 to count-1.
        ChapterInfo chapterInfo = chapters.get(markInfo.getChapterIndex());
        if (chapterLayouted != null) {
            chapterInfo.setPageCount(chapterLayouted.getPageCount());
            // Page count and data are updated only when the engine laid the chapter out; otherwise
            // the stored info comes back unchanged.
            chapterInfo.setData(chapter.getContent());
        }
        return chapterInfo;
    }

    /**
     * A CachedChapter is built only when requestChapter returns true, and its content is the
     * chapter URI from the source, not the chapter text.
     */
    private CachedChapter loadPage(MarkInfo pageRequest, int index) {
        boolean async = chapterSource.requestChapter(index, new PageLoadCallback(pageRequest));
        if (!async) {
            return null;
        }
        CachedChapter chapter = new CachedChapter();
        chapter.setChapterIndex(index);
        chapter.setTitle(chapterSource.getChapterTitle(index));
        chapter.setContent(chapterSource.getChapterUri(index));
        chapter.setChapterMark(chapterSource.getChapterMark(index));
        return chapter;
    }

    @Override
    public ChapterInfo getPendingChapter(int index) {
        // Copies the base class's page count into the locally built info; the local info is
        // returned even when the base gives null.
        ChapterInfo chapter = super.getPendingChapter(index);
        ChapterInfo chapterInfo = chapters.get(index);
        if (chapter != null) {
            chapterInfo.setPageCount(chapter.getPageCount());
        }
        return chapterInfo;
    }

    @Override
    public List<TocItem> getCatalog() {
        // Built once, as a flat list with every entry at level 1. The internal list itself is
        // returned, so callers see later option-bit changes made by the callback.
        if (chapters.size() > 0 && tocItems.size() == 0) {
            for (ChapterInfo chapter : chapters) {
                TocItem tocItem = new TocItem();
                tocItem.setChapterIndex(chapter.getChapterIndex());
                tocItem.setTitle(chapter.getTitle());
                tocItem.setLevel(1);
                tocItem.setOptBits(chapter.getFlag());
                tocItems.add(tocItem);
            }
        }
        return tocItems;
    }

    @Override
    public ChapterInfo getChapter(int index) {
        // Out-of-range indexes give null instead of throwing.
        if (index < 0 || index >= chapters.size()) {
            return null;
        }
        return chapters.get(index);
    }

    @Override
    public List<ChapterInfo> getChapters() {
        return chapters;
    }

    @Override
    public int getChapterCount() {
        return chapters.size();
    }

    @Override
    public int getCurrentPageIndex() {
        // In this controller the current page index is the controller's chapter index.
        return getController().getChapterIndex();
    }

    @Override
    public void jumpToPage(int index) {
        // Out-of-range indexes are ignored; a valid one records a mark at the start of that
        // chapter.
        if (index >= 0 && index < getChapterCount()) {
            recordMark(MarkInfo.ofChapterStart(
                    this, index));
        }
    }

    @Override
    public float getChapterProgress(int chapterIndex, int pageIndex) {
        ChapterInfo chapter = getChapter(chapterIndex);
        if (chapter != null) {
            float start = chapter.getStartProgress();
            float end = chapter.getEndProgress();
            int pageCount = chapter.getPageCount();
            // With start 0.25, end 0.5, 4 pages and pageIndex 2: 0.25 + 0.25 * 2 / 4 = 0.375. A
            // chapter not yet laid out (0 pages) reports its start.
            return pageCount > 0 ? (start + (end - start) * pageIndex / pageCount) : start;
        }
        return 0f;
    }

    @Override
    public boolean isChapterLoaded(int chapterIndex) {
        // The source is asked first; if it lacks the chapter, the base class decides.
        if (chapterSource != null && chapterSource.hasChapter(chapterIndex)) {
            return true;
        }
        return super.isChapterLoaded(chapterIndex);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The base controller is torn down before the source.
        chapterSource.onDestroy();
    }

    @Override
    public void setReadListener(ChapterResource readListener) {

    }

    @Override
    public void setChapter(int index, ChapterInfo chapter) {

    }

    /**
     * Keeps the mark that triggered the request, so the result is applied to the page that asked
     * for it.
     */
    private class PageLoadCallback implements ChapterSource.ChapterCallback {
        private final MarkInfo request;

        PageLoadCallback(MarkInfo request) {
            this.request = request;
        }

        @Override
        public void onSuccess() {
            int chapterIndex = request.getChapterIndex();
            ChapterInfo chapter = chapters.get(chapterIndex);
            // Clears the chapter's flag and, only if the catalog has been built, its TOC entry's
            // bits; the size check avoids an index error before the first getCatalog.
            chapter.setFlag(0);
            if (chapterIndex < tocItems.size()) {
                TocItem tocItem = tocItems.get(chapterIndex);
                tocItem.setOptBits(0);
            }
            // The page is refreshed only when a bitmap already exists for this mark.
            Bitmap bitmap = getBitmapForMark(request);
            if (bitmap != null) {
                setMarkBitmap(request, bitmap);
            }
        }

        @Override
        public void onError() {
            // On failure the flags are left as they were and the existing bitmap goes through
            // setPageBitmap instead of setMarkBitmap.
            Bitmap bitmap = getBitmapForMark(request);
            if (bitmap != null) {
                setPageBitmap(request, bitmap);
            }
        }
    }
}
