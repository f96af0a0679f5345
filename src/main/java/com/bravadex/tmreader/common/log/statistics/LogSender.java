/*
 * Buffers statistics events in files on disk and uploads them in batches. addLog queues events in
 * pendingLogs and wakes a dedicated save thread. That thread appends each event as JSON plus a
 * comma to encoded log files of bounded size and, when any newly queued event reports isEncoded,
 * schedules uploadLogs. Uploads run on a one-thread executor: they prune old and surplus corrupt
 * files, claim unfinished files, decode and wrap them in a JSON array, gzip the result, pass it
 * through the subclass's encrypt, encode it and post it to the URL from the LogSource. cachedFiles
 * is the shared file list, and every status change on its files happens under its lock.
 */
package com.bravadex.tmreader.common.log.statistics;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bravadex.android.network.RequestBuilder;
import com.bravadex.android.network.RequestCall;
import com.bravadex.android.network.checker.BaseChecker;
import com.bravadex.android.network.checker.CheckException;
import com.bravadex.android.network.response.MapResponse;
import com.bravadex.android.network.response.StringResponse;
import com.bravadex.android.security.SecurityCodec;
import com.bravadex.android.security.SecurityUtils;
import com.bravadex.android.utils.FileIoUtils;
import com.bravadex.android.utils.CommonUtils;
import com.bravadex.tmreader.common.log.statistics.b.EventParams;
import com.melnetro.android.AppConfig;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日志发送器
 *
 */
public abstract class LogSender implements LogSink {

    private static final boolean DEBUG = AppConfig.DEBUG;

    /*
** 定义一组单位长度常量。
*/
    /**
     * 1次
     */
    private static final int ONE_TIME = 1;

    /**
     * 1KB
     */
    private static final int ONE_KB = 1024;

    private static final int FOUR_KB = 4 * ONE_KB;

    /**
     * Length at which a log file counts as full: 10 × 4096 = 40960.
     */
    private static final int MAX_FILE_LEN = 10 * FOUR_KB;

    /**
     * Budget of unfinished data kept for upload, 80 × 1024 = 81920; discardOldFiles cuts
     * unfinished files lying before the point where this budget is reached.
     */
    private static final int MAX_CACHE_LEN = 80 * ONE_KB;

    private static final int BUFFER_LEN = ONE_KB;

    /**
     * How many of the latest corrupt files discardOldFiles keeps; earlier corrupt files are
     * removed and deleted.
     */
    private static final int MAX_CORRUPT_FILES = 3;

    /**
     * Seed passed to LogFile.createFileName when naming new files; computed once in the static
     * block.
     */
    private static final long hashSeed;

    /**
     * Known log files, loaded in name order with new files appended at the end; also the lock for
     * every status change on them.
     */
    private List<LogFile> cachedFiles;
    private File logDir;
    /**
     * Events queued by addLog and drained by the save thread; the list is also the monitor used
     * for wait and notifyAll.
     */
    private List<EventParams> pendingLogs;

    static {
        final long hash = "WA".hashCode();
        // Masking with 0xFFFFFFFFL keeps only the low 32 bits, so the seed is a non-negative long
        // below 2^32.
        hashSeed = (hash * ~hash ^ hash << 8) & 0xFFFFFFFFL;
    }

    private final ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger counter = new AtomicInteger(1);

