/*
 * Mutable holder for everything one share needs: text, title, target URL, image source, platform,
 * listeners, board items and display options. ShareBuilder fills it and ShareBaseActivity reads
 * it. A null platform means the user picks one on the board, which then stores its choice back
 * here.
 */
package com.bravadex.android.service.share;

import com.bravadex.android.service.PlatformConfig;

import java.util.ArrayList;
import java.util.List;

public class ShareData {
    private String mTitle;
    private String mText;
    private String mTargetUrl;
    /**
     * Null until preset or chosen on the board; buildShareAction and the install checks read it.
     */
    private PlatformConfig.PLATFORM platform;
    private ShareResultListener resultListener;
    private String mImageUrl;
    private boolean imageNeedsLoad;
    /**
     * Defaults to 0 unless ShareBuilder's constructor or setImageResId sets it.
     */
    private int imageResId;
    /**
     * Stays null until the first addItem, so getItems can return null.
     */
    private List<ShareBookInfo> items;
    private boolean nightMode;
    /**
     * Starts empty; getPlatforms returns this same list, so callers fill it in place.
     */
    private List<PlatformConfig.PLATFORM> platforms = new ArrayList<>();
    private PlatformListener platformListener;
    /**
     * Board background resource, white by default.
     */
    private int backgroundResId = android.R.color.white;

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        mText = text;
    }

    public String getTargetUrl() {
        return mTargetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        mTargetUrl = targetUrl;
    }

    public PlatformConfig.PLATFORM getPlatform() {
        return platform;
    }

    public void setPlatform(PlatformConfig.PLATFORM platform) {
        this.platform = platform;
    }

    public ShareResultListener getResultListener() {
        return resultListener;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    public boolean isImageNeedsLoad() {
        return imageNeedsLoad;
    }

    public void setImageNeedsLoad(boolean imageNeedsLoad) {
        this.imageNeedsLoad = imageNeedsLoad;
    }

    public int getImageResId() {
        return imageResId;
    }

    public void setImageResId(int imageResId) {
        this.imageResId = imageResId;
    }

    public void addItem(ShareBookInfo book) {
        // Created on the first addItem; duplicates are kept.
        if (items == null) {
            items = new ArrayList<>();
        }
        items.add(book);
    }

    public List<ShareBookInfo> getItems() {
        return items;
    }

    public boolean isNightMode() {
        return nightMode;
    }

    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
    }

    public List<PlatformConfig.PLATFORM> getPlatforms() {
        return platforms;
    }

    public PlatformListener getPlatformListener() {
        return platformListener;
    }

    public void setPlatformListener(PlatformListener platformListener) {
        this.platformListener = platformListener;
    }

    public int getBackgroundResId() {
        return backgroundResId;
    }
}
