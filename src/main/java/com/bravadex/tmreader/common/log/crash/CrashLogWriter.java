/*
 * Writes crash reports in debug builds and removes them on request. handleUncaughtException checks
 * free storage first, deleting crash files when space is short, and skips writing if space is
 * still too low. Otherwise it builds a report of the throwable's stack trace between begin and end
 * markers and writes it to the crash directory. The file is named after the current time with a
 * .crash suffix. clearCrashLogs removes that directory.
 */
package com.bravadex.tmreader.common.log.crash;

import android.text.TextUtils;
import android.util.Log;

import com.bravadex.android.utils.DateFormatUtils;
import com.bravadex.android.utils.ArrayUtils;
import com.bravadex.android.utils.FileIoUtils;
import com.bravadex.android.utils.CommonUtils;
import com.bravadex.tmreader.util.AppPaths;
import com.melnetro.android.AppConfig;

import java.io.File;

public class CrashLogWriter {
    private static final boolean DEBUG = AppConfig.DEBUG;
    public static boolean handleUncaughtException(Thread thread,
                                                  Throwable throwable) {

        // Nothing is written in release builds or for a null throwable, and the method returns
        // false on every path, including after a report has been written.
        if (!DEBUG || throwable == null) {
            return false;
        }


        final String dirPath = AppPaths.getCrashDir();
        // The trim step runs only when the first storage check fails; if it still cannot free
        // enough space, the report is not written.
        boolean hasEnoughStorage = hasEnoughStorage() || trimOldCrashFiles(dirPath);
        if (hasEnoughStorage) {
            final String fileName = DateFormatUtils.formatNow(DateFormatUtils.DateFormatType.FORMAT_5) + ".crash";

            final File file = new File(dirPath, fileName);

            String report = null;
            report = buildCrashReport(thread, throwable);
            writeCrashFile(file, report);
        }
        return false;
    }

    private static String buildCrashReport(Thread thread, Throwable throwable) {
        StringBuilder sb = new StringBuilder();

        final String begin = "FATAL EXCEPTION begin ==================================";
        sb.append(begin);


        String stackChain = null;
        stackChain = Log.getStackTraceString(throwable);
        // An empty stack string is replaced by a newline, so the end marker still starts on its
        // own line after the begin marker.
        sb.append(TextUtils.isEmpty(stackChain) ? "\n" : stackChain);

        final String end = "FATAL EXCEPTION end ====================================\n\n";
        sb.append(end);

        return sb.toString();
    }

    private static void writeCrashFile(final File file, String report) {

        FileIoUtils.writeTextToFile(file, report, true);
    }

    /**
     * Deletes at most the first three entries in the order listFilesSorted returns, rechecking
     * storage after each successful delete and stopping once it suffices. Returns false for an
     * empty path, an empty directory, when three deletes still leave too little space, or on any
     * error.
     */
    private static boolean trimOldCrashFiles(final String rootPath) {
        if (TextUtils.isEmpty(rootPath)) {
            return false;
        }
        try {
            File[] files = FileIoUtils.listFilesSorted(new File(rootPath));
            int length = ArrayUtils.length(files);

            boolean hasEnoughStorage = false;
            if (length > 0) {
                length = Math.min(length, 3);
                for (int i = 0; i < length; i++) {
                    if (files[i].delete()) {
                        if (hasEnoughStorage = hasEnoughStorage()) {
                            break;
                        }
                    }
                }
            }
            return hasEnoughStorage;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns true when the crash directory does not exist, otherwise the result of
     * FileIoUtils.deleteDir on it.
     */
    public static boolean clearCrashLogs() {
        String dirPath = AppPaths.getCrashDir();
        File file = new File(dirPath);
        if (!file.exists()) {
            return true;
        }
        return FileIoUtils.deleteDir(file);
    }

    private static boolean hasEnoughStorage() {
        return CommonUtils.hasEnoughStorage(10240L);
    }
}
