/*
 * Immutable target for opening the reader, holding a page number, a Bookmark or neither;
 * Integer.MIN_VALUE marks "no page".
 */
package com.bravadex.tmreader.reader.business;

import com.bravadex.android.readsdk.api.Bookmark;

/**
 * 阅读器定位。定位支持页码或书签两种方式。
 */
public class ReaderLocation {
    private final int page;
    private final Bookmark bookmark;

    public static ReaderLocation empty() {
        return new ReaderLocation(Integer.MIN_VALUE, null);
    }

    public static ReaderLocation ofPage(int page) {
        return new ReaderLocation(page, null);
    }

    /**
     * Stores no page, only a Bookmark built in offset, chapter, page argument order.
     */
    public static ReaderLocation ofPagePosition(int chapter, int page, int offset) {
        return new ReaderLocation(Integer.MIN_VALUE, new Bookmark(offset, chapter, page));
    }

    public static ReaderLocation ofBookmark(Bookmark bookmark) {
        return new ReaderLocation(Integer.MIN_VALUE, bookmark);
    }

    private ReaderLocation(int page, Bookmark bookmark) {
        this.page = page;
        this.bookmark = bookmark;
    }

    public boolean isEmpty() {
        // A bookmark-based location is neither empty nor page-only. ofPage(Integer.MIN_VALUE)
        // counts as empty because it cannot be told apart from empty().
        return page == Integer.MIN_VALUE && bookmark == null;
    }

    public boolean isPageOnly() {
        return page != Integer.MIN_VALUE && bookmark == null;
    }

    public int getPage() {
        return page;
    }

    public Bookmark getBookmark() {
        return bookmark;
    }
}
