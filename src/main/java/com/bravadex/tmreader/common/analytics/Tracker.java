package com.bravadex.tmreader.common.analytics;

/**
 * 统计接口
 */
public interface Tracker {

    /**
     * session开始时调用此方法
     */
    void onSessionStart();

    /**
     * session结束时调用此方法
     */
    void onSessionEnd();

    /**
     * 自定义事件统计
     *
     * @param group event所属分组
     * @param event 事件名称
     */
    void trackEvent(String group, final String event);

}
