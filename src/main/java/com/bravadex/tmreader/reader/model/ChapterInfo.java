/*
 * Plain data node for one table-of-contents entry: volume and chapter ids, title, free flag, page
 * span, word count and an extra string. The children list holds lower-level entries, so a whole
 * catalog forms a tree. The accessors only read and write fields, with no validation or linking
 * between startPage and endPage.
 */
package com.bravadex.tmreader.reader.model;

import java.util.List;

public class ChapterInfo {

    private int level;
    private String volumeId;
    private String chapterId;
    private String title;
    private boolean isFree;
    private String preview;

    private int startPage;
    private int endPage;
    private int level2;
    private int wordCount;
    private String extra;
    /**
     * 二级目录，三级目录，依次类推
     */
    private List<ChapterInfo> children;

    /**
     * Returns the stored list itself, which stays null until setChildren is called, so code
     * walking the tree must handle null at leaves.
     */
    public List<ChapterInfo> getChildren() {
        return children;
    }

    public void setChildren(List<ChapterInfo> children) {
        this.children = children;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getStartPage() {
        return startPage;
    }

    public void setStartPage(int startPage) {
        this.startPage = startPage;
    }

    public int getEndPage() {
        return endPage;
    }

    public void setEndPage(int endPage) {
        this.endPage = endPage;
    }

    public int getLevel2() {
        return level2;
    }

    public void setLevel2(int level2) {
        this.level2 = level2;
    }

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getVolumeId() {
        return this.volumeId;
    }

    public void setVolumeId(String volumeId) {
        this.volumeId = volumeId;
    }

    public int getWordCount() {
        return this.wordCount;
    }

    public void setWordCount(int wordCount) {
        this.wordCount = wordCount;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public boolean isFree() {
        return isFree;
    }

    public void setFree(boolean isFree) {
        this.isFree = isFree;
    }

    public String getExtra() {
        return this.extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    @Override
    public String toString() {
        // Joins the id and title with no separator, and a null field prints as "null". For
        // example, "c1" and "Intro" give "c1Intro".
        return chapterId + title;
    }
}
