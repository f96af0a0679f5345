/*
 * Describes a reading position whose page may not be known yet. Factories build marks from a
 * bookmark, a URI, a chapter start or end, or an explicit chapter and page; marks other than
 * explicit positions need their chapter composed before the page index is known. getPageIndex
 * resolves the page lazily once the controller's cache holds the chapter, then turns the mark into
 * a plain position so later calls reuse the result. The Reader supplies bookmark and URI lookups,
 * the ReadController the chapter cache.
 */
package com.bravadex.android.readsdk.content;

import com.bravadex.android.readsdk.api.Bookmark;
import com.bravadex.android.readsdk.api.ChapterInfo;

/**
 * To mark position info.
 */
public class MarkInfo {

    /**
     * Mark kinds; only position marks count as composed without asking the controller.
     */
    private static final int MARK_TYPE_BOOKMARK = 1;
    private static final int MARK_TYPE_POS = 2;
    private static final int MARK_TYPE_CHAPTER_START = 3;
    private static final int MARK_TYPE_CHAPTER_END = 4;
    private static final int MARK_TYPE_URI = 5;

    private int chapterIndex;
    private int pageIndex;

    /**
     * Set at construction and rewritten to the position kind once getPageIndex has resolved the
     * page.
     */
    private int markType;
    /**
     * Passed in by forPosition; chapter start and end marks get 2 and 6, bookmark and URI marks 0.
     */
    private int offsetType;

    private Bookmark bookmark;
    private Reader reader;
    private ReadController controller;
    private String uri;

    public static MarkInfo fromBookmark(Reader reader, ReadController controller, Bookmark bookmark) {
        return new MarkInfo(reader, controller, bookmark);
    }

    public static MarkInfo forPosition(int chapterIndex, int pageIndex, int offsetType) {
        return new MarkInfo(chapterIndex, pageIndex, offsetType);
    }

    public static MarkInfo ofChapterStart(Reader reader, int chapterIndex) {
        return new MarkInfo(reader, chapterIndex, MARK_TYPE_CHAPTER_START);
    }

    public static MarkInfo ofChapterEnd(Reader reader, int chapterIndex) {
        return new MarkInfo(reader, chapterIndex, MARK_TYPE_CHAPTER_END);
    }

    public static MarkInfo fromUri(ReadController controller, Reader reader, String uri) {
        return new MarkInfo(controller, reader, uri);
    }

    public static MarkInfo ofChapter(int chapterIndex) {
        return new MarkInfo(chapterIndex);
    }

    private MarkInfo(Reader reader, ReadController controller, Bookmark bookmark) {
        this.reader = reader;
        this.controller = controller;
        markType = MARK_TYPE_BOOKMARK;
        this.bookmark = bookmark;
        // Needs a non-null bookmark; the chapter is known at once while the page waits for
        // composition.
        chapterIndex = bookmark.getChapterIndex();
        pageIndex = 0;
        offsetType = 0;
    }

    private MarkInfo(ReadController controller, Reader reader, String uri) {
        this.controller = controller;
        this.reader = reader;
        markType = MARK_TYPE_URI;
        this.uri = uri;
        // The chapter is looked up through the reader right away; only the page is deferred.
        chapterIndex = reader.getChapterIndexByUri(uri);
        pageIndex = 0;
        offsetType = 0;
    }

    private MarkInfo(int chapterIndex, int pageIndex, int offsetType) {
        this.reader = null;
        this.controller = null;
        markType = MARK_TYPE_POS;
        this.bookmark = null;
        this.chapterIndex = chapterIndex;
        this.pageIndex = pageIndex;
        this.offsetType = offsetType;
    }

    private MarkInfo(Reader reader, int chapterIndex, int markType) {
        this.reader = reader;
        // The controller comes from the reader, so reader must be non-null here.
        this.controller = reader.getController();
        this.markType = markType;
        this.bookmark = null;
        this.chapterIndex = chapterIndex;
        this.pageIndex = 0;
        // Start marks get offset type 2, any other kind passed here 6; both count as resolved in
        // isOffsetResolved.
        offsetType = (markType == MARK_TYPE_CHAPTER_START ? 2 : 6);
    }

    private MarkInfo(int offsetType) {
        this.reader = null;
        this.controller = null;
        markType = MARK_TYPE_POS;
        this.bookmark = null;
        this.chapterIndex = 0;
        this.pageIndex = 0;
        this.offsetType = offsetType;
    }

    public boolean isChapterLoaded() {
        // Marks without a reader, such as explicit positions, report not loaded.
        if (reader != null) {
            return reader.isChapterLoaded(chapterIndex);
        }
        return false;
    }

    public synchronized boolean isComposed() {
        // Explicit positions need no layout; other kinds depend on the chapter being in the
        // controller's cache, so they need a controller.
        if (markType == MARK_TYPE_POS) {
            return true;
        } else {
            return controller.isChapterCached(chapterIndex);
        }
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public synchronized int getPageIndex() {
        // Before composition the stored index is returned, which is 0 for every kind except
        // explicit positions.
        if (!isComposed()) {
            return pageIndex;
        }

        if (markType != MARK_TYPE_POS) {
            ensurePageIndex();
            // Switching the kind caches the result: later calls skip resolution and isComposed
            // answers true directly.
            markType = MARK_TYPE_POS;
        }
        return pageIndex;
    }

    /**
     * Resolves the page index according to the mark type.
     */
    private void ensurePageIndex() {
        // Chapter start marks fall through every branch and keep page 0.
        if (markType == MARK_TYPE_CHAPTER_END) {
            // isComposed has just confirmed the cache holds this chapter before this lookup.
            ChapterInfo chapter = controller.getChapter(chapterIndex);
            int pageCount = chapter.getPageCount();
            if (pageCount > 0) {
                // Last page of the chapter, e.g. 12 pages give index 11; an empty chapter gives 0.
                pageIndex = pageCount - 1;
            } else {
                pageIndex = 0;
            }
        } else if (markType == MARK_TYPE_BOOKMARK) {
            pageIndex = reader.getBookmarkPageIndex(bookmark);
        } else if (markType == MARK_TYPE_URI) {
            pageIndex = reader.getPageIndexByUri(uri);
        }
    }

    public int getOffsetType() {
        return offsetType;
    }

    public boolean isOffsetResolved() {
        return offsetType == 5
                || offsetType == 6
                || offsetType == 1
                || offsetType == 2;
    }

    @Override
    public String toString() {
        // The composed part calls isComposed, which needs a controller for marks that are not
        // explicit positions.
        return "MarkInfo{" +
                "chapterIndex=" + chapterIndex +
                ", pageIndex=" + pageIndex +
                ", offsetMark=(" + bookmark + ")" +
                ", markType=" + markType +
                ", composed=" + isComposed() +
                '}';
    }
}
