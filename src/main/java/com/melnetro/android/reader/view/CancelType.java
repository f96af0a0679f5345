package com.melnetro.android.reader.view;

/**
 * 滑动触发翻页时显示下一页或前一页,主要用于快速滑动时,手指停顿丢弃翻页时,判断是显示哪个页面
 */
public enum CancelType {
	/* 下一页 */
	CANCEL_TURN_NEXT,
	/* 前一页 */
	CANCEL_TURN_PRE
}
