/*
 * Holds the descriptors attached to a share event: page, data type, subject id, cid, media form,
 * and card style and color. Each setter returns this, so the object can be built in one chained
 * expression. The static constants are the string codes stored in the page, data type and platform
 * fields, and convertUTPlartform turns a PlatformConfig.PLATFORM value into one of the platform
 * codes.
 */
package com.bravadex.tmreader.business.player.share;

import com.bravadex.android.service.PlatformConfig;

import java.io.Serializable;

public class ShareUTInfo implements Serializable {
    /** 分享平台 */
    public static final String PLATFORM_WX = "wx"; // 微信好友
    public static final String PLATFORM_WX_CIRCLE = "circle"; // 微信朋友圈
    public static final String PLATFORM_SAVE = "save"; // 图片保存
    public static final String PLATFORM_IMG = "img"; // 分享创图
    public static final String PLATFORM_WB = "wb"; // 新浪微博
    public static final String PLATFORM_DD = "dd"; // 钉钉
    public static final String PLATFORM_MORE = "more"; // 更多分享
    public static final String PLATFORM_COPY = "copy"; // 复制链接

    /** 页面 */
    public static final String PAGE_READ = "read"; // 阅读页
    public static final String PAGE_READ_END = "readend"; // 阅读结束页
    public static final String PAGE_BOOK = "book"; // 书籍页
    public static final String PAGE_BOOK_LIST = "booklist"; // 书单页
    public static final String PAGE_WORD_COLLECT = "wordcollect"; // 词条收藏页
    public static final String PAGE_BOOK_COLLECT = "bookcollect"; // 书籍收藏页
    public static final String PAGE_PLAY = "play"; // 听书页
    public static final String PAGE_H5 = "h5"; // h5页

    /** 分享类型 */
    public static final String DATA_TYPE_CONTENT = "content"; // 分享内容
    public static final String DATA_TYPE_BOOK = "book"; // 分享书籍
    public static final String DATA_TYPE_BOOK_LIST = "booklist"; // 分享书单
    public static final String DATA_TYPE_WORD = "word"; // 分享词条
    public static final String DATA_TYPE_H5 = "h5"; // 分享H5地址
    public static final String DATA_TYPE_READ_DATA = "readdata"; // 分享阅读数据

    /** 分享形式 */
    public static final int MEDIA_TYPE_URL = 0; // 网页
    public static final int MEDIA_TYPE_IMAGE = 1; // 图片

    /** 该分享目标数据所在页面 */
    private String mPage;
    /** 该分享目标数据类型 */
    private String mDataType;
    /** 该分享所在主体的id */
    private String mId;
    /** 该分享所在数据的cid */
    private int mCid;
    /** 分享形式 0:网页 1:图片，未设置为-1 */
    private int mMediaType = -1;
    /** 分享卡片的样式，未设置为-1 */
    private int mImgStyle = -1;
    /** 分享卡片的颜色，未设置为-1 */
    private int mImgColor = -1;

    public String getPage() {
        return mPage;
    }

    public ShareUTInfo setPage(String mPage) {
        this.mPage = mPage;
        return this;
    }

    public String getDataType() {
        return mDataType;
    }

    public ShareUTInfo setDataType(String mDataType) {
        this.mDataType = mDataType;
        return this;
    }

    public String getId() {
        return mId;
    }

    /**
     * Stores the number as its decimal string, so setId(42) and setId("42") leave the same value.
     */
    public ShareUTInfo setId(int id) {
        this.mId = String.valueOf(id);
        return this;
    }

    public ShareUTInfo setId(String id) {
        this.mId = id;
        return this;
    }

    public int getCid() {
        return mCid;
    }

    public ShareUTInfo setCid(int mCid) {
        this.mCid = mCid;
        return this;
    }

    public int getMediaType() {
        return mMediaType;
    }

    public ShareUTInfo setMediaType(int mMediaType) {
        this.mMediaType = mMediaType;
        return this;
    }

    public int getImgStyle() {
        return mImgStyle;
    }

    public ShareUTInfo setImgStyle(int mImgStyle) {
        this.mImgStyle = mImgStyle;
        return this;
    }

    public int getImgColor() {
        return mImgColor;
    }

    public ShareUTInfo setImgColor(int mImgColor) {
        this.mImgColor = mImgColor;
        return this;
    }

    public static String convertUTPlartform(PlatformConfig.PLATFORM platform) {
        // Starts as the empty string, which is returned for a null platform or for any platform
        // without a case below.
        String utPlartform = "";
        if (platform == null) return utPlartform;
        // Each of the eight platform codes comes from exactly one enum case; for example SINA maps
        // to wb and SAVE_IMAGE to save.
        switch (platform) {
            case WEIXIN:
                utPlartform = ShareUTInfo.PLATFORM_WX;
                break;
            case WEIXIN_CIRCLE:
                utPlartform = ShareUTInfo.PLATFORM_WX_CIRCLE;
                break;
            case CREATE_IMAGE:
                utPlartform = ShareUTInfo.PLATFORM_IMG;
                break;
            case DINGDING:
                utPlartform = ShareUTInfo.PLATFORM_DD;
                break;
            case SINA:
                utPlartform = ShareUTInfo.PLATFORM_WB;
                break;
            case COPYURL:
                utPlartform = ShareUTInfo.PLATFORM_COPY;
                break;
            case SAVE_IMAGE:
                utPlartform = ShareUTInfo.PLATFORM_SAVE;
                break;
            case MORE:
                utPlartform = ShareUTInfo.PLATFORM_MORE;
                break;
            default:
                break;
        }
        return utPlartform;
    }
}
