/*
 * Mutable per-chapter record filled through setters: its index and title, page count, URI and raw
 * text, a start/end progress pair, a bit-flag word, the chapter's own ChapterResource plus a list
 * of referenced ones, two colour ints and an int array. Flag bits are read back only through the
 * hasFlag helpers. headerDisplayName, uri and data can be set but are read only by toString.
 */
package com.bravadex.android.readsdk.api;

import java.util.ArrayList;
import java.util.Arrays;

public class ChapterInfo {
    private int chapterIndex;
    private String title;

    private String headerDisplayName;
    /**
     * 一章的页数
     */
    private int pageCount;
    private String uri;
    /**
     * 章节文本数据
     */
    private String data;

    private float startProgress;
    private float endProgress;

    /**
     * Bit mask; each hasFlagN method tests a single bit, so several can be true at once.
     */
    private int flag;

    private ChapterResource onlineInfo;

    /**
     * This list and fsPages are stored and returned as the very objects the caller passed, with no
     * copy, so later changes by the caller show through here.
     */
    private ArrayList<ChapterResource> refsOnlineInfo;

    private int innerBgColor;
    private int innerFrontColor;

    private int[] fsPages;

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public ChapterResource getOnlineInfo() {
        return onlineInfo;
    }

    public void setOnlineInfo(ChapterResource onlineInfo) {
        this.onlineInfo = onlineInfo;
    }

    public ArrayList<ChapterResource> getRefsOnlineInfo() {
        return refsOnlineInfo;
    }

    public void setRefsOnlineInfo(ArrayList<ChapterResource> refsOnlineInfo) {
        this.refsOnlineInfo = refsOnlineInfo;
    }

    public int getInnerBgColor() {
        return innerBgColor;
    }

    public void setInnerBgColor(int innerBgColor) {
        this.innerBgColor = innerBgColor;
    }

    public int getInnerFrontColor() {
        return innerFrontColor;
    }

    public void setInnerFrontColor(int innerFrontColor) {
        this.innerFrontColor = innerFrontColor;
    }

    public int[] getFsPages() {
        return fsPages;
    }

    public void setFsPages(int[] fsPages) {
        this.fsPages = fsPages;
    }

    public void setHeaderDisplayName(String headerDisplayName) {
        this.headerDisplayName = headerDisplayName;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public float getStartProgress() {
        return startProgress;
    }

    public void setStartProgress(float startProgress) {
        this.startProgress = startProgress;
    }

    public float getEndProgress() {
        return endProgress;
    }

    public void setEndProgress(float endProgress) {
        this.endProgress = endProgress;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setData(String data) {
        this.data = data;
    }

    /**
     * Only a negative count reports false; zero counts as known, and so does the default value of
     * a freshly built instance.
     */
    public boolean hasPageCount() {
        return this.pageCount >= 0;
    }

    /**
     * Example: flag 6 (binary 110) makes hasFlag2 and hasFlag4 true and hasFlag16 false; flag 16
     * makes only hasFlag16 true.
     */
    public boolean hasFlag2() {
        return (this.flag & 2) == 2;
    }

    public boolean hasFlag4() {
        return (this.flag & 4) == 4;
    }

    public boolean hasFlag16() {
        return (this.flag & 16) == 16;
    }

    /**
     * Includes the whole chapter text, so the string grows with chapter size. fsPages is printed
     * element by element, while the resources print through ChapterResource, which defines no
     * toString of its own.
     */
    @Override
    public String toString() {
        return "SdkChapterInfo{" +
                "chapterIndex=" + chapterIndex +
                ", pageCount=" + pageCount +
                ", title='" + title + '\'' +
                ", data='" + data + '\'' +
                ", uri='" + uri + '\'' +
                ", startProgress=" + startProgress +
                ", endProgress=" + endProgress +
                ", flag=" + flag +
                ", onlineInfo=" + onlineInfo +
                ", refsOnlineInfo=" + refsOnlineInfo +
                ", innerBgColor=" + innerBgColor +
                ", innerFrontColor=" + innerFrontColor +
                ", fsPages=" + Arrays.toString(fsPages) +
                ", headerDisplayName='" + headerDisplayName + '\'' +
                '}';
    }
}
