/*
 * Thin static entry points that forward to the NetworkParams singleton for the common request
 * parameters and the signature string, and to CommonUtils for a timestamp in seconds.
 */
package com.bravadex.tmreader.common.network.request;

import com.bravadex.android.utils.CommonUtils;
import com.bravadex.tmreader.common.network.model.NetworkParams;

import java.util.Map;

/**
 * 应用层与网络 请求层相关联的公共接口
 */

public class RequestFacade {

    public static Map<String, String> getCommonParams(boolean newUser) {
        return NetworkParams.getInstance().getParams(newUser);
    }

    public static String getSign(String json, boolean newUser) {
        return NetworkParams.getInstance().addParams(json, newUser);
    }

    public static long getTimestamp() {
        return CommonUtils.currentTimeSeconds();
    }
}
