package com.bravadex.android.service;

import com.umeng.socialize.Config;

/**
 * 用来配置各种平台。
 */
public class PlatformConfig {

    /**
     * 平台。
     */
    public enum PLATFORM {
        //QQ(SHARE_MEDIA.QQ)
        QQ,
        //QZone(SHARE_MEDIA.QZONE)
        QZONE,
        //微信好友(SHARE_MEDIA.WEIXIN)
        WEIXIN,
        //微信朋友圈(SHARE_MEDIA.WEIXIN_CIRCLE)
        WEIXIN_CIRCLE,
        //新浪微博(SHARE_MEDIA.SINA)
        SINA,
        //系统(SHARE_MEDIA.MORE)
        SYSTEM,
        //生成图片
        CREATE_IMAGE,
        //钉钉
        DINGDING,
        //复制链接地址
        COPYURL,
        //保存图片
        SAVE_IMAGE,
        //更多
        MORE
    }

    /**
     * 配置微信分享渠道的appid和appKey
     *
     * @param appId  appId
     * @param appKey appKey
     */
    public static void setWeixin(String appId, String appKey) {
        // The fully qualified name is needed because this class has the same simple name as the
        // SDK class it forwards to.
        com.umeng.socialize.PlatformConfig.setWeixin(appId, appKey);
    }

    /**
     * 配置QQ分享渠道的appid和appKey
     *
     * @param appId  appId
     * @param appKey appKey
     */
    public static void setQQZone(String appId, String appKey) {
        com.umeng.socialize.PlatformConfig.setQQZone(appId, appKey);
    }

    /**
     * 配置新浪的appid和appKey
     *
     * @param appId  appId
     * @param appKey appKey
     */
    public static void setSinaWeibo(String appId, String appKey) {
        com.umeng.socialize.PlatformConfig.setSinaWeibo(appId, appKey);
    }

    /**
     * 设置回调URL
     *
     * @param url 回调地址
     */
    public static void setRedirectUrl(String url) {
        // This writes a static SDK field, so the last call applies to every later share in the
        // process.
        Config.REDIRECT_URL = url;
    }

}
