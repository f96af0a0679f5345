/*
 * Holds one chapter's load flag, page indexes, state code and two colors. ChapterStateCache reads
 * the package-private getState and containsPageIndex to answer its lock, cache and page queries.
 */
package com.bravadex.tmreader.reader.model;

/**
 * 章节访问状态相关
 */
public class ChapterAccessState {
    private boolean loaded;
    private int[] pageIndexes;
    private int chapterIndex;     // 目录索引
    private int state;
    private int innerFrontColor;
    private int backgroundColor;

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public int getInnerFrontColor() {
        return innerFrontColor;
    }

    public void setInnerFrontColor(int innerFrontColor) {
        this.innerFrontColor = innerFrontColor;
    }

    /**
     * Keeps the array reference as given, so later changes made by the caller through that array
     * show up in containsPageIndex.
     */
    public void setPageIndexes(int[] pageIndexes) {
        this.pageIndexes = pageIndexes;
    }

    /**
     * Package-private, so only classes in this package compare the raw state codes.
     */
    int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * Linear scan of the stored indexes; a null or empty array gives false. For example, {0, 2, 5}
     * with pageIndex 2 returns true.
     */
    boolean containsPageIndex(int pageIndex) {
        if (this.pageIndexes != null && this.pageIndexes.length != 0) {
            for (int value : this.pageIndexes) {
                if (value == pageIndex) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }
}
