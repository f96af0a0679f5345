/*
 * Computes a request signature as the MD5 text of the JSON parameters followed by the access
 * token, with debug logging around it; RequestParams calls it before encryption.
 */
package com.bravadex.tmreader.common.network.request;

import android.text.TextUtils;

import com.bravadex.android.security.DigestUtils;
import com.bravadex.android.utils.LogUtils;
import com.bravadex.android.utils.ParseUtils;
import com.melnetro.android.AppConfig;

/**
 * 请求参数签名工具类
 */
public class RequestSigner {

    private final static boolean DEBUG = AppConfig.DEBUG;

    public static String signParams(String requestParams, String accessToken) {
        // The result is an empty string only when both inputs are empty; params "" with token "t"
        // still sign the text "t".
        if (TextUtils.isEmpty(requestParams) && TextUtils.isEmpty(accessToken)) {
            return "";
        }
        
        if (DEBUG) {
            LogUtils.debug("SignUtil", "SignUtil#signParams " + " begin ======= ");
        }

        String sign = DigestUtils.md5Text(requestParams + accessToken, false);
        sign = ParseUtils.firstNotEmpty(sign, "");

        if (DEBUG) {
            LogUtils.info("SignUtil", "    final sign = " + sign);
            LogUtils.debug("SignUtil", "SignUtil#signParams " + " end ========= ");
        }

        return sign;
    }
}
