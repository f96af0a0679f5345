/*
 * Maps the engine's integer page-turn result codes to this enum. Codes 1 and 5 turn a page, 2 and
 * 6 cross a chapter, 3–4 and 7–8 hit an end, and 0, 9 or any other code give NONE.
 */
package com.bravadex.tmreader.reader.model;

// 事件结果
public enum PageTurnResult {
    NEXT_PAGE,       // 下一页
    PREV_PAGE,       // 上一页
    NEXT_CHAPTER,    // 下一章
    PREV_CHAPTER,    // 上一章
    NO_NEXT, // 没有下一页
    NO_PREV, // 没有上一页
    NONE;

    public static PageTurnResult  getResult(int code) {
        switch (code) {
            case 0:
                return NONE;
            case 1:
                return NEXT_PAGE;
            case 2:
                return NEXT_CHAPTER;
            case 3:
            case 4:
                return NO_NEXT;
            case 5:
                return PREV_PAGE;
            case 6:
                return PREV_CHAPTER;
            case 7:
            case 8:
                return NO_PREV;
            case 9:
                return NONE;
            default:
                return NONE;
        }
    }
}
