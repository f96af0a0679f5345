/*
 * Describes where one chapter's content can be found, as a path inside the book, an online URL and
 * a local path, together with its size in bytes, a bit-flag word and the pages it relates to.
 * ChapterInfo holds one of these for its own content and a list of them for referenced resources.
 */
package com.bravadex.android.readsdk.api;

import java.util.ArrayList;

public class ChapterResource {
    private int chapterIndex;
    private String innerPath;
    private String onlineUrl;
    private String localPath;
    /**
     * No getter; the bits are read only through hasFlag2 and hasFlag4, so for example flag 6 makes
     * both true.
     */
    private int flag;
    private int byteSize;

    private ArrayList<PageOffset> relatedPages;

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public String getInnerPath() {
        return innerPath;
    }

    public void setInnerPath(String innerPath) {
        this.innerPath = innerPath;
    }

    public String getOnlineUrl() {
        return onlineUrl;
    }

    public void setOnlineUrl(String onlineUrl) {
        this.onlineUrl = onlineUrl;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public int getByteSize() {
        return byteSize;
    }

    public void setByteSize(int byteSize) {
        this.byteSize = byteSize;
    }

    public ArrayList<PageOffset> getRelatedPages() {
        return relatedPages;
    }

    public void setRelatedPages(ArrayList<PageOffset> relatedPages) {
        this.relatedPages = relatedPages;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public boolean hasFlag2() {
        return (this.flag & 2) == 2;
    }

    public boolean hasFlag4() {
        return (this.flag & 4) == 4;
    }
}
