/*
 * Tracks per-book chapter state in a concurrent map from chapter index to ChapterAccessState, next
 * to the book's pay info. It answers lock, cache, download and page-load questions by comparing
 * each entry's state code with fixed values. Pay checks run first, so a paid or free book never
 * reports a locked chapter. For a missing entry, every per-chapter query except isChapterFree
 * returns false.
 */
package com.bravadex.tmreader.reader.model;

import com.melnetro.android.bookinfo.PayBookInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 维持一本书的章节状态缓存
 */
public class ChapterStateCache {
    /**
     * ConcurrentHashMap, so reads and writes from different threads need no outside lock; it
     * rejects null values on put.
     */
    private final Map<Integer, ChapterAccessState> chapterStates = new ConcurrentHashMap<>();
    private final PayBookInfo bookInfo;
    /**
     * Book-level status code, starting at 2. Only -3 and -8 are tested, by isStatusPending and
     * isStatusStopped.
     */
    private int status = 2;
    private String filePath;

    public ChapterStateCache(PayBookInfo bookInfo) {
        this.bookInfo = bookInfo;
    }

    public PayBookInfo getBookInfo() {
        return bookInfo;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getBookId() {
        return bookInfo.getBookId();
    }

    /**
     * Keeps the first state stored for a key and drops later values, so changes must go to the
     * existing ChapterAccessState instead of a new one.
     */
    public void putChapterStateIfAbsent(int key, ChapterAccessState value) {
        ChapterAccessState cache = chapterStates.get(key);
        if (cache == null) {
            chapterStates.put(key, value);
        }
    }

    public ChapterAccessState getChapterState(int key) {
        return chapterStates.get(key);
    }

    public boolean isChapterLocked(int id) {
        final PayBookInfo payBookInfo = bookInfo;
        // Locks apply only to a book that is neither paid nor free. Even then, a chapter is locked
        // only when its entry exists with state -4.
        if (payBookInfo != null && !payBookInfo.isPaid() && !payBookInfo.isFree()) {
            ChapterAccessState accessState = getChapterState(id);
            return accessState != null && accessState.getState() == -4;
        }
        return false;
    }

    /**
     * The whole book reads without locks when it is bought or free.
     */
    public boolean hasBookAccess() {
        return bookInfo != null && (bookInfo.isPaid() || bookInfo.isFree());
    }

    /**
     * Read without a purchase: a free book, or an open chapter of a book not bought.
     */
    public boolean isChapterFree(int id) {
        // If the book is not paid and not free, a chapter with state -4 is locked and gives false,
        // while state 1 gives true. A paid, non-free book always gives false.
        return bookInfo != null && (bookInfo.isFree() || !bookInfo.isPaid()) && !isChapterLocked(id);
    }

    public boolean isContentReady(int id) {
        ChapterAccessState accessState = getChapterState(id);
        // Ready when the loaded flag is set or the state is 1, the same value isChapterCached
        // tests.
        return accessState != null && (accessState.isLoaded() || accessState.getState() == 1);
    }

    public boolean isChapterCached(int id) {
        ChapterAccessState accessState = getChapterState(id);
        return accessState != null && accessState.getState() == 1;
    }

    public boolean isChapterFailed(int id) {
        ChapterAccessState accessState = getChapterState(id);
        return accessState != null && accessState.getState() == -1;
    }

    public boolean isChapterQueued(int id) {
        ChapterAccessState accessState = getChapterState(id);
        return accessState != null && accessState.getState() == -7;
    }

    public boolean isChapterDownloading(int id) {
        ChapterAccessState accessState = getChapterState(id);
        return accessState != null && accessState.getState() == -6;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isStatusPending() {
        return status == -3;
    }

    public boolean isStatusStopped() {
        return status == -8;
    }

    public boolean isPageLoaded(int chapterIndex, int pageIndex) {
        ChapterAccessState chapterAccessState = getChapterState(chapterIndex);
        return chapterAccessState != null && chapterAccessState.containsPageIndex(pageIndex);
    }
}
