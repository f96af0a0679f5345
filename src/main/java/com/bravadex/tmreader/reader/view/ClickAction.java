/*
 * Names the action a tap triggers: menu, previous page or next page.
 */
package com.bravadex.tmreader.reader.view;

public enum ClickAction {

	/**
	 * 菜单事件动作
	 */
	MENU,
	/**
	 * 上一页事件动作
	 */
	PREV_PAGE, 
	/**
	 * 下一页事件动作
	 */
	NEXT_PAGE

}
