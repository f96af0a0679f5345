package com.bravadex.tmreader.common.log.statistics;

import java.util.Map;

/**
 * The name callers use for the statistics entry points: the nested classes are the
 * {@code api} classes, and {@link #recordEventWithParams} is the UT record of those.
 */
public class StatisticsHelper {

    public static class UTRecordApi extends com.bravadex.tmreader.common.log.statistics.api.UTRecordApi {
    }

    public static class StatisticsApi extends com.bravadex.tmreader.common.log.statistics.api.StatisticsApi {
    }

    public static void recordEventWithParams(String pageId, String actionId, Map<String, String> paramMap) {
        UTRecordApi.recordEventWithParams(pageId, actionId, paramMap);
    }
}