        @Override
        public Thread newThread(final Runnable r) {
            // Threads are numbered from 1 in creation order.
            String name = "WaTask-Conn #" + counter.getAndIncrement();
            if (DEBUG) {
                Log.d("Statistics.Sender", "New thread: " + name);
            }
            return CommonUtils.newThread(r, name);
        }
    };
    /**
     * With an unbounded LinkedBlockingQueue, ThreadPoolExecutor never grows past its core size of
     * one, so uploads run one at a time in submission order and the maximum size never applies.
     * The core thread is not retired after the one-minute keep-alive, because core threads do not
     * time out by default. DiscardPolicy only drops tasks rejected after shutdown.
     */
    private final Executor executor = new ThreadPoolExecutor(
            ONE_TIME,
            Integer.MAX_VALUE,
            ONE_TIME,
            TimeUnit.MINUTES,
            new LinkedBlockingQueue<Runnable>(),
            threadFactory, new ThreadPoolExecutor.DiscardPolicy());

    protected LogSource config;
    protected Context mContext;

    /**
     * Keeps the application context and starts the save thread at once, so each instance owns a
     * thread whose loop has no exit.
     */
    public LogSender(Context context, LogSource config) {
        mContext = context.getApplicationContext();
        this.config = config;
        init();
    }

    private void init() {
        cachedFiles = new ArrayList<LogFile>();
        pendingLogs = new LinkedList<EventParams>();
        CommonUtils.newThread(new Runnable() {
            @Override
            public void run() {
                final List<EventParams> readyLogs = new LinkedList<EventParams>();
                final List<EventParams> secondReadyLogs = new LinkedList<EventParams>();
                // Each pass sleeps 100 ms, so events added close together are written in one
                // batch, then either waits for addLog's notifyAll or drains the queue.
                while (true) {
                    boolean encrypted = false;
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        if (DEBUG) {
                            Log.w("Statistics.Sender", "", e);
                        }
                    }
                    synchronized (pendingLogs) {
                        // After waking, continue repeats the sleep and rechecks the queue rather
                        // than trusting the wake-up, which also covers interrupts and spurious
                        // wake-ups.
                        if (pendingLogs.isEmpty()) {
                            try {
                                pendingLogs.wait();
                            } catch (InterruptedException e) {
                                if (DEBUG) {
                                    Log.w("Statistics.Sender", "", e);
                                }
                            }
                            if (DEBUG) {
                                Log.i("Statistics.Sender", "Wake up " + Thread.currentThread() + "!");
                            }
                            continue;
                        }

                        for (EventParams logInfo : pendingLogs) {
                            // An upload is requested only if some newly queued event reports
                            // isEncoded; events carried over in secondReadyLogs do not count.
                            encrypted |= logInfo.isEncoded();
                        }
                        readyLogs.clear();
                        // Events left from a failed pass go first, keeping them ahead of the new
                        // ones.
                        readyLogs.addAll(secondReadyLogs);
                        secondReadyLogs.clear();
                        readyLogs.addAll(pendingLogs);
                        pendingLogs.clear();
                    }
                    if (DEBUG) {
                        Log.i("Statistics.Sender", "Ready LogInfos count: " + readyLogs.size());
                    }
                    try {
                        // writeLogs stops when its file fills and leaves the rest in the list, so
                        // this loop calls it again and each call obtains a writable file anew.
                        while (!readyLogs.isEmpty()) {
                            writeLogs(readyLogs);
                        }
                        if (encrypted) {
                            uploadLogs();
                        }
                    } catch (Exception e) {
                        if (DEBUG) {
                            Log.w("Statistics.Sender", e);
                        }
                        // On failure the unwritten events, including one whose write threw before
                        // it was removed, are kept for the next pass. Because an empty queue makes
                        // the thread wait, they are retried only after another addLog call.
                        secondReadyLogs.addAll(readyLogs);
                    }
                }
            }
        }, "WaTask-Save").start();
    }

    /**
     * Runs once, because logDir doubles as the loaded flag. Creates the directory and fills
     * cachedFiles with the files passing LogFile's filter, sorted by Arrays.sort, which orders
     * File objects by path. Callers hold the cachedFiles lock.
     */
    private void loadLogFiles() {
        if (logDir != null) {
            return;
        }
        logDir = new File(config.getFilePath());
        logDir.mkdirs();
        File[] cachedLogFiles = logDir.listFiles(LogFile.getFileNameFilter());
        if (cachedLogFiles != null && cachedLogFiles.length > 0) {
            Arrays.sort(cachedLogFiles);
            for (File lf : cachedLogFiles) {
                cachedFiles.add(new LogFile(lf));
            }
        }
    }

    private void logFileStatus(String prefix, List<LogFile> files, boolean info) {
        if (DEBUG) {
            for (LogFile lf : files) {
                if (info) {
                    Log.i("Statistics.Sender", prefix + " LogFile Status: " + lf);
                } else {
                    Log.d("Statistics.Sender", prefix + " LogFile Status: " + lf);
                }
            }
        }
    }

    /**
     * Reuses the last cached file when isStale() is true and setStatus(99) succeeds. Otherwise it
     * derives new names with createFileName until a new LogFile accepts setStatus(99). The counter
     * allows 100 candidates: timesLeft goes 99, 98, down to 0, and the 101st pass reaches -1 and
     * throws.
     */
    private LogFile getWritableLogFile() throws IOException {
        LogFile writableFile = null;
        synchronized (cachedFiles) {
            loadLogFiles();
            logFileStatus("All", cachedFiles, false);
            if (!cachedFiles.isEmpty()) {
                writableFile = cachedFiles.get(cachedFiles.size() - ONE_TIME);
            }
            if (writableFile != null && writableFile.isStale() && writableFile.setStatus(99)) {
                if (DEBUG) {
                    Log.i("Statistics.Sender", "Available LogFile: " + writableFile);
                }
                return writableFile;
            }
            int timesLeft = 100;
            do {
                if (--timesLeft < 0) {
                    throw new IOException("Unknown ERROR!!");
                }
                // The first candidate is derived from the last cached file's name, or from an
                // empty name when none exist; each later one is derived from the rejected
                // candidate before it.
                String name = "";
                if (writableFile != null) {
                    name = writableFile.getFile().getName();
                }
                writableFile = new LogFile(new File(logDir, LogFile.createFileName(hashSeed, name)));
            } while (!writableFile.setStatus(99));
            // The file is created on disk before it joins cachedFiles, so an IOException here
            // leaves the list unchanged.
            ensureFileExists(writableFile.getFile());
            cachedFiles.add(writableFile);
        }
        if (DEBUG) {
            Log.i("Statistics.Sender", "Available LogFile: " + writableFile);
        }
        return writableFile;
    }

    /**
     * Collects unfinished files in cachedFiles order, leaving out any whose setStatus(99) returns
     * false.
     */
    private List<LogFile> getUploadableFiles() {
        List<LogFile> readableFiles;
        synchronized (cachedFiles) {
            loadLogFiles();
            logFileStatus("All", cachedFiles, false);
            readableFiles = new ArrayList<LogFile>();
            for (int i = 0; i < cachedFiles.size(); i++) {
                LogFile file = cachedFiles.get(i);
                if (file.isUnfinished()) {
                    if (file.setStatus(99)) {
                        readableFiles.add(file);
                    }
                }
            }
        }
        return readableFiles;
    }

    /**
     * After a write the file gets status 1 when LogFile.getLength is at least MAX_FILE_LEN, and 0
     * otherwise.
     */
    private void updateFileStatus(LogFile file) {
        final boolean reachLimited = isFileFull(file.getLength());
        int status = reachLimited ? 1 : 0;
        synchronized (cachedFiles) {
            file.setStatus(status);
        }
    }

    /**
     * Status 2 is also what discardOldFiles assigns, so uploaded and cut files end in the same
     * status.
     */
    private void markUploaded(List<LogFile> files) {
        synchronized (cachedFiles) {
            for (LogFile uploadedFile : files) {
                uploadedFile.setStatus(2);
            }
        }
    }

    private void markUploadFailed(List<LogFile> files) {
        synchronized (cachedFiles) {
            for (LogFile file : files) {
                file.commitStatus();
            }
        }
    }

    /**
     * Walks from the end of cachedFiles, summing lengths of unfinished files; the file at which
     * the sum first reaches MAX_CACHE_LEN marks the cut. For example, with unfinished lengths
     * 40960 and 40960 counted from the end, the sum hits 81920 at the second file. Every
     * unfinished file before it is then set to status 2, and those whose setStatus(2) fails are
     * removed and deleted. If the sum never reaches the limit, start stays 0 and nothing is cut.
     */
    private void discardOldFiles() {
        final List<LogFile> discards = new LinkedList<LogFile>();
        synchronized (cachedFiles) {
            int start = 0;
            LogFile file;
            for (int i = cachedFiles.size() - 1, len = 0; i >= 0; i--) {
                file = cachedFiles.get(i);
                if (file.isUnfinished()) {
                    len += file.getLength();
                    if (len >= MAX_CACHE_LEN) {
                        start = i;
                        if (DEBUG) {
                            Log.i("Statistics.Sender", "Discard before LogFile: " + file);
                        }
                        break;
                    }
                }
            }
            for (int i = start - ONE_TIME; i >= 0; i--) {
                file = cachedFiles.get(i);
                if (file.isUnfinished()) {
                    if (!file.setStatus(2)) {
                        discards.add(file);
                        cachedFiles.remove(i);
                    }
                }
            }
            // Counting from the end, the first three corrupt files only decrement the counter from
            // 3 to 0 and stay; each later corrupt file is removed. Iterating backwards keeps
            // indexes valid while removing.
            for (int i = cachedFiles.size() - 1, countDown = MAX_CORRUPT_FILES; i >= 0; i--) {
                file = cachedFiles.get(i);
                if (file.isCorrupt() && countDown-- <= 0) {
                    discards.add(file);
                    cachedFiles.remove(i);
                }
            }
        }
        // Files are deleted from disk only after the lock is released.
        if (discards.isEmpty()) {
            return;
        }
        for (LogFile lf : discards) {
            FileIoUtils.deleteFile(lf.getFile());
            if (DEBUG) {
                Log.d("Statistics.Sender", "Deleted LogFile: " + lf);
            }
        }
    }

    private boolean isFileFull(long len) {
        boolean reachLimited = len >= MAX_FILE_LEN;
        if (DEBUG && reachLimited) {
            Log.i("Statistics.Sender", "Reached limited: " + len);
        }
        return reachLimited;
    }

    /**
     * Appends events from the head of logs until the list is empty or the file is full. It flushes
     * after each event and removes an event only once flushed, so a failure leaves it at the head
     * for a retry. len counts characters of the JSON plus the comma, not encoded bytes; for
     * example, at 40900 a 70-character record gives 40971 and stops the loop. The file's status is
     * updated only when writing finishes without an exception.
     */
    private void writeLogs(List<EventParams> logs) throws IOException {
        LogFile writableFile = getWritableLogFile();
        long len = writableFile.getLength();
        OutputStreamWriter writer = null;
        try {
            File file = writableFile.getFile();
            ensureFileExists(file);
            writer = new OutputStreamWriter(new LogFile.EncodingOutputStream(new FileOutputStream(file, true)), "UTF-8");
            while (!logs.isEmpty()) {
                EventParams logInfo = logs.get(0);
                if (DEBUG) {
                    Log.i("Statistics.Sender", "LogType: " + logInfo.getType());
                }

                // Common parameters are merged into the event's params map before serializing, so
                // they appear in each written record.
                config.addCommonParams(logInfo.getParams());
                String json = logInfo.toJsonString().trim();
                if (DEBUG) {
                    Log.d("Statistics.Sender", "Raw: " + logInfo.toString());
                    Log.d("Statistics.Sender", "Write: " + json);
                }
                // Each record ends with a comma; buildUploadPayload later copies file contents as
                // they are between its prefix and suffix.
                writer.append(json).append(',');
                len += json.length() + ONE_TIME;
                writer.flush();
                logs.remove(0);
                if (isFileFull(len)) {
                    break;
                }
            }
            writer.flush();
        } finally {
            CommonUtils.closeSafely(writer);
        }
        updateFileStatus(writableFile);
    }

    /**
     * Creates the file when absent. A non-directory at the parent path is deleted first, then
     * directories are made. Throws IOException if the parent is still not a directory or
     * createNewFile returns false, which it also does when the file appeared in the meantime.
     */
    private void ensureFileExists(File file) throws IOException {
        if (file.exists()) {
            return;
        }
        File dir = file.getParentFile();
        if (!dir.isDirectory()) {
            FileIoUtils.deleteFile(dir);
        }
        if ((!dir.mkdirs() && !dir.isDirectory()) || !file.createNewFile()) {
            throw new IOException("Created File FAILED!!! " + file.getAbsolutePath());
        }
    }

    /**
     * Ignores null; otherwise queues the event and wakes the save thread with notifyAll under the
     * same lock it waits on.
     */
    @Override
    public void addLog(EventParams params) {
        if (params == null) {
            return;
        }
        synchronized (pendingLogs) {
            pendingLogs.add(params);
            pendingLogs.notifyAll();
        }
    }

    private int totalFileLength(List<LogFile> logFiles) {
        int totalLen = 0;
        for (LogFile file : logFiles) {
            totalLen += file.getLength();
        }
        return totalLen;
    }

    /**
     * Streams each file through LogFile.DecodingInputStream into a gzip writer, between {"app":[
     * and ]}. A file that fails to read is logged and skipped, keeping whatever part was already
     * copied, and the remaining files are still read. The gzipped bytes then go through the
     * subclass's encrypt, SecurityCodec.encode with argument 2 and SecurityUtils.encodeToString;
     * the debug block in uploadLogs runs these steps in reverse.
     */
    private String buildUploadPayload(List<LogFile> logFiles) {
        final String prefix = "{\"app\":[";
        final String suffix = "]}";
        int imagined = prefix.length() + totalFileLength(logFiles) + suffix.length();
        // The estimate divided by 10 is only the initial capacity; with two 40960-length files, 8
        // + 81920 + 2 = 81930 gives 8193, and the stream grows as needed.
        ByteArrayOutputStream cacheStream = new ByteArrayOutputStream(imagined / 10);
        if (DEBUG) {
            Log.i("Statistics.Sender", "Uploaded log cache len: " + imagined);
        }
        OutputStreamWriter writer = null;
        try {
            writer = new OutputStreamWriter(new GZIPOutputStream(cacheStream), "UTF-8");
            writer.write(prefix);
            char[] buffer = new char[BUFFER_LEN];
            InputStreamReader reader = null;
            LogFile file;
            for (int i = 0, N = logFiles.size(); i < N; i++) {
                file = logFiles.get(i);
                try {
                    reader = new InputStreamReader(
                            new LogFile.DecodingInputStream(
                                    new FileInputStream(file.getFile())
                            ),
                            "UTF-8"
                    );
                    int len = 0;
                    while ((len = reader.read(buffer)) >= 0) {
                        writer.write(buffer, 0, len);
                    }
                } catch (Exception e) {
                    if (DEBUG) {
                        Log.w("Statistics.Sender", "", e);
                    }
                } finally {
                    CommonUtils.closeSafely(reader);
                }
            }
            writer.write(suffix);
            writer.flush();
        } catch (IOException e) {
            if (DEBUG) {
                Log.w("Statistics.Sender", "", e);
            }
        } finally {
            CommonUtils.closeSafely(writer);
        }
        byte[] dataBytes = cacheStream.toByteArray();
        // In debug builds the gzipped payload is unpacked and parsed. If it is not valid JSON, the
        // text goes to error.json and each file's decoded content to a .source copy beside it.
        if (DEBUG) {
            String json = SecurityUtils.encodeToString(gunzip(dataBytes));
            json = json.replace("},", "}," + System.getProperty("line.separator", "\n"));
            Log.d("Statistics.Sender", "Build json: " + json);
            try {
                new JSONObject(json);
            } catch (JSONException e) {
                FileIoUtils.writeText(new File(logDir, "error.json"), json);
                LogFile.DecodingInputStream source = null;
                for (int i = 0, N = logFiles.size(); i < N; i++) {
                    LogFile file = logFiles.get(i);
                    try {
                        source = new LogFile.DecodingInputStream(new FileInputStream(file.getFile()));
                        File dest = new File(file.getFile().getAbsolutePath() + ".source");
                        FileIoUtils.saveStreamToFile(source, dest);
                    } catch (Exception ex) {
                        if (DEBUG) {
                            Log.w("Statistics.Sender", "", e);
                        }
                    } finally {
                        CommonUtils.closeSafely(source);
                    }
                }
            }
        }

        byte[] encryptedBytes = encrypt(dataBytes);
        encryptedBytes = SecurityCodec.encode(encryptedBytes, 2);
        // The zip rate compares the final encoded length with the estimated plain length, so
        // values near 1 mean strong shrinking.
        if (DEBUG) {
            Log.i("Statistics.Sender",
                    "Uploaded len: " + encryptedBytes.length
                            + " zip rate: " + (1 - (float) encryptedBytes.length / imagined));
        }
        return SecurityUtils.encodeToString(encryptedBytes);
    }

    protected abstract byte[] encrypt(byte[] data);

    protected abstract byte[] decrypt(byte[] data);

    /**
     * Returns whatever was decompressed before an error, possibly an empty array, and logs the
     * error even in release builds.
     */
    private byte[] gunzip(byte[] data) {
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        GZIPInputStream gzipIn = null;
        try {
            gzipIn = new GZIPInputStream(new ByteArrayInputStream(data));
            byte[] buffer = new byte[BUFFER_LEN];
            int len;
            while ((len = gzipIn.read(buffer)) >= 0) {
                byteOut.write(buffer, 0, len);
            }
            byteOut.flush();
        } catch (Exception e) {
            Log.w("Statistics.Sender", "", e);
        } finally {
            CommonUtils.closeSafely(gzipIn);
            CommonUtils.closeSafely(byteOut);
        }
        return byteOut.toByteArray();
    }

    /**
     * Supplies the ts upload parameter; it is protected and can be overridden.
     */
    protected long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * Schedules an upload on the executor and returns at once; old files are pruned even when no
     * URL is configured.
     */
    public void uploadLogs() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                discardOldFiles();
                // The value from getSessionKey serves as the request URL; an empty value ends the
                // task right after pruning.
                String url = config.getSessionKey();
                if (TextUtils.isEmpty(url)) {
                    return;
                }
                // Files returned here have been set to status 99 and get their next status from
                // markUploaded or markUploadFailed. Only CheckException and IOException reach the
                // failure path.
                List<LogFile> uploadableFiles = getUploadableFiles();
                logFileStatus("Upload", uploadableFiles, true);
                if (uploadableFiles.isEmpty()) {
                    if (DEBUG) {
                        Log.i("Statistics.Sender", "Nothing uploaded!");
                    }
                    return;
                }
                String compressedAndEncrytedLog = buildUploadPayload(uploadableFiles);
                Map<String, String> apiParams = new HashMap<String, String>();
                config.addExtraParams(apiParams);
                if (DEBUG) {
                    Log.d("Statistics.Sender", "ApiCommonParams: " + apiParams);
                    FileIoUtils.writeText(new File(logDir, "encrypt.bin"), compressedAndEncrytedLog);
                    byte[] encodedBytes = SecurityUtils.decodeFromString(compressedAndEncrytedLog);
                    byte[] decodedBytes = SecurityCodec.decode(encodedBytes, 2);
                    byte[] decryptedBytes = decrypt(decodedBytes);
                    byte[] uncompressedBytes = gunzip(decryptedBytes);

                    FileIoUtils.saveStreamToFile(new ByteArrayInputStream(uncompressedBytes), new File(logDir, "decrypt.bin"));
                }
                // The body carries the extra params from LogSource plus ext (empty), log (the
                // encoded payload) and ts (currentTimeMillis).
                apiParams.put("ext", "");
                apiParams.put("log", compressedAndEncrytedLog);
                apiParams.put("ts", String.valueOf(currentTimeMillis()));

                RequestCall request = new RequestBuilder<Map<String, String>, String>()
                        .setUrl(url)
                        .setBodyProvider(new MapResponse(apiParams))
                        .setRequestMethod("POST")
                        .setParser(new StringResponse())
                        .setChecker(new BaseChecker())
                        .setDebug(DEBUG)
                        .build();
                try {
                    String response = (String) request.executeForData();
                    // The codes 1 and -1 are only written to the debug log.
                    onUploadSuccess(uploadableFiles, ONE_TIME, response);

                } catch (CheckException | IOException e) {
                    e.printStackTrace();
                    onUploadFailure(uploadableFiles, -ONE_TIME, e);
                }
            }
        });
    }

    private void onUploadSuccess(List<LogFile> logFiles, int code, String response) {
        markUploaded(logFiles);
        if (DEBUG) {
            Log.i("Statistics.Sender", "code: " + code + " result: " + response);
            Log.i("Statistics.Sender", "Uploaded success!");
        }
    }

    private void onUploadFailure(List<LogFile> logFiles, int code, Throwable e) {
        markUploadFailed(logFiles);
        if (DEBUG) {
            Log.i("Statistics.Sender", "code: " + code, e);
            Log.i("Statistics.Sender", "Uploaded fail!");
        }
    }

    @Override
    public LogSource getConfig() {
        return config;
    }
}
