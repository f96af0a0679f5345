/*
 * Debug-only logging that sends each message to logcat under a tag prefixed with tlog- and appends
 * it to a per-day text file in the tlog folder of the app base directory. Every public method does
 * nothing unless AppConfig.DEBUG is set. File writes are serialized on fileLock, and writeLog
 * relies on getLogDateString and currentLogFile together to switch files when a new day starts.
 * logLong writes to logcat only.
 */
package com.bravadex.tmreader.util;

import android.util.Log;

import com.bravadex.tmreader.app.BaseApplication;
import com.melnetro.android.AppConfig;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class FileLogger {
    private final static boolean debugEnabled = AppConfig.DEBUG;
    /**
     * Sequence number stamped on each logLong message. It starts at 1000, so the first message
     * carries 1001, and it wraps to 0 on reaching 10000.
     */
    private static int logSequence = 1000;
    private static final Object fileLock = new Object();
    private static final String logDir = AppPaths.getBaseDir(BaseApplication.getAppContext()) + "/tlog/";
    /**
     * Shared formatter, only used through the synchronized currentTimestamp because
     * SimpleDateFormat is not thread-safe.
     */
    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
    /**
     * Midnight of the day the current file was chosen. The initial 0 forces a roll on the first
     * write.
     */
    private static long lastRollTime = 0;
    /**
     * Full path of the current log file, empty until the first write.
     */
    private static String currentLogFile = "";


    public static void d(String msg) {
        if (debugEnabled) {
            d("", msg);
        }
    }

    public static void d(String tag, String msg) {
        if (debugEnabled) {
            android.util.Log.d("tlog-" + tag, msg);
            writeLog("tlog-" + tag, "[d]", msg, null);
        }
    }

    public static void i(String tag, String msg) {
        if (debugEnabled) {
            android.util.Log.i("tlog-" + tag, msg);
            writeLog("tlog-" + tag, "[i]", msg, null);
        }
    }

    public static void v(String tag, String msg) {
        if (debugEnabled) {
            android.util.Log.v("tlog-" + tag, msg);
            writeLog("tlog-" + tag, "[v]", msg, null);
        }
    }

    public static void e(String tag, String msg) {
        if (debugEnabled) {
            android.util.Log.e("tlog-" + tag, msg);
            writeLog("tlog-" + tag, "[e]", msg, null);
        }
    }

    public static void verboseWithStack(String tag, String msg) {
        if (debugEnabled) {
            StringBuilder builder = new StringBuilder();
            builder.append(msg).append("\n");

            StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            if (stackTrace != null) {
                for (int i = 0; i < stackTrace.length; i++) {
                    builder.append("    ").append(stackTrace[i].toString()).append("\n");
                }
            }

            v("tlog-" + tag, builder.toString());
        }
    }

    /**
     * 将长的日志按每批2048个字符分批打出
     */
    public static void logLong(String tag, String msg) {
        if (!debugEnabled || msg == null) {
            return;
        }
        logSequence++;
        if (logSequence >= 10000) {
            logSequence = 0;
        }

        String logContent = String.format("[%d] [%s] %s", logSequence, tag, msg);

        int batchSize = 2048;
        int skipLength;
        String str;
        int length = logContent.length();
        // Splits the message into 2048-character pieces. A 5000-character string gives i = 0, 1, 2
        // and pieces 0-2048, 2048-4096 and 4096-5000.
        for (int i = 0; i <= length / batchSize; i++) {
            skipLength = i * batchSize;
            str = logContent.substring(skipLength, (i + 1) * batchSize > logContent.length() ? logContent.length() : (i + 1) * batchSize);
            android.util.Log.v("tlog-" + tag, str);
        }
    }

    private synchronized static String currentTimestamp() {
        return timeFormat.format(System.currentTimeMillis());
    }

    private static String getLogDateString(long timestamp) {
        // Rolls only when more than 24 hours have passed since the stored midnight. It then moves
        // lastRollTime to the midnight of this timestamp and returns a yyyy.MM.dd date string.
        if (timestamp - lastRollTime > 1000 * 60 * 60 * 24) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(timestamp);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            lastRollTime = calendar.getTimeInMillis();

            SimpleDateFormat fmt = new SimpleDateFormat("yyyy.MM.dd");
            return fmt.format(calendar.getTime());
        }

        // Without a roll this returns the current full path, which writeLog compares with
        // currentLogFile and finds equal, so the file stays the same.
        return currentLogFile;
    }

    private static void writeLog(String tag, String level, String msg, Throwable tr) {
        synchronized (fileLock) {
            FileWriter write = null;
            // Exceptions from creating the directory or file or from writing are swallowed, so a
            // logging failure does not reach the caller.
            try {
                File dir = new File(logDir);
                if (!dir.exists()) {
                    dir.mkdirs();
                }

                String newLog = getLogDateString(System.currentTimeMillis());
                // A fresh date string never equals the stored path, so only a roll builds a new
                // debug_<date>.txt path.
                if (!newLog.equals(currentLogFile)) {
                    currentLogFile = logDir + "debug_" + newLog + ".txt";
                }

                File file = new File(currentLogFile);
                // A new file is written from the start, and an existing one is opened in append
                // mode so the day's earlier lines are kept.
                if (!file.exists()) {
                    file.createNewFile();
                    write = new FileWriter(file);
                } else {
                    write = new FileWriter(file, true);
                }

                // Each line has the form timestamp|level|tag|message, followed by CRLF.
                write.write(currentTimestamp() + "|" + level + "|" + tag + "|");
                write.write(msg == null ? "" : msg);
                write.write("\r\n");

                // Every caller in this class passes null for tr, so this branch is not reached
                // from here.
                if (tr != null) {
                    write.write(android.util.Log.getStackTraceString(tr) + "\r\n");
                }
                write.flush();
            } catch (Exception e) {
            } finally {
                try {
                    if (write != null) {
                        write.close();
                    }
                } catch (IOException e) {
                }
            }
        }
    }
}
