/*
 * Turns page start, page end and click calls into pv and click records and hands them to the
 * LogSink set by init. All state is static, so every instance shares the current page, the sink
 * and one background HandlerThread. onPageStart opens a new StatSpan whose category holds the
 * referring page name; onPageEnd closes that span and emits the pv record. The click methods emit
 * their records immediately. The handler only updates activeSession when it receives a message
 * with what 0.
 */
package com.bravadex.tmreader.common.log.statistics;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.bravadex.android.utils.CommonUtils;
import com.bravadex.android.utils.LogUtils;
import com.bravadex.tmreader.common.log.statistics.b.EventParams;
import com.bravadex.tmreader.common.log.statistics.b.StatSpan;
import com.bravadex.tmreader.common.log.statistics.b.StatSummary;

import java.util.Map;

public class StatisticsHelper2 {
    private static final String TAG = CommonUtils.addPackagePrefix("StatisticsHelper");

    /**
     * Changed only on the handler thread, by messages with what 0.
     */
    private static StatSummary activeSession;

    private static StatSpan currentPage;
    private static LogSink config;
    private static HandlerThread mThread;
    private static Handler handler;

    static {
        mThread = new HandlerThread("StatisticsHandlerThread");
        mThread.start();
        handler = new Handler(mThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Messages with any other what, or arriving while no session is set, are ignored;
                // arg1 > 0 arms the session, and any other value disarms it and stamps its end
                // time.
                if (msg.what == 0 && activeSession != null) {
                    activeSession.source = (String) msg.obj;
                    if (msg.arg1 > 0) {
                        activeSession.arm = true;
                    } else {
                        activeSession.arm = false;
                        activeSession.endTime = System.currentTimeMillis();
                    }
                }
            }
        };
    }

    public void init(Context context, LogSink logSource) {
        config = logSource;
    }

    /**
     * Throws NullPointerException if init has not stored a sink yet; onPageStart reaches this
     * whenever a page follows another.
     */
    public LogSource getLogSource() {
        return config.getConfig();
    }


    /**
     * The new span's category is empty for the first page. Otherwise it is the previous page's
     * name, unless the gap since that page ended is over 1200 ms and either the name differs or
     * the gap exceeds the session interval. Example: home ends at 10,000 and detail starts at
     * 10,500, so gap 500 gives ref home. At 12,000 the gap is 2000, giving an empty ref, while
     * home again at 12,000 keeps ref home if the session interval exceeds 2000.
     */
    public void onPageStart(String pageName) {
        LogUtils.e(TAG,"wa-pageStart---" + pageName);
        long starttime = System.currentTimeMillis();

        if (currentPage == null) {
            currentPage = new StatSpan();
            currentPage.category = "";
            currentPage.name = pageName;
            currentPage.startTime = starttime;
            currentPage.arm = true;
        } else {
            StatSpan nextPage = new StatSpan();
            // Uses the previous span's endTime, which onPageEnd sets only when it was called with
            // that page's name.
            long internal = starttime - currentPage.endTime ;

            if (internal > 1200
                    && (pageName.equals(currentPage.name) == false || internal > getLogSource().getSessionInterval())) {

                nextPage.category =  "";
            } else {
                nextPage.category = currentPage.name;
            }

            nextPage.name = pageName;
            nextPage.startTime = starttime;
            nextPage.arm = true;
            currentPage = nextPage;
        }

    }

    public void onPageEnd(String pageName) {
        LogUtils.e(TAG,"wa-pageEnd---" + pageName);
        // Only the current span can be ended; a non-matching name, or no span at all, is ignored
        // and nothing is logged.
        if (currentPage != null && pageName.equals(currentPage.name)) {
            long endTime = System.currentTimeMillis();
            currentPage.endTime = endTime;

            EventParams eventParams = buildPageViewRecord(pageName);
            // Without a sink the span's end time is still recorded, but the record is dropped.
            if (config != null){
                config.addLog(eventParams);
            }

        }
    }

    private EventParams buildPageViewRecord(String pageName) {
        EventParams eventParams = new EventParams();
        eventParams.setType("pv");
        eventParams.putParam("pg", pageName);
        eventParams.putParam("st_tm", String.valueOf(currentPage.startTime));
        eventParams.putParam("en_tm", String.valueOf(currentPage.endTime));
        // The ref value is the category chosen in onPageStart.
        eventParams.putParam("ref", String.valueOf(currentPage.category));
        eventParams.putParam("ext", "");
        return eventParams;
    }

    private EventParams buildClickRecord(String pageName,String field,
                                         Map<String, String> ext){
        EventParams eventParams = new EventParams();
        eventParams.setType("click");
        eventParams.putParam("pg", pageName);
        eventParams.putParam("ck_rg", field);
        eventParams.putParam("tm", String.valueOf(System.currentTimeMillis()));
        eventParams.setExt(ext);

        return eventParams;


    }

    public void recordClick(String pageName,String field,
                        Map<String, String> ext,boolean needFlush){
        // A null ext map goes to recordClickNoParams, so clicks with and without params produce
        // the same record shape apart from ext.
        if (ext == null){
            recordClickNoParams(pageName,field,needFlush);
        } else {
            LogUtils.i(TAG,"wa-click---"+pageName+"--"+field+"--"+ext);
            EventParams eventParams = buildClickRecord(pageName,field,ext);
            eventParams.setEncoded(needFlush);
            if (config != null){
                config.addLog(eventParams);
            }
        }
    }

    public void recordClickNoParams(String pageName, String field,boolean needFlush){
        LogUtils.i(TAG,"wa-click---"+pageName+"--"+field);
        EventParams eventParams = buildClickRecord(pageName,field,null);
        eventParams.setEncoded(needFlush);
        if (config != null){
            config.addLog(eventParams);
        }
    }

}
