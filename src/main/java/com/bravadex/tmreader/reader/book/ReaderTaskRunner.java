/*
 * Runs tasks on two separate single-thread executors and tracks one current task per executor.
 * Submitting a task calls cancel on the previous task in the same lane before queuing the new one.
 * onDestroy cancels both current tasks and shuts both executors down, after which submitted tasks
 * are neither stored nor run.
 */
package com.bravadex.tmreader.reader.book;

import com.bravadex.tmreader.reader.executor.SingleThreadExecutor;

import java.util.concurrent.ExecutorService;

public class ReaderTaskRunner {

    private ExecutorService executor;
    private CancellableTask currentTask;

    private ExecutorService backgroundExecutor;
    private CancellableTask currentBackgroundTask;

    public ReaderTaskRunner() {
        executor = SingleThreadExecutor.newSingleThreadExecutor();
        backgroundExecutor = SingleThreadExecutor.newSingleThreadExecutor();
    }

    public void runTask(CancellableTask task) {
        cancelCurrentTask();
        if (executor != null) {
            currentTask = task;
            executor.execute(task);
        }
    }

    public void runBackgroundTask(CancellableTask task) {
        cancelCurrentBackgroundTask();
        if (backgroundExecutor != null) {
            currentBackgroundTask = task;
            backgroundExecutor.execute(task);
        }
    }

    public void onDestroy() {
        cancelCurrentTask();
        cancelCurrentBackgroundTask();
        if (executor != null) {
            // shutdownNow attempts to stop the running foreground task and discards queued ones.
            // The background executor uses shutdown, so background tasks already submitted still
            // run.
            executor.shutdownNow();
            executor = null;
        }
        if (backgroundExecutor != null) {
            backgroundExecutor.shutdown();
            backgroundExecutor = null;
        }
    }

    private void cancelCurrentTask() {
        if (currentTask != null) {
            currentTask.cancel();
            currentTask = null;
        }
    }

    private void cancelCurrentBackgroundTask() {
        if (currentBackgroundTask != null) {
            currentBackgroundTask.cancel();
            currentBackgroundTask = null;
        }
    }

    /**
     * cancel is the hook runTask, runBackgroundTask and onDestroy call; how a task stops is up to
     * its implementation.
     */
    public interface CancellableTask extends Runnable {
        void cancel();
    }
}
