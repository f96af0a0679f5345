/*
 * Holds the reading state of one open book: its engine id, chapter count, current position and a
 * small cache of laid-out chapters. The position is kept as a Bookmark or a MarkInfo; setting one
 * drops the other, and the getters rebuild the missing form from the one present through the
 * Reader. The chapter cache keeps to four entries after an insert, evicting the chapter farthest
 * from the one just added and telling the caller which index it dropped.
 */
package com.bravadex.android.readsdk.content;

import android.util.Log;

import com.bravadex.android.readsdk.api.Bookmark;
import com.bravadex.android.readsdk.api.ChapterInfo;
import com.bravadex.android.readsdk.api.SdkConfig;
import com.bravadex.android.readsdk.util.SdkUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Controlling page index and loading status.
 */
public class ReadController {

    /**
     * Zero means no book is open; guarded by this object's lock, unlike the other fields.
     */
    private long bookId;
    private int chapterCount;

    private Bookmark bookmark;
    private MarkInfo markInfo;
    private int scroll;

    private final Map<Integer, ChapterInfo> chapterCache;
    private final Reader reader;

    public ReadController(Reader reader) {
        this.reader = reader;
        chapterCache = new ConcurrentHashMap<>();
        // Starts with an empty bookmark, so the position reads as chapter 0 before anything is
        // set.
        bookmark = new Bookmark();
    }

    public synchronized long getBookId() {
        return bookId;
    }

    public synchronized void setBookId(long bookId) {
        this.bookId = bookId;
    }

    /**
     * Replaces the book id and returns the previous one.
     */
    synchronized long swapBookId(long bookId) {
        // Read and write happen under one lock, so no other synchronized setter can slip in
        // between.
        long old = this.bookId;
        this.bookId = bookId;
        return old;
    }

    public synchronized boolean isOpen() {
        return bookId != 0;
    }

    public int getChapterCount() {
        return chapterCount;
    }

    /**
     * set the count of whole book chapters.
     *
     * @param chapterCount the count of whole book.
     */
    public void setChapterCount(int chapterCount) {
        this.chapterCount = chapterCount;
    }


    public int getScroll() {
        return scroll;
    }

    public void setBookmark(Bookmark bookmark) {
        this.bookmark = bookmark;
        this.markInfo = null;
        if (SdkConfig.DEBUG) {
            SdkUtils.logTagged("CONTROLLER", "set Bookmark " + bookmark);
        }
    }

    public void setMarkInfo(MarkInfo mark) {
        this.markInfo = mark;
        this.bookmark = null;
        if (SdkConfig.DEBUG) {
            SdkUtils.logTagged("CONTROLLER", "set MarkInfo " + mark);
        }
    }

    public int getChapterIndex() {
        // The bookmark wins when both are present, as after getMarkInfo built a mark from it.
        if (bookmark != null) {
            return bookmark.getChapterIndex();
        } else if (markInfo != null) {
            return markInfo.getChapterIndex();
        } else {
            return 0;
        }
    }

    public int getPageIndex() {
        // A mark answers first; a bookmark's page is asked of the reader only once its chapter is
        // cached, otherwise 0.
        if (markInfo != null) {
            return markInfo.getPageIndex();
        }
        if (bookmark != null && isChapterCached(bookmark.getChapterIndex())) {
            return reader.getBookmarkPageIndex(bookmark);
        }
        return 0;
    }

    public Bookmark getBookmark() {
        if (bookmark == null) {
            if (markInfo != null) {
                // Converts the mark into a bookmark and keeps it, so both forms are set
                // afterwards.
                bookmark = reader.createBookmark(markInfo.getChapterIndex(), markInfo.getPageIndex());
            } else {
                // Neither form set: a blank bookmark is created and, in debug builds, logged with
                // the caller's stack.
                bookmark = new Bookmark();
                if (SdkConfig.DEBUG) {
                    SdkUtils.logTagged("CONTROLLER",
                            "get Bookmark error, create New " + Log.getStackTraceString(new Exception()));
                }
            }
        }
        return bookmark;
    }

    /**
     * 获取阅读位置信息。
     */
    public MarkInfo getMarkInfo() {
        if (markInfo == null) {
            markInfo = MarkInfo.fromBookmark(reader, this, getBookmark());
        }
        return markInfo;
    }

    /**
     * 清理临时阅读位置信息。
     */
    public void clearMarkInfo() {
        this.markInfo = null;
    }

    /**
     * 缓存章节信息。
     *
     * @param index 章节索引
     * @param info  章节信息
     * @return 如果有需要回收的章节，则返回章节索引值。
     */
    public Integer cacheChapter(int index, ChapterInfo info) {
        chapterCache.put(index, info);
        // Caching 1, 2, 3, 4 and then 9 removes 1, the farthest at distance 8, and returns 1; the
        // new index is never chosen since its distance is 0, and ties go to the first key met
        // while iterating.
        if (chapterCache.size() >= 5) {
            int removeIndex = findFarthestChapter(index);
            chapterCache.remove(removeIndex);
            return removeIndex;
        }
        // null rather than an index signals that nothing was evicted.
        return null;
    }

    /**
     * 找到缓存距离当前比较远的章节。
     */
    private int findFarthestChapter(int currentIndex) {
        int max = 0;
        int index = -1;
        Set<Integer> set = chapterCache.keySet();
        for (int i : set) {
            int d = currentIndex - i;
            if (Math.abs(d) > max) {
                max = Math.abs(d);
                index = i;
            }
        }
        return index;
    }

    /**
     * 判断该章节是否有缓存。
     */
    public boolean isChapterCached(int chapterIndex) {
        return chapterCache.containsKey(chapterIndex);
    }

    /**
     * 返回已缓存的章节索引并清空缓存。
     */
    public List<Integer> takeCachedIndexes() {
        // Copied before clearing so the caller keeps the indexes that were dropped.
        List<Integer> list = new ArrayList<>(chapterCache.keySet());
        chapterCache.clear();
        return list;
    }

    /**
     * 获取章节缓存信息。
     *
     * @param chapterIndex 章节索引
     */
    public ChapterInfo getChapter(int chapterIndex) {
        return chapterCache.get(chapterIndex);
    }

    public void clear() {
        // Resets position, count and cache but leaves bookId untouched.
        bookmark = null;
        markInfo = null;
        chapterCount = 0;
        scroll = 0;
        chapterCache.clear();
        if (SdkConfig.DEBUG) {
            SdkUtils.logTagged("CONTROLLER", "clear book info");
        }
    }
}
