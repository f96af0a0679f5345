/*
 * Holds the options for opening the image browser: the ImageItems and start position, display
 * flags, an optional colour filter, the source view's rect, an open type and a browse mode.
 * Setters only store values, and getValidStartIndex checks the start position against the list
 * only when read, so the index can be set before or after the items. Save, open type and browse
 * mode have getters but no setters here, so they stay false, FADE and PREVIEW.
 */
package com.bravadex.tmreader.ui.image.browser;

import android.graphics.ColorMatrixColorFilter;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

/**
 * 启动图片浏览的参数
 */
public class LaunchParams {

    public enum OpenType {
        LEFTRIGHT, 	        // 左右滑动
        FADE  	            // 直接切换，渐隐渐出
    }

    public enum BrowseMode {
        PREVIEW,			// 预览模式
        DETAILS,			// 详细信息模式
    }

    private boolean saveEnabled;		// 是否开启保存按钮，默认为false
    private boolean zoomEnabled;		// 是否可以缩放，默认为false

    /**
     * Starts empty: addUrls appends to it and setItems replaces its contents.
     */
    private List<ImageItem> items = new ArrayList<>(); // 图片（url的集合）
    private int startIndex;				// 图片在图片集中的位置
    private boolean showIndicator;		// 是否显示指示器
    private boolean fullScreen;			// 是否全屏显示
    private BrowseMode browseMode = BrowseMode.PREVIEW;	// 浏览模式，默认为预览模式
    private OpenType openType = OpenType.FADE;
    private Rect sourceRect; 			// 来源 View 区域

    /**
     * Thumbnails and finish-on-touch default to true, unlike the other flags.
     */
    private boolean showThumbnails = true;

    private boolean allowShare = false;		// 允许分享，默认为false

    private boolean finishOnTouch = true;

    private ColorMatrixColorFilter colorFilter = null;

    public ColorMatrixColorFilter getColorFilter() {
        return colorFilter;
    }

    /**
     * 设置图片 ColorFilter
     */
    public void setColorMatrixColorFilter(ColorMatrixColorFilter colorFilter) {
        this.colorFilter = colorFilter;
    }

    /**
     * 是否展示缩略图
     */
    public boolean isShowThumbnails() {
        return showThumbnails;
    }

    /**
     * 设置是否展示缩略图
     */
    public void setShowThumbnails(boolean showThumbnails) {
        this.showThumbnails = showThumbnails;
    }

    /**
     * 是否允许分享，默认不允许
     */
    public boolean isAllowShare() {
        return allowShare;
    }

    /**
     * 是否允许分享
     */
    public void setAllowShare(boolean allowShare) {
        this.allowShare = allowShare;
    }

    /**
     * 单击图片是否退出
     */
    public boolean isFinishOnTouch() {
        return finishOnTouch;
    }

    /**
     * 单击图片是否退出
     */
    public void setFinishOnTouch(boolean finishOnTouch) {
        this.finishOnTouch = finishOnTouch;
    }

    /**
     * 是否全屏显示
     */
    public boolean isFullScreen() {
        return fullScreen;
    }

    /**
     * 设置是否全屏显示
     */
    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    /**
     * 设置来源 View 区域
     */
    public void setSourceRect(Rect sourceRect) {
        this.sourceRect = sourceRect;
    }

    /**
     * 获取来源 View 区域
     */
    public Rect getSourceRect() {
        return sourceRect;
    }

    /**
     * 一组图片的url集合
     * @param urls urls可能为网络地址、本地文件地址
     */
    public void addUrls(List<String> urls) {
        // A null or empty list is ignored. Each URL becomes an item with null caption, title and
        // extra info, and duplicates are kept.
        if (urls != null && !urls.isEmpty()) {
            for (String url : urls) {
                ImageItem item = new ImageItem(url, null, null);
                items.add(item);
            }
        }
    }

    /**
     * 设置多张图片
     * @param items 图片内容
     */
    public void setItems(List<ImageItem> items) {
        // A null or empty list leaves the current items in place instead of clearing them;
        // otherwise the given items replace the current ones in this object's own list.
        if (items != null && !items.isEmpty()) {
            this.items.clear();
            this.items.addAll(items);
        }
    }

    /**
     * 图片在列表中的索引位置
     * @param startIndex 如果小于0或者大于等于列表长度，则取0
     */
    public void setStartIndex(int startIndex) {
        // Stored as given; the range check happens in getValidStartIndex.
        this.startIndex = startIndex;
    }

    /**
     * 是否显示指示器
     */
    public void setShowIndicator(boolean showIndicator) {
        this.showIndicator = showIndicator;
    }

    /**
     * Returns the internal list itself, so a caller's changes to it change these params.
     */
    public List<ImageItem> getItems() {
        return items;
    }

    public int getValidStartIndex() {
        int size = items != null ? items.size() : 0;
        // With 3 items, an index of 2 returns 2, while 3 or -1 falls back to 0.
        if (startIndex >= 0 && startIndex < size) {
            return startIndex;
        }
        return 0;
    }

    public boolean isShowIndicator() {
        return showIndicator;
    }

    public boolean isZoomEnabled() {
        return zoomEnabled;
    }

    public void setZoomEnabled(boolean enabled) {
        zoomEnabled = enabled;
    }

    public boolean isSaveEnabled() {
        return saveEnabled;
    }

    public OpenType getOpenType() {
        return openType;
    }

    public BrowseMode getBrowseMode() {
        return browseMode;
    }
}
