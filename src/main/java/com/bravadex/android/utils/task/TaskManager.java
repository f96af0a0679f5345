package com.bravadex.android.utils.task;

import com.melnetro.android.task.TaskScheduler;

/**
 * The app's task chain (com.melnetro.android.task.TaskManager) under the name some callers use;
 * {@link #init()} sets up the named chains that {@link EventExecutors} runs its jobs in.
 */
public class TaskManager extends com.melnetro.android.task.TaskManager {

    private static TaskScheduler sScheduler;

    /**
     * Starts with no chains; the chains of an earlier init are stopped.
     */
    public static synchronized void init() {
        if (sScheduler != null) {
            sScheduler.quit();
        }
        sScheduler = new TaskScheduler();
    }

    static synchronized TaskScheduler getScheduler() {
        if (sScheduler == null) {
            init();
        }
        return sScheduler;
    }
}
