/*
 * Payload for shelf events posted through EventDispatcher; the event field holds one of the EVENT_
 * codes below.
 */
package com.bravadex.tmreader.business.bookshelf.data;

import com.bravadex.tmreader.business.bookshelf.data.bookmark.BookChapterInfo;
import com.melnetro.android.NoProGuard;

public class BookShelfEvent implements NoProGuard {
    public static final int EVENT_SYNC_BOOKMARK = 0;
    public static final int EVENT_REFRESH_ADD_BOOKMARK = 4;
    public static final int EVENT_REFRESH_READ_STATE = 5;
    public static final int EVENT_REFRESH_DELETE_BOOKMARK = 6;
    public static final int EVENT_REFRESH_BOOKMARK_BY_ACOUNT_CHANGE = 7;

    /**
     * Holds one of the EVENT_ constants; the codes do not form a contiguous range.
     */
    public int event;
    public int affectMarkNum;
    public BookChapterInfo info;
    public boolean refreshBookMarkList;// 是否刷新书签列表
}
