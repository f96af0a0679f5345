package com.bravadex.tmreader.common.downloads.api;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import com.bravadex.tmreader.app.MelneTroApplication;
import com.bravadex.tmreader.common.downloads.DownloadReceiver;
import com.bravadex.tmreader.common.downloads.Downloads;
import com.melnetro.android.lib.R;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Downloads files over http into the destination of each request, one worker thread a download.
 * A paused or failed download resumes from the bytes already written. Downloads live as long as
 * the process; listeners are told of every change on the main thread. A visible download shows
 * its progress, then its end, in a notification that DownloadReceiver acts on.
 */
public class DownloadManager {
    private static final String CHANNEL_ID = "download";
    /** Android's DownloadManager.ERROR_HTTP_DATA_ERROR: the transfer broke off. */
    private static final int ERROR_HTTP_DATA = 1004;

    private static volatile DownloadManager instance;

    private final OkHttpClient client = new OkHttpClient();
    private final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "download");
            thread.setDaemon(true);
            return thread;
        }
    });
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<Uri, Job> jobs = new ConcurrentHashMap<>();
    private final Map<Uri, Set<DownloadListener>> listeners = new ConcurrentHashMap<>();
    private final AtomicLong nextId = new AtomicLong(System.currentTimeMillis());

    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    /** Starts the download and returns the Uri that names it from now on. */
    public Uri enqueue(DownloadRequest request) {
        Uri uri = ContentUris.withAppendedId(Downloads.Contract.CONTENT_URI, nextId.incrementAndGet());
        Job job = new Job(request, new DownloadState(uri));
        job.state.setData(new File(request.destinationDir, request.destinationName).getAbsolutePath());
        job.state.setVisible(request.showNotification);
        jobs.put(uri, job);
        start(job);
        return uri;
    }

    /** The state of the download, or null for a Uri this process never enqueued. */
    public DownloadState getDownloadState(Uri uri) {
        Job job = uri == null ? null : jobs.get(uri);
        return job == null ? null : job.state;
    }

    /** Continues each visible download that has not finished (on boot and wakeup). */
    public void resumeVisibleDownloads() {
        for (Job job : jobs.values()) {
            if (job.state.isVisible()) {
                resumeDownload(job.state.getUri());
            }
        }
    }

    public void subscribe(Uri uri, DownloadListener listener) {
        if (uri == null || listener == null) {
            return;
        }
        Set<DownloadListener> set = listeners.get(uri);
        if (set == null) {
            set = new CopyOnWriteArraySet<>();
            listeners.put(uri, set);
        }
        set.add(listener);
        // A listener that comes after a change (callers subscribe once enqueue has started the
        // download, and a small file can be done by then) is told the state the download is in,
        // unless a later change has told it already.
        final Job job = jobs.get(uri);
        if (job != null) {
            final DownloadListener late = listener;
            final DownloadState.State seen = job.state.getState();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (job.state.getState() == seen) {
                        late.onDownloadStateChanged(job.state);
                    }
                }
            });
        }
    }

    public void unsubscribe(Uri uri, DownloadListener listener) {
        Set<DownloadListener> set = uri == null ? null : listeners.get(uri);
        if (set != null) {
            set.remove(listener);
        }
    }

    public void pauseDownload(Uri uri) {
        Job job = uri == null ? null : jobs.get(uri);
        if (job != null) {
            job.paused = true;
            Call call = job.call;
            if (call != null) {
                call.cancel();
            }
        }
    }

    /** Continues a paused or failed download; a running or finished one is left alone. */
    public void resumeDownload(Uri uri) {
        Job job = uri == null ? null : jobs.get(uri);
        if (job != null && !job.state.isCompleted()) {
            start(job);
        }
    }

    /** Stops the download, forgets it and deletes what it wrote. */
    public void removeDownload(Uri uri) {
        Job job = uri == null ? null : jobs.get(uri);
        if (job != null) {
            job.removed = true;
            pauseDownload(uri);
            jobs.remove(uri);
            new File(job.state.getData()).delete();
        }
        if (uri != null) {
            listeners.remove(uri);
        }
    }

    private void start(final Job job) {
        synchronized (job) {
            if (job.running) {
                return;
            }
            job.running = true;
            job.paused = false;
        }
        update(job, DownloadState.State.DOWNLOADING, 0);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                transfer(job);
            }
        });
    }

    private void transfer(Job job) {
        DownloadState state = job.state;
        File file = new File(state.getData());
        long written = file.exists() ? file.length() : 0;
        try {
            if (job.request.uri == null) {
                throw new IOException("no url");
            }
            Request.Builder builder = new Request.Builder().url(job.request.uri.toString());
            if (written > 0) {
                builder.header("Range", "bytes=" + written + "-");
            }
            job.call = client.newCall(builder.build());
            if (job.paused) {
                throw new IOException("paused");
            }
            Response response = job.call.execute();
            int code = response.code();
            if (code != 200 && code != 206) {
                response.body().close();
                finish(job, DownloadState.State.DOWNLOAD_FAILED, code);
                return;
            }
            if (code == 200) {
                // The server sends the whole file again.
                written = 0;
            }
            long length = response.body().contentLength();
            state.setTotalBytes(length < 0 ? -1 : written + length);
            state.setCurrentBytes(written);
            state.setMimeType(Intent.normalizeMimeType(response.header("Content-Type")));
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            InputStream in = response.body().byteStream();
            OutputStream out = new FileOutputStream(file, written > 0);
            try {
                byte[] buffer = new byte[8192];
                long lastNotify = 0;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    written += n;
                    state.setCurrentBytes(written);
                    long now = System.currentTimeMillis();
                    if (now - lastNotify > 300) {
                        lastNotify = now;
                        notifyListeners(state);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            if (state.getTotalBytes() < 0) {
                state.setTotalBytes(written);
            }
            finish(job, DownloadState.State.DOWNLOADED, 0);
        } catch (IOException e) {
            if (job.paused) {
                finish(job, DownloadState.State.DOWNLOAD_PAUSED, 0);
            } else {
                finish(job, DownloadState.State.DOWNLOAD_FAILED, ERROR_HTTP_DATA);
            }
        }
    }

    private void finish(Job job, DownloadState.State result, long seq) {
        synchronized (job) {
            job.running = false;
            job.call = null;
        }
        if (!job.removed) {
            update(job, result, seq);
        }
    }

    private void update(Job job, DownloadState.State value, long seq) {
        job.state.setState(value);
        job.state.setDownloadSeq(seq);
        notifyListeners(job.state);
    }

    private void notifyListeners(final DownloadState state) {
        showNotification(state);
        final Set<DownloadListener> set = listeners.get(state.getUri());
        if (set == null || set.isEmpty()) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener listener : set) {
                    listener.onDownloadStateChanged(state);
                }
            }
        });
    }

    /**
     * Posts a visible download's notification under its id: progress while it runs, whose tap sends
     * DOWNLOAD_LIST; then done (tap DOWNLOAD_OPEN) or failed (tap DOWNLOAD_LIST), whose dismissal
     * sends DOWNLOAD_HIDE.
     */
    private static void showNotification(DownloadState state) {
        if (!state.isVisible()) {
            return;
        }
        Context context = MelneTroApplication.getAppContext();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.download), NotificationManager.IMPORTANCE_LOW));
        }
        String name = new File(state.getData()).getName();
        boolean failed = state.getState() == DownloadState.State.DOWNLOAD_FAILED;
        boolean done = failed || state.isCompleted();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(done ? android.R.drawable.stat_sys_download_done : android.R.drawable.stat_sys_download)
                .setContentIntent(action(context, state.isCompleted() ? "DOWNLOAD_OPEN" : "DOWNLOAD_LIST", state.getUri()))
                .setOngoing(!done);
        if (done) {
            builder.setContentTitle(name)
                    .setContentText(context.getString(failed ? R.string.download_tip_error : R.string.download_tip_finish))
                    .setDeleteIntent(action(context, "DOWNLOAD_HIDE", state.getUri()));
        } else {
            builder.setContentTitle(context.getString(R.string.downloading, name))
                    .setProgress(100, (int) state.getPercent(), state.getTotalBytes() <= 0);
        }
        manager.notify((int) state.getId(), builder.build());
    }

    private static PendingIntent action(Context context, String action, Uri uri) {
        Intent intent = new Intent("com.bravadex.tmreader.intent.action." + action, uri, context, DownloadReceiver.class);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private static class Job {
        final DownloadRequest request;
        final DownloadState state;
        volatile Call call;
        volatile boolean paused;
        volatile boolean removed;
        volatile boolean running;

        Job(DownloadRequest request, DownloadState state) {
            this.request = request;
            this.state = state;
        }
    }
}
