package com.bravadex.tmreader.reader.paint;

/**
 * 阅读器中的各类画笔
 */
public enum ReaderPaintType {

    /**
     * 标题画笔
     */
    PAINT_TITLE_TYPE,
    /**
     * 按钮画笔
     */
    PAINT_BUTTON_TYPE,
    /**
     * 顶底部提示画笔
     */
    PAINT_TIP_TYPE,
    /**
     * 阅读头部信息画笔
     */
    PAINT_TOP_TYPE,
    /**
     * 阅读底部信息画笔
     */
    PAINT_BOTTOM_TYPE,
    /**
     * 错误页标题画笔
     */
    PAINT_ERROR_TITLE,
    /**
     * 错误页内容画笔
     */
    PAINT_ERROR_CONTENT,
    /**
     * 错误页按钮画笔
     */
    PAINT_ERROR_BUTTON
}
