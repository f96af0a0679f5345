/*
 * Receives analytics, page-visit and crash reports from Flutter over a method channel and passes
 * them to native trackers. onMethodCall picks a helper by method name. For each of the three known
 * calls it replies true once the helper returns, whatever happened, because every helper catches
 * and logs its own exceptions; other names get notImplemented. Page visits share two structures: a
 * stack of open pages and a map from Flutter's ref string to the token object handed to the
 * tracker, so a later pause can find the token that its resume created. onRelease closes every
 * page still on the stack before dropping the context.
 */
package com.bravadex.tmreader.flutter.channel.common;

import android.content.Context;
import android.text.TextUtils;

import com.bravadex.android.network.log.LogUtils;
import com.bravadex.tmreader.common.log.statistics.StatisticsHelper;
import com.bravadex.tmreader.flutter.channel.base.BaseChannelHandler;
import com.bravadex.tmreader.flutter.report.CrashReporter;
import com.ut.mini.UTAnalytics;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

public class AnalyticsChannel extends BaseChannelHandler {

    private Context mContext;
    /**
     * Maps each ref seen on resume to the token given to pageAppear. Entries are added on resume
     * and only read on pause; a repeated ref overwrites the earlier token.
     */
    private Map<String, Object> pageObjects = new HashMap<>();
    /**
     * Open pages in resume order: each resume pushes one record, each pause pops the top one, and
     * clearPageStack drains the rest.
     */
    private Stack<PageRecord> pageStack = new Stack<>();

    public AnalyticsChannel(Context context) {
        super();
        mContext = context;
    }

    @Override
    protected void onRelease() {
    	// Pages still open are reported as gone before the context reference is cleared.
    	clearPageStack();
    	mContext = null;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if ("reportAnalytics".equals(call.method)) {
            reportAnalytics(call);
            result.success(true);
        } else if("reportPageAction".equals(call.method)){
            reportPageAction(call);
            result.success(true);
        } else if("reportCrash".equals(call.method)){
            reportCrash(call);
            result.success(true);
        }
        else{
            result.notImplemented();
        }
    }

    /**
     * 上报页面动作
     */
    private void reportPageAction(MethodCall call){
        try{
            String ref = (String) call.argument("ref");
            String pageName = (String) call.argument("pageName");
            String action = (String) call.argument("action");
            // All three arguments are required; a call missing any of them is dropped quietly,
            // while onMethodCall still replies true.
            if(TextUtils.isEmpty(ref) || TextUtils.isEmpty(pageName) || TextUtils.isEmpty(action)){
                return;
            }
            if(TextUtils.equals("resume",action)){
                // A fresh Object is the page's identity for the tracker, and the same object must
                // reach pageDisAppear later. That is why it is stored both on the stack and under
                // ref.
                Object pageObject = new Object();
                pageStack.push(new PageRecord(pageObject,pageName));
                pageObjects.put(ref,pageObject);
                try {
                    UTAnalytics.getInstance().getDefaultTracker().pageAppear(pageObject, pageName);
                }catch (Exception e){
                    e.printStackTrace();
                }
                LogUtils.verbose("UTRecordApi","ut record flutter resume:" + pageName);
            } else if(TextUtils.equals("pause",action)){
                // The token is looked up by ref, not taken from the stack. An unknown ref yields
                // null, which is still passed to the tracker.
                Object pageObject = pageObjects.get(ref);
                try {
                    UTAnalytics.getInstance().getDefaultTracker().pageDisAppear(pageObject);
                    // Pops the top record whichever page paused, so the stack matches only when
                    // pauses come in reverse order of resumes. If pageDisAppear throws, the pop is
                    // skipped; popping an empty stack throws and is caught below.
                    pageStack.pop();
                } catch (Exception e){
                    e.printStackTrace();
                }
                LogUtils.verbose("UTRecordApi", "ut record flutter pause :" + pageName);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 埋点上报
     */
    private void reportAnalytics(MethodCall call) {
        try {
            String pId = (String) call.argument("pageId");
            String aId = (String) call.argument("actionId");
            // Every non-empty key is copied with its value turned to text by toString; null values
            // and empty keys are skipped. A null params map throws, and the catch ends the report.
            Map<Object, Object> params = (Map<Object, Object>) call.argument("params");
            Map<String, String> argsMap = new HashMap<>();
            if (!params.isEmpty()) {
                for (Object key : params.keySet()) {
                    String k = (String) key;
                    if (!TextUtils.isEmpty(k)) {
                        Object data = params.get(key);
                        if (data != null) {
                            argsMap.put(k, data.toString());
                        }
                    }
                }
            }
            // Example: params {"a": 1, "b": null} give argsMap {"a": "1"}, which goes to
            // recordEventWithParams. Params with only null values or empty keys fall back to
            // recordEvent with just the two ids.
            if (!argsMap.isEmpty()) {
                StatisticsHelper.UTRecordApi.recordEventWithParams(pId, aId, argsMap);
            } else {
                StatisticsHelper.UTRecordApi.recordEvent(pId, aId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 崩溃上报
     */
    private void reportCrash(MethodCall call){
        try{
            // The arguments are read as one whole map, so the call must carry a map; anything else
            // fails the cast and is logged.
            Map<String,Object> params = (Map<String,Object>) call.arguments;
            String exception = (String) params.get("exception");
            String version = (String) params.get("version");
            String stackMsg = (String) params.get("stack");
            // Only a non-empty stack string triggers a report; exception and version may be null.
            if(!TextUtils.isEmpty(stackMsg)){
                CrashReporter.reportCrash(mContext,version,exception,stackMsg);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Pops every remaining record and reports it as gone, most recent first. The pop happens
     * before the tracker call, so a failure on one record is logged and the loop still moves on to
     * the next.
     */
    public void clearPageStack(){
        PageRecord pageRecord;
        while (!pageStack.isEmpty()){
            try {
                pageRecord = pageStack.pop();
                UTAnalytics.getInstance().getDefaultTracker().pageDisAppear(pageRecord.pageObject);
                LogUtils.verbose("UTRecordApi", "ut record flutter pause :" + pageRecord.pageName);
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }


    /**
     * Pairs the tracker token with the page name so that clearPageStack can log the name when it
     * closes a page.
     */
    private static class PageRecord{
        Object pageObject;
        String pageName;

        public PageRecord(Object obj,String name){
            pageObject = obj;
            pageName = name;
        }
    }
}
