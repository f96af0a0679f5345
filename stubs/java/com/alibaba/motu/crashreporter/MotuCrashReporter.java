// Stand-in for the Motu crash reporting SDK: it keeps the header values the app adds; no crash
// is reported anywhere.
package com.alibaba.motu.crashreporter;

import java.util.HashMap;
import java.util.Map;

public class MotuCrashReporter {

    private static final MotuCrashReporter INSTANCE = new MotuCrashReporter();
    private final Map<String, String> nativeHeaderInfo = new HashMap<>();

    public static MotuCrashReporter getInstance() {
        return INSTANCE;
    }

    public synchronized void addNativeHeaderInfo(String key, String value) {
        nativeHeaderInfo.put(key, value);
    }
}
