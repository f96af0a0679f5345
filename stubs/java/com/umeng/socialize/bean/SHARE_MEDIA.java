/*
 * Stand-in for the Umeng share SDK, written for this project: no share platform is installed
 * here, so every share ends cancelled.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE,
    QQ,
    QZONE,
    SINA,
    MORE
}
