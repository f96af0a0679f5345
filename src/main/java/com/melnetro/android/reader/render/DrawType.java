package com.melnetro.android.reader.render;

/**
 * draw 类型
 */
public enum DrawType {
	/**
	 * 绘制txt的类型
	 */
	DRAW_PAGE_TYPE,
	/**
	 * 绘制loading页的类型
	 */
	DRAW_LOADING_TYPE,
	/**
	 * 绘制付费页的类型
	 */
	DRAW_PAY_PAGE_TYPE,
	/**
	 * 绘制无网络页的类型
	 */
	DRAW_NO_NETWORK_PAGE_TYPE,
	/**
	 *绘制刷新页的类型
	 */
	DRAW_REFRESH_TYPE,
	/**
	 *绘制章节内容下载错误页
	 */
	DRAW_CONTENT_FAIL_PAGE_TYPE,
	/**
	 *绘制目录下载失败页
	 */
	DRAW_CATALOG_FAIL_PAGE_TYPE,
	/**
	 *绘制书籍下载失败页
	 */
	DRAW_BOOKINFO_FAIL_PAGE_TYPE,
	/**
	 * 绘制已下架提示页
	 */
	DRAW_BOOK_OFFSHELF,
	/**
	 * 绘制空章节内容页
	 */
	DRAW_EMPTY_CHAPTER,
}
