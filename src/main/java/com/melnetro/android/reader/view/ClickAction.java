/*
 * The possible results of a tap on the reader page: show the menu, go back a page, or go forward a
 * page.
 */
package com.melnetro.android.reader.view;

/**
 * 点击触发,判断显示菜单还是翻页
 */
public enum ClickAction {
	MENU,
	PREV_PAGE,
	NEXT_PAGE,
}
