package com.bravadex.tmreader.reader.render;

/**
 * 绘制类型
 */
public enum DrawType {

    /**
     * 绘制正常阅读页面
     */
    DRAW_PAGE_TYPE,
    /**
     * 绘制加载中页面
     */
    DRAW_LOADING_TYPE,
    /**
     * 绘制付费页面
     */
    DRAW_PAY_PAGE_TYPE,
    /**
     * 绘制连接失败页面
     */
    DRAW_NO_NETWORK_PAGE_TYPE,
    /**
     * 绘制刷新中页面
     */
    DRAW_REFRESH_TYPE,
    /**
     * 绘制内容加载失败页面
     */
    DRAW_CONTENT_FAIL_PAGE_TYPE,
    /**
     * 绘制目录加载失败页面
     */
    DRAW_CATALOG_FAIL_PAGE_TYPE,
    /**
     * 绘制书籍信息获取失败页面
     */
    DRAW_BOOKINFO_FAIL_PAGE_TYPE,
    /**
     * 书籍已下架
     */
    DRAW_BOOK_OFFSHELF,
    /**
     * 绘制空章节页面
     */
    DRAW_EMPTY_CHAPTER

}
