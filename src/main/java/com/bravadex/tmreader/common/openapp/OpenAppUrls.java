package com.bravadex.tmreader.common.openapp;

/**
 * 定义openapp url。
 */
public final class OpenAppUrls {

    private static String buildOpenAppUrl(String url) {
        return "melnetro://openapp" + url;
    }

    /**
     * 提供二维码扫描URL
     */
    public static final class QrCodeUrls {
        /**
         * 二维码扫描界面
         */
        public static final String qrCodeScanUrl = buildOpenAppUrl("/qrcode/scan");
    }

    public static final class DeveloperUrls {

        public static final String developerMainUrl = buildOpenAppUrl("/developer/main");

    }
}
