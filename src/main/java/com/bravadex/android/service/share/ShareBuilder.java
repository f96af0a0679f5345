/*
 * Fluent builder that fills one ShareData and passes it to ShareBaseActivity when share is called.
 * Each setter writes straight into that object and returns the builder for chaining. Leaving out
 * setPlatform makes the activity show the share board.
 */
package com.bravadex.android.service.share;

import android.content.Context;

import com.bravadex.android.service.PlatformConfig;

public class ShareBuilder {
    protected ShareData shareData = new ShareData();
    private Context mContext;

    /**
     * @param context     上下文
     * @param defaultIcon 默认的分享图标
     */
    public ShareBuilder(Context context, int defaultIcon) {
        // The default icon is used as the share image whenever no image URL is set.
        shareData.setImageResId(defaultIcon);
        this.mContext = context;
    }

    /**
     * 开始分享。</br>
     */
    public void share() {
        // Hands over this builder's ShareData through the activity's cache key; a later share call
        // replaces any earlier stored data.
        ShareBaseActivity.start(mContext, shareData);
    }

    /**
     * 设置分享平台监听。</br>
     */
    public ShareBuilder setPlatformListener(PlatformListener platformListener) {
        shareData.setPlatformListener(platformListener);
        return this;
    }

    /**
     * 设置默认平台。</br>
     */
    public ShareBuilder setPlatform(PlatformConfig.PLATFORM platform) {
        shareData.setPlatform(platform);
        return this;
    }

    /**
     * 设置分享内容。</br>
     */
    public ShareBuilder setText(String text) {
        shareData.setText(text);
        return this;
    }

    /**
     * 设置分享标题。</br>
     */
    public ShareBuilder setTitle(String title) {
        shareData.setTitle(title);
        return this;
    }

    /**
     * 设置分享网址。</br>
     */
    public ShareBuilder setTargetUrl(String targetUrl) {
        shareData.setTargetUrl(targetUrl);
        return this;
    }

    /**
     * 设置分享图标URL。</br>
     *
     * @param imageUrl       imageUrl
     * @param imageNeedsLoad imageUrl对应的网络图片是否需要拉取并生成封面图片。</br>
     */
    public ShareBuilder setImageUrl(String imageUrl, boolean imageNeedsLoad) {
        // With imageNeedsLoad true, the activity composes a cover from the cached network image.
        // With false, the URL itself is given to the Umeng image.
        shareData.setImageUrl(imageUrl);
        shareData.setImageNeedsLoad(imageNeedsLoad);
        return this;
    }

    /**
     * 添加分享的书籍。</br>
     *
     * @param book 要分享的书籍信息
     */
    public ShareBuilder addItem(ShareBookInfo book) {
        shareData.addItem(book);
        return this;
    }

    /**
     * 设置是否是夜间模式。</br>
     *
     * @param isNightMode 是否是夜间模式
     */
    public ShareBuilder setNightMode(boolean isNightMode) {
        shareData.setNightMode(isNightMode);
        return this;
    }

}
