/*
 * Names each paint that the reader page drawing code can request, one constant per on-screen
 * element group.
 */
package com.melnetro.android.reader.paint;

/**
 * 绘制画笔类型
 */
public enum ReaderPaintType {
	/**
	 *绘制大章节信息(包括Loading页双喜临门那两行)
	 */
	PAINT_TITLE_TYPE,

	/**
	 *绘制按钮所用的画笔(包括Loading页,弹框)
	 */
	PAINT_BUTTON_TYPE,

	/**
	 *绘制提示文字(包括Loading页,弹框)
	 */
	PAINT_TIP_TYPE,

	/**
	 *绘制页面顶部的章节名,小章节名
	 */
	PAINT_TOP_TYPE,

	/*
	 *绘制页面底部的电量,时间等
	 */
	PAINT_BOTTOM_TYPE,

	/*
	 * 绘制下载失败模式下
	 */
	PAINT_ERROR_TITLE,
	PAINT_ERROR_CONTENT,
	PAINT_ERROR_BUTTON,
}
