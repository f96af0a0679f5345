package com.melnetro.android.reader.model;

import java.io.Serializable;

/**
 * 首次进入目录页，需要判断按钮的状态
 * 按钮要根据以下逻辑进行显示：
 * 1，当前书籍是否有付费章节，例如《莽荒纪》3000多章里，有免费章节，也有付费章节
 * 2，如果有付费章节，需要判断是否购买了整本（包月和包季也属于购买了整本）
 * 3，判断是否正在下载

 * 全本购买
 * 未登录/已登录未付费/未下载：全本购买
 * 已登录未付费/下载：下载中
 * 已登录未付费/下载暂停：继续下载
 * 已付费/未下载：已购买
 * 已付费/下载：下载中
 * 已付费/下载暂停：继续下载
 *
 * 全本下载
 * 未登录/已登录未付费/未下载：全本下载
 * 已登录未付费/下载：下载中
 * 已登录未付费/下载暂停：继续下载
 * 已付费/未下载：全本下载
 * 已付费/下载：下载中
 * 已付费/下载暂停：继续下载
 * 已付费/下载完成：已下载
 *
 * 所有章节是否都免费
 * 未登录/未下载：全本下载
 * 未登录/下载中：下载中
 * 未登录/下载暂停：继续下载
 * 未登录/下载失败：下载失败
 * 未登录/下载完成：已下载
 *
 *
 * "buttonText": "全文购买",
 * "buttonType": 2,  1全文下载，2全文购买，3...
 * "canClick": false,
 *
 * "disable": true,  是否可点击
 * "isDownloading": true, 判断是否登录且下载
 * "uiState": 3  状态
 */
public class CatalogViewDownloadInfo implements Serializable {


	/**
	 * 滑动停止方式触发的下载按钮
	 */
	public static final int DOWNLOAD_ALLBOOK = 1;
	/**
	 * 判断是否有收费章节的下载按钮
	 */
	public static final int DONWLOAD_PAID = 2;

	/**
	 * 刷新按钮，clickable=false，不可再点
	 */
	public static final int UI_STATE_EMPTY = 0;

	/**
	 * 下载暂停
	 */
	public static final int UI_STATE_PAUSED = 4;
	/**
	 * 下载失败
	 */
	public static final int UI_STATE_FAILED = 5;
	/**
	 * 下载完成
	 */
	public static final int UI_STATE_FINISHED = 6;

	/**
	 * 书id
	 */
	public String bookId;

	/**
	 * 0：免费小说
	 * 1：付费小说，且末章为收费章节
	 * 2：付费小说，但末章为免费章节
	 */
	public int bookType;


	/**
	 * 1：点击下载全本后显示的一组按钮
	 * 2：普通的一组按钮
	 */
	public int bagType;

	/**
	 * Per the class comment, true only when the user is logged in and a download of this book is
	 * under way.
	 */
	public boolean isDownloading;

	/**
	 * 按钮要显示的文案
	 */
	public String buttonText;

	/**
	 * 刷新按钮、下载全本、载暂停、下载失败、下载完成
	 * 0、1、2、4、5、6
	 */
	public int uiState;
	/**
	 * canClick and disable are separate flags set by callers; nothing in this class keeps them
	 * consistent.
	 */
	public boolean canClick;
	/**
	 * 1 (DOWNLOAD_ALLBOOK) for whole-book download, 2 (DONWLOAD_PAID) for whole-book purchase.
	 */
	public int buttonType;
	public boolean disable;
}
