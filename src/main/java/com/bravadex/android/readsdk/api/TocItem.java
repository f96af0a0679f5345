package com.bravadex.android.readsdk.api;

/**
 * One entry of a book's table of contents: the chapter (and page) it points at, its title, URI,
 * nesting level and the engine's option bits.
 */
public class TocItem {

    private int chapterIndex;
    private int pageIndex;
    private String title;
    private String uri;
    private int level;
    private int optBits;

    public int getChapterIndex() {
        return chapterIndex;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getFlags() {
        return optBits;
    }

    public void setOptBits(int optBits) {
        this.optBits = optBits;
    }
}
