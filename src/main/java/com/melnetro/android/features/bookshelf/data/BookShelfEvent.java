/*
 * An event record passed between the reader and the bookshelf. event holds one of the EVENT_*
 * codes 0 to 5, and info, affectMarkNum, eventPromptMsg and refreshBookMarkList carry the book and
 * bookmark details that code needs.
 */
package com.melnetro.android.features.bookshelf.data;

import com.melnetro.android.NoProGuard;
import com.melnetro.android.reader.business.book.BookParams;

public class BookShelfEvent implements NoProGuard{
    // 同步书签
    public static final int EVENT_SYNC_BOOKMARK = 0;

    // 检查更新
    public static final int EVENT_CHECK_UPDATE = 1;

    // 判断书籍(书架中图书)是否有折扣或优惠
    public static final int EVENT_CHECK_DISCOUNT = 2;

    /**
     * 更新书签和更新
     */
    public static final int EVENT_CHECK_UPDATE_AND_SYNC_BOOKMARK = 3;

    /**
     * 阅读器添加书签之后，书架需要刷新当前书信息
     */
    public static final int EVENT_REFRESH_ADD_BOOKMARK = 4;

    /**
     * 阅读后，书架需要刷新阅读状态
     */
    public static final int EVENT_REFRESH_READ_STATE = 5;

    // 书籍信息
    public BookParams info;

    // 事件
    public int event;

    // 书签影响的章节个数
    public int affectMarkNum;

    // 事件提示信息
    public String eventPromptMsg;

    // 是否刷新书签列表
    public boolean refreshBookMarkList;
}
