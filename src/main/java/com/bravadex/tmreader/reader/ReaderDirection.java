package com.bravadex.tmreader.reader;

/**
 * 跳转的方向
 */
public enum ReaderDirection {
    /**
     * Reordering the constants changes ordinal() and compareTo results.
     */
    NEXT_PAGE, // 下一页
    NEXT_CHAPTER, // 下一章
    PREV_CHAPTER, // 上一章
    PREV_PAGE, // 上一页
    CURRENT, // 当前页
    SPECIFIED,
    SPECIFIED_NEXT,
    SPECIFIED_PRE,
    REVERT_NEXT_CHAPTER, // 回退后的下一章
    REVERT_PREV_CHAPTER; // 回退后的上一章
}
