package com.bravadex.android.utils;

import java.util.Map;

/**
 * The name some callers use for UrlUtils.addParams.
 */
public final class UrlBuilder {

    public static String appendParams(String url, Map<String, String> params) {
        return UrlUtils.addParams(url, params);
    }
}
