package com.bravadex.android.readsdkadapter.cache;

import com.bravadex.android.readsdk.api.ChapterInfo;

/**
 * 章节加载结果回调。
 */
public interface ChapterCallback {
    /**
     * 章节加载完成。
     *
     * @param chapterInfo 章节信息。
     */
    void onChapterLoaded(ChapterInfo chapterInfo);

    /**
     * 章节加载被跳过。
     *
     * @param chapterInfo 章节信息。
     */
    void onChapterSkipped(ChapterInfo chapterInfo);
}
