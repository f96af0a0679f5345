/*
 * Supplies the session key, session interval, file path and request parameters for statistics
 * logging.
 */
package com.bravadex.tmreader.common.log.statistics;

import java.util.Map;

public interface LogSource {
    String getSessionKey();

    long getSessionInterval();

    String getFilePath();

    void addCommonParams(Map<String, String> params);

    void addExtraParams(Map<String, String> params);
}
