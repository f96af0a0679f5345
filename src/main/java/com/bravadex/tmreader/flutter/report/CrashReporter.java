/*
 * Builds a business-error record for a Flutter exception and sends it through BizErrorReporter.
 * The message appears in both the exception code and the detail, with detailMessage appended as
 * the stack. The supplied exceptionVersion is wrapped as "FlutterVersion[...]".
 */
package com.bravadex.tmreader.flutter.report;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.ha.bizerrorreporter.BizErrorReporter;
import com.alibaba.ha.bizerrorreporter.module.AggregationType;
import com.alibaba.ha.bizerrorreporter.module.BizErrorModule;
import com.bravadex.android.utils.AppUtils;

public class CrashReporter {
    private static String flutterVersion;

    public static void reportCrash(Context context, String exceptionVersion, String message, String detailMessage) {
        // Caches the app's version name the first time a report is made.
        if (TextUtils.isEmpty(flutterVersion)) {
            flutterVersion = AppUtils.getVersionName();
        }

        BizErrorModule bizErrorModule = new BizErrorModule();
        // Reports are aggregated by content and tagged with a fixed business type and exception
        // id.
        bizErrorModule.aggregationType = AggregationType.CONTENT;
        bizErrorModule.businessType = "FLUTTER_EXCEPTION";
        bizErrorModule.exceptionCode = "flutter crash: " + message;
        bizErrorModule.exceptionId = "-2013";
        bizErrorModule.exceptionDetail = "Flutter Exception: " + message + " Stack[]:" + detailMessage;
        bizErrorModule.exceptionVersion = "FlutterVersion[" + exceptionVersion + "]";
        // Records the calling thread, with no throwable attached.
        bizErrorModule.thread = Thread.currentThread();
        bizErrorModule.throwable = null;
        bizErrorModule.exceptionArg1 = null;
        BizErrorReporter.getInstance().send(context, bizErrorModule);
    }
}
