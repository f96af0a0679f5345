/*
 * Returns wall-clock time in milliseconds, unlike RequestFacade.getTimestamp, which returns
 * seconds.
 */
package com.bravadex.tmreader.common.network.request;

/**
 * 提供当前的时间戳
 */
public final class Clock {
    /**
     * @return 获取当前时间戳
     */
    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }
}
