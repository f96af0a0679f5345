/*
 * Immutable snapshot of a chapter's title, index and page count, read from a ChapterInfo when
 * constructed, plus the page index supplied by the caller.
 */
package com.bravadex.tmreader.business.voice.core;

import com.bravadex.android.readsdk.api.ChapterInfo;

/**
 * Page data class
 */
public class PageInfo {

    private final String name;
    private final int chapterIndex;
    private final int pageCount;
    private final int pageIndex;

    /**
     * info must be non-null. Its values are read once here, so later changes in the reader are not
     * reflected.
     */
    public PageInfo(ChapterInfo info, int pageIndex) {
        name = info.getTitle();
        chapterIndex = info.getChapterIndex();
        pageCount = info.getPageCount();
        this.pageIndex = pageIndex;
    }

    public String getName() {
        return name;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    /**
     * Returns total page count.
     */
    public int getPageCount() {
        return pageCount;
    }
}
