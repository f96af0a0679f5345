/*
 * Pairs a page index with a vertical offset on that page; ChapterResource keeps a list of these as
 * its related pages.
 */
package com.bravadex.android.readsdk.api;

public class PageOffset {
    private int pageIndex;
    private int yOffset;

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getYOffset() {
        return yOffset;
    }

    public void setYOffset(int yOffset) {
        this.yOffset = yOffset;
    }
}
