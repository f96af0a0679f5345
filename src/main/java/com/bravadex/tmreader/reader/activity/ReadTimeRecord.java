/*
 * Holds one immutable reading-time entry and turns it into display text. formatDate treats
 * startTime as seconds and formats it with one pattern shared by all instances. formatDuration
 * picks the largest unit that fits. getBookName looks the book up on the bookshelf, and toString
 * joins all three.
 */
package com.bravadex.tmreader.reader.activity;

import com.bravadex.tmreader.business.bookshelf.data.BookMarkManager;
import com.bravadex.tmreader.business.bookshelf.data.bookmark.BookMarkInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ReadTimeRecord {

    private static SimpleDateFormat dateUtil;

    /**
     * 表示阅读的日期
     */
    public final long startTime;

    /**
     * 表示阅读的书籍Id
     */
    public final String bookId;

    /**
     * 表示阅读的时长，以毫秒为单位
     */
    public final int duration;

    public ReadTimeRecord(long startTime, String bookId, int duration) {
        this.startTime = startTime;
        this.bookId = bookId;
        this.duration = duration;
    }

    public synchronized String formatDate() {
        if (dateUtil == null) {
            // Created on first use with the default locale and kept in a static field shared by
            // all instances.
            dateUtil = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault());
        }
        // One second is added to the stored seconds before they are converted to milliseconds for
        // Date.
        return dateUtil.format(new Date((startTime + 1) * 1000));
    }

    /**
     * The unit follows the size of the value: 999 gives "999毫秒", and 125,000 gives 2 minutes plus
     * 5,000 ms, so "2分5秒". 3,720,000 gives "1时2分"; seconds are dropped from the hour form, and
     * negative values land in the first branch.
     */
    public String formatDuration() {
        if (duration < 1000) {
            return duration + "毫秒";
        }
        if (duration < 60 * 1000) {
            return duration / 1000 + "秒";
        }
        if (duration < 60 * 60 * 1000) {
            return duration / (60 * 1000) + "分" + duration % (60 * 1000) / 1000 + "秒";
        }
        return duration / (60 * 60 * 1000) + "时" + duration % (60 * 60 * 1000) / (60 * 1000) + "分";
    }

    public String getBookName() {
        // A book that has no bookmark entry gets the placeholder text instead of a name.
        BookMarkInfo info = BookMarkManager.getInstance().findBookMark(bookId);
        if (info != null) {
            return info.getBookName();
        }
        return "[未加书架]";
    }

    @Override
    public String toString() {
        return "ReadTime{" +
                formatDate() +
                ", bookId=" + bookId +
                ", " + getBookName() +
                ", " + formatDuration() +
                '}';
    }
}
