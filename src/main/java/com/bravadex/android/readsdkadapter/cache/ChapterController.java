package com.bravadex.android.readsdkadapter.cache;

import com.bravadex.android.readsdk.api.ChapterInfo;

/**
 * 章节加载控制接口。
 */
public interface ChapterController {
    /**
     * 把当前章节信息交给控制器。
     *
     * @param chapter 阅读器当前章节。
     */
    void attachChapter(ChapterInfo chapter);

    /**
     * 加载章节信息。
     *
     * @param chapter  阅读目录章节。
     * @param callback 章节加载或跳过时的回调。
     */
    void loadChapter(ChapterInfo chapter, ChapterCallback callback);

    /**
     * 判断当前章节是否已缓存。
     * @param chapter 阅读目录章节。
     * @return 是否已缓存。
     */
    boolean isChapterCached(ChapterInfo chapter);

    /**
     * 判断该章节是否需要下载内容。
     *
     * @param chapter 阅读目录章节。
     * @return {@code true} 表示需要下载。
     */
    boolean shouldDownload(ChapterInfo chapter);

    /**
     * 在阅读目录初始化完成之后调用。
     *
     * @param chapter 当前阅读章节。
     */
    void onChapterReady(ChapterInfo chapter);

    /**
     * 返回 true 表示该章节已经设置了加载任务。
     *
     * @param chapterIndex 章节索引。
     * @return {@code true} 表示该章节已经有加载任务。
     */
    boolean isPreloading(int chapterIndex);

    /**
     * 章节未走下载流程时的通知。
     *
     * @param chapterIndex 目标章节索引。
     */
    void onChapterError(int chapterIndex);

    /**
     * 资源释放。
     */
    void onDestroy();
}
