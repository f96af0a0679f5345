/*
 * Static event hub for reader page events. Any thread may call a notify method: off the main
 * thread it reposts the same call to the main looper, so every listener callback runs on the main
 * thread in posting order. Listeners sit in a copy-on-write list, so adding or removing one during
 * a dispatch leaves the loop in progress unchanged. notifyContentChanged also remembers the last
 * composed chapter and page and drops repeat reports for that position, and resetLastPosition
 * clears this memory.
 */
package com.bravadex.android.readsdk.api;

import android.os.Handler;
import android.os.Looper;

import com.bravadex.android.readsdk.content.MarkInfo;
import com.bravadex.android.readsdk.util.SdkUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PageEvents {

    /**
     * Copy-on-write, so each for-each loop walks a snapshot and a listener may remove itself
     * inside a callback without a ConcurrentModificationException.
     */
    private static final List<PageListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Bound to the main looper when the class loads, so posted runnables always run on the main
     * thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * -1 means no position is recorded; only notifyContentChanged sets real values, and only for
     * composed pages.
     */
    private static int lastChapterIndex = -1;
    private static int lastChapterOffset = -1;

    /**
     * 注册回调事件
     */
    public static void addListener(PageListener listener) {
        // Duplicates are ignored, so each listener hears an event once.
        if (listeners.contains(listener)) return;
        listeners.add(listener);
        if (SdkConfig.DEBUG) SdkUtils.log("添加注册回调成功（" + listener + "）");
    }

    /**
     * 解除注册回调事件
     */
    public static void removeListener(PageListener listener) {
        // Removing a listener that was never added does nothing and logs nothing.
        if (listeners.contains(listener)) {
            listeners.remove(listener);
            if (SdkConfig.DEBUG) SdkUtils.log("解除注册回调成功（" + listener + "）");
        }
    }

    /**
     * 发送翻下一页事件
     */
    public static void notifyTurnNext(final boolean animated) {
        // Off the main thread the call is reposted with the captured argument and this invocation
        // returns; when the runnable runs on the main thread, the repeated call passes this check
        // and dispatches. The other notify methods use the same handoff.
        if (isNotMainThread()) {
            postToMain(new Runnable() {
                @Override
                public void run() {
                    notifyTurnNext(animated);
                }
            });
            return;
        }
        if (SdkConfig.DEBUG) SdkUtils.log("通知翻下一页");
        for (PageListener listener : listeners) {
            listener.onTurnNext(animated);
        }
    }

    /**
     * 发送翻上一页事件
     */
    public static void notifyTurnPrev(final boolean animated) {
        if (isNotMainThread()) {
            postToMain(new Runnable() {
                @Override
                public void run() {
                    notifyTurnPrev(animated);
                }
            });
            return;
        }
        if (SdkConfig.DEBUG) SdkUtils.log("通知翻上一页");
        for (PageListener listener : listeners) {
            listener.onTurnPrev(animated);
        }
    }

    /**
     * 发送翻到最后事件
     */
    public static void notifyReachLast() {
        if (isNotMainThread()) {
            postToMain(new Runnable() {
                @Override
                public void run() {
                    notifyReachLast();
                }
            });
            return;
        }
        if (SdkConfig.DEBUG) SdkUtils.log("通知翻页到最后");
        for (PageListener listener : listeners) {
            listener.onReachLast();
        }
    }

    /**
     * 发送翻到开始事件
     */
    public static void notifyReachFirst() {
        if (isNotMainThread()) {
            postToMain(new Runnable() {
                @Override
                public void run() {
                    notifyReachFirst();
                }
            });
            return;
        }
        if (SdkConfig.DEBUG) SdkUtils.log("通知翻页到开始");
        for (PageListener listener : listeners) {
            listener.onReachFirst();
        }
    }

    /**
     * 发送无上一章事件
     */
    public static void notifyNoPrevChapter() {
        if (isNotMainThread()) {
            postToMain(new Runnable() {
                @Override
                public void run() {
                    notifyNoPrevChapter();
                }
            });
            return;
        }
        if (SdkConfig.DEBUG) SdkUtils.log("通知没有上一章");
        for (PageListener listener : listeners) {
            listener.onNoPrevChapter();
        }
    }

    /**
     * 发送无下一章事件
     */
    public static void notifyNoNextChapter() {
        if (isNotMainThread()) {
            postToMain(new Runnable() {
                @Override
                public void run() {
                    notifyNoNextChapter();
                }
            });
            return;
        }
        if (SdkConfig.DEBUG) SdkUtils.log("通知没有下一章");
        for (PageListener listener : listeners) {
            listener.onNoNextChapter();
        }
    }

    /**
     * 本次翻页产生一个进度回调，类似事务结束来理解
     * @param markInfo 当前回调的位置
     */
    public static void notifyTurnFinished(final MarkInfo markInfo) {
        // Unlike notifyContentChanged, this has no duplicate filtering; every call reaches all
        // listeners with the same markInfo.
        if (isNotMainThread()) {
            postToMain(new Runnable() {
                @Override
                public void run() {
                    notifyTurnFinished(markInfo);
                }
            });
            return;
        }
        if (SdkConfig.DEBUG) SdkUtils.log("通知本次翻页结束");
        for (PageListener listener : listeners) {
            listener.onTurnFinished(markInfo);
        }
    }

    /**
     * 页面内容变化时通知，同一位置不重复通知
     * @param markInfo 当前页面的位置
     */
    public static void notifyContentChanged(final MarkInfo markInfo) {
        if (isNotMainThread()) {
            postToMain(new Runnable() {
                @Override
                public void run() {
                    notifyContentChanged(markInfo);
                }
            });
            return;
        }
        // Example: after a composed page at chapter 3, page 5, a second call for chapter 3, page 5
        // returns here and no listener is told. markInfo must not be null.
        if (lastChapterIndex == markInfo.getChapterIndex() && lastChapterOffset == markInfo.getPageIndex()) {
            return;
        }
        // 仅在排版完成时记录当前位置，否则清除记录
        if (markInfo.isComposed() ) {
            lastChapterIndex = markInfo.getChapterIndex();
            lastChapterOffset = markInfo.getPageIndex();

        } else {
            // After the reset, a later report for the same position is delivered again, for
            // example once that page is composed.
            resetLastPosition();
        }
        if (SdkConfig.DEBUG) SdkUtils.log("通知页面内容发生变化");
        for (PageListener listener : listeners) {
            listener.onContentChanged();
        }
    }

    /**
     * Public so a caller can force the next notifyContentChanged through even if the position is
     * unchanged; it runs on the calling thread with no main-thread handoff.
     */
    public static void resetLastPosition() {
        lastChapterIndex = -1;
        lastChapterOffset = -1;
    }

    private static boolean isNotMainThread() {
        // Looper.myLooper() is null on a thread without a looper, and that case also counts as not
        // the main thread.
        return (Looper.myLooper() != Looper.getMainLooper());
    }

    private static void postToMain(Runnable runnable) {
        mainHandler.post(runnable);
    }

}
