/*
 * Singleton that runs the logcat command on its own HandlerThread and copies the output into a
 * text file. Lines that fail the keyword/package check, or that lack the grep keyword, are
 * dropped. Callers set the path, file name, tags and keywords, then call start, which creates the
 * file and posts a reader task. stop clears the running flag, which the reader checks before each
 * line.
 */
package com.bravadex.tmreader.developer;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.bravadex.tmreader.common.utils.ToastHelper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LogcatRecorder {

    /**
     * volatile, so the double-checked locking in getInstance hands out a fully constructed
     * instance.
     */
    private static volatile LogcatRecorder instance;

    private File logFile;

    /**
     * Each key/value pair becomes a tag:level filter spec on the logcat command line.
     */
    private Map<String, String> extraFilters = new HashMap<>();
    private String[] filterTags;
    private String[] filterLevels;

    private String mPath;

    /**
     * Set true in the constructor. It makes the filterKeyword check case-insensitive but does not
     * affect the grep check.
     */
    private boolean ignoreCase;
    private String grepKeyword;

    /**
     * Checked by the reader loop before each line, so after stop the copy ends once the current
     * read returns.
     */
    private boolean running;

    private FileProcessor fileProcessor;

    private HandlerThread logThread;
    private Handler logHandler;
    private String logFileName;
    private String filterKeyword;
    private String excludePackage;


    private LogcatRecorder() {
        running = false;

        ignoreCase = true;

        fileProcessor = new FileProcessor();

        // All reader tasks run one after another on this single thread, so a second start while
        // one is still reading waits in the queue behind it.
        logThread = new HandlerThread("logcat-thread");
        logThread.start();
        logHandler = new Handler(logThread.getLooper());
    }

    public static LogcatRecorder getInstance() {
        if (instance == null) {
            synchronized (LogcatRecorder.class) {
                if (instance == null) {
                    instance = new LogcatRecorder();
                }
            }
        }

        return instance;
    }

    public LogcatRecorder setPath(String path) {
        mPath = path;
        return this;
    }

    public void setFilterKeyword(String filterKeyword) {
        this.filterKeyword = filterKeyword;
    }

    public void setGrepKeyword(String grepKeyword) {
        this.grepKeyword = grepKeyword;
    }

    public LogcatRecorder setFilterTags(String... tags) {
        this.filterTags = tags;
        return this;
    }

    public String[] getFilterTags() {
        return filterTags;
    }

    public boolean isRunning() {
        return running;
    }

    public String getGrepKeyword() {
        return grepKeyword;
    }

    public String getLogFileName() {
        return logFileName;
    }

    public String getFilterKeyword() {
        return filterKeyword;
    }

    private boolean shouldSkipLine(String line) {

        // With both set, a line is skipped only when it lacks the keyword and also lacks
        // excludePackage followed by "/"; matching either one keeps the line.
        if (excludePackage != null && filterKeyword != null) {
            String key = filterKeyword;
            String content = line;
            // Lowercasing both sides makes the match case-insensitive, so the keyword "Error"
            // matches "error".
            if (ignoreCase) {
                key = key.toLowerCase();
                content = content.toLowerCase();
            }

            return !content.contains(key) && !line.contains(excludePackage + "/");
        } else if (filterKeyword != null) {
            String key = filterKeyword;
            String content = line;
            if (ignoreCase) {
                key = key.toLowerCase();
                content = content.toLowerCase();
            }

            return !content.contains(key);
        } else if (excludePackage != null) {
            return !line.contains(excludePackage + "/");
        } else {
            // With no keyword or package set, every line passes this check.
            return false;
        }
    }


    public void setLogFileName(String logFileName) {
        this.logFileName = logFileName;
    }

    public synchronized void start() {
        running = true;

        // An empty name gets a timestamped one. A name without the suffix gets it appended, so
        // "trace" becomes "trace.txt".
        if (TextUtils.isEmpty(logFileName)) {
            logFileName = fileProcessor.generateFileName();
        }

        if (!logFileName.endsWith(".txt")) {
            logFileName += ".txt";
        }

        // The file is created only on the first start, which also deletes every other file in the
        // directory. Later starts keep this File even if the path or name changed.
        if (logFile == null) {
            logFile = fileProcessor.createLogFile(mPath, logFileName, true);
        }


        ToastHelper.showText("log写到了" + mPath);
        logHandler.post(new LogcatReaderTask());
    }

    public synchronized void stop() {
        running = false;
    }

    private class LogcatReaderTask implements Runnable {

        @Override
        public void run() {

            List<String> commandList = new ArrayList<>();
            buildLogcatCommand(commandList);

            BufferedReader reader = null;
            BufferedWriter writer = null;
            try {
                // Each list element becomes one argument of the started process.
                Process process = Runtime.getRuntime().exec(commandList.toArray(new String[commandList.size()]));
                reader = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
                // FileOutputStream without append truncates the file, so each run begins writing
                // at the start of the file.
                writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(logFile), "UTF-8"));

                String line;

                // readLine blocks until logcat emits a line, so after stop the loop exits only
                // once the next line arrives or the stream ends.
                while (running && (line = reader.readLine()) != null) {
                    if (shouldSkipLine(line)) {
                        continue;
                    }
                    // Unlike filterKeyword this check is case-sensitive; an empty or null keyword
                    // turns it off.
                    if (!TextUtils.isEmpty(grepKeyword) && !line.contains(grepKeyword)) {
                        continue;
                    }
                    writer.write(line);
                    writer.newLine();
                    // Flushing after every line keeps the file up to date while logcat keeps
                    // running.
                    writer.flush();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                closeQuietly(reader);
                closeQuietly(writer);
            }
        }
    }

    private void buildLogcatCommand(List<String> commandList) {
        commandList.add("logcat");
        // 表示设置日志缓存区
        commandList.add("-b");
        // 查看在Log.i(), Log.d()等Java层打印的日志
        commandList.add("main");
        // 日志输出格式：带时间戳
        commandList.add("-v");
        commandList.add("time");

        // -s sets the default filter to silent, so only the listed specs print; tags {"App:D"}
        // give logcat -b main -v time -s App:D.
        if (filterTags != null && filterTags.length > 0) {
            commandList.add("-s");
            commandList.addAll(Arrays.asList(filterTags));
        }

        if (filterLevels != null && filterLevels.length > 0) {
            commandList.add("sh");
            commandList.add("-c");
            for (String level : filterLevels) {
                commandList.add("*:" + level);
            }
        }

        // When no tags and no levels are set, *:S is appended so that only these specs print;
        // {"Net":"D"} adds Net:D *:S.
        if (!extraFilters.isEmpty()) {
            for (Map.Entry<String, String> entry : extraFilters.entrySet()) {
                commandList.add(entry.getKey() + ":" + entry.getValue());
            }
            if (filterTags == null || filterTags.length <= 0) {
                if (filterLevels == null || filterLevels.length <= 0) {
                    commandList.add("*:S");
                }
            }
        }

        // The grep keyword is applied to each line while reading, since no shell runs this command.
    }

    /**
     * Close errors are printed and swallowed, so a failure on the reader still lets the writer be
     * closed.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
