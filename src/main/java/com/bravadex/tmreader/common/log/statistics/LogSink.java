package com.bravadex.tmreader.common.log.statistics;

import com.bravadex.tmreader.common.log.statistics.b.EventParams;

/**
 * 日志发送器
 *
 */
public interface LogSink {

    /**
     * 添加日志
     *
     * @param params 事件参数
     */
    void addLog(EventParams params);

    /**
     * 获取配置
     *
     * @return {@link LogSource}
     */
    LogSource getConfig();
}
