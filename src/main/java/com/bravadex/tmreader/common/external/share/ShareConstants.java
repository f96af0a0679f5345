package com.bravadex.tmreader.common.external.share;

/**
 * Holds the link host that ShareBackActivity accepts besides "external".
 */
public class ShareConstants {
    /* 第三方应用打开自用app */
    public static String openAppHost = "openapp";
}
