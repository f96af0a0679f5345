/*
 * Static entry point for click statistics that also infers page views. Each click call first
 * compares its page with the last page seen; when the page changes, it ends the old page and
 * starts the new one in the shared StatisticsHelper2. Clicks with an empty field only update page
 * state. When a flush is requested, tryPass is called on a gate built with 15 * 60 * 1000 =
 * 900,000 ms.
 */
package com.bravadex.tmreader.common.log.statistics.api;

import android.content.Context;
import android.text.TextUtils;

import com.bravadex.android.utils.TimeGate;
import com.bravadex.tmreader.common.log.statistics.LogSink;
import com.bravadex.tmreader.common.log.statistics.StatisticsHelper2;

import java.util.Map;

public class StatisticsApi {

    private static StatisticsHelper2 pageTracker = new StatisticsHelper2();
    private static TimeGate flushTimer = new TimeGate(15 * 60 * 1000);

    /**
     * Last page passed to any record call, updated even when the field is empty; null until the
     * first call.
     */
    private static String currentPage;

    public static void init(Context context, LogSink logSource) {
        pageTracker.init(context, logSource);

    }

    public static void recordClick(String pageName,String field){

        recordClickWithFlush(pageName, field, false);

    }

    /**
     * Synchronized on the class so that the page switch and the click record stay together across
     * threads.
     */
    public static synchronized void recordClickWithFlush(String pageName, String field,
                                                         boolean needFlush) {
        updatePageState(pageName);

        // An empty field records nothing after the page update; a null field is not equal to ""
        // and is recorded.
        if (TextUtils.equals("",field)) return;

        pageTracker.recordClickNoParams(pageName, field, needFlush);

        if (needFlush) {
            flushTimer.tryPass();
        }
    }

    public static void recordClickWithParams(String pageName, String field,
                                             Map<String, String> params){
        recordClickWithParamsAndFlush(pageName, field, params, false);

    }

    public static synchronized void recordClickWithParamsAndFlush(String pageName, String field,
                                                                  Map<String, String> params,boolean needFlush) {
        updatePageState(pageName);

        if (TextUtils.equals("",field)) return;

        pageTracker.recordClick(pageName, field, params, needFlush);

        if (needFlush) {
            flushTimer.tryPass();
        }
    }

    // Ends the previous page and starts the new one when the page changes
    private static void updatePageState(String pageName) {

        String last = currentPage;
        currentPage = pageName;

        // The same page, including null twice, changes nothing; passing null ends the last page
        // without starting another.
        if (TextUtils.equals(last, pageName)) return;

        if (last != null) {

            pageTracker.onPageEnd(last);
        }

        if (pageName != null) {
            pageTracker.onPageStart(pageName);
        }
    }
}
