/*
 * Holds one browser image: its URL, with an optional caption, title and extra text. Width and
 * height are set only through setters and stay 0 until then; the three-argument constructor passes
 * a null caption.
 */
package com.bravadex.tmreader.ui.image.browser;

/**
 * 图片对象
 */
public class ImageItem {

    private String mUrl;
    private String caption;// 图片的介绍内容
    private String mTitle;
    private int mWidth;
    private int mHeight;
    private String extraInfo; // 额外信息

    public ImageItem(String url, String title, String extraInfo) {
        this(url, null, title, extraInfo);
    }

    public ImageItem(String url, String caption, String title, String extraInfo) {
        this.mUrl = url;
        this.caption = caption;
        this.mTitle = title;
        this.extraInfo = extraInfo;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getCaption() {
        return caption;
    }

    public void setHeight(int mHeight) {
        this.mHeight = mHeight;
    }

    public void setWidth(int mWidth) {
        this.mWidth = mWidth;
    }
}
