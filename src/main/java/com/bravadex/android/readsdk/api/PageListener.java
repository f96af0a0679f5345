/*
 * Callback contract for PageEvents. Each method runs on the main thread, for each registered
 * listener in registration order, once per notify call. onContentChanged carries no position, and
 * PageEvents drops repeats for the same composed chapter and page before calling it.
 */
package com.bravadex.android.readsdk.api;

import com.bravadex.android.readsdk.content.MarkInfo;

public interface PageListener {

    /**
     * 翻下一页
     */
    void onTurnNext(boolean animated);

    /**
     * 翻上一页
     */
    void onTurnPrev(boolean animated);

    /**
     * 翻页到最后
     */
    void onReachLast();

    /**
     * 翻页到开始
     */
    void onReachFirst();

    /**
     * 无上一章
     */
    void onNoPrevChapter();

    /**
     * 无下一章
     */
    void onNoNextChapter();

    /**
     * 一次完整的进度改变
     *
     * @param markInfo 当前书籍的位置
     */
    void onTurnFinished(MarkInfo markInfo);

    /**
     * 页面内容发生变化
     */
    void onContentChanged();

}
