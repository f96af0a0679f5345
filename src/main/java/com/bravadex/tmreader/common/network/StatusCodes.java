/*
 * Success checks compared against string literals, so a null code simply yields false instead of
 * throwing.
 */
package com.bravadex.tmreader.common.network;

public class StatusCodes {

    /**
     * 检查HTTP协议的状态码
     */
    public static boolean isSuccessCode(String statusCode) {
        return "200".equals(statusCode);
    }

    /**
     * 检查业务状态码
     */
    public static boolean isSuccessFlag(String flag) {
        return "1".equals(flag);
    }
}
