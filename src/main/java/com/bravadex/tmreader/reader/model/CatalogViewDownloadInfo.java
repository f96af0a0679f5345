package com.bravadex.tmreader.reader.model;

import java.io.Serializable;

/**
 * 新目录下缓存详情
 */
public class CatalogViewDownloadInfo implements Serializable {

    /** ui状态 待更新 */
    public static final int UI_STATE_EMPTY = 0;
    /** 下载全本 */
    public static final int DOWNLOAD_ALLBOOK = 1;
    /** 批量购买 */
    public static final int DONWLOAD_PAID = 2;
    /** ui状态 暂停中 */
    public static final int UI_STATE_PAUSED = 4;
    /** ui状态 失败 */
    public static final int UI_STATE_FAILED = 5;
    /** ui状态 完成 */
    public static final int UI_STATE_FINISHED = 6;

    /** 下载处理的书籍id */
    public String bookId;
    /**
     * 待更新=0
     */
    public int uiState;
    /**
     * 书籍类型
     */
    public int bookType;
    /**
     * 下载类型
     */
    public int bagType;
    /**
     * 按钮文案
     */
    public String buttonText;
    /**
     * 按钮操作类型
     */
    public int buttonType;
    /**
     * 是否可以点击
     */
    public boolean canClick;
    /**
     * 按钮禁用 灰色
     */
    public boolean disable;
    /**
     * 是否处于下载状态
     */
    public boolean isDownloading;
}
