/*
 * Lazily creates two shared ScheduledThreadPoolExecutors, one with PRIORITY core threads and one
 * with a single thread, and offers fire-and-forget submission to each. Both are built on first use
 * with double-checked locking on the class. Both take their threads from TBThreadFactory, which
 * names them from one shared counter. execute and executeInSingle log any Throwable from
 * submission instead of passing it to the caller.
 */
package com.taobao.orange;

import com.taobao.orange.util.OLog;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class OThreadPoolExecutorFactory {
    private static final String TAG = "OThreadPoolExecutorFactory";
    /**
     * Used as the core thread count of the scheduled pool, not as a thread priority.
     */
    public static final int PRIORITY = 2;

    /**
     * volatile lets the unlocked null test see a fully built executor once another thread has
     * published it.
     */
    private static volatile ScheduledThreadPoolExecutor scheduleThreadPoolExecutor = null;
    private static volatile ScheduledThreadPoolExecutor singleThreadPoolExecutor = null;

    static class TBThreadFactory implements ThreadFactory {
        public TBThreadFactory() {
        }

        @Override
        public Thread newThread(Runnable r) {
            // The counter is shared by both pools, so names run "Orange:0", "Orange:1" and so on
            // across them.
            Thread t = new Thread(r, "Orange:" + integer.getAndIncrement());
            t.setPriority(Thread.NORM_PRIORITY);
            return t;
        }
    }

    private static final AtomicInteger integer = new AtomicInteger();

    public static ScheduledThreadPoolExecutor getScheduledExecutor() {
        if (scheduleThreadPoolExecutor == null) {
            synchronized (OThreadPoolExecutorFactory.class) {
                if (scheduleThreadPoolExecutor == null) {
                    scheduleThreadPoolExecutor = new ScheduledThreadPoolExecutor(PRIORITY, new TBThreadFactory());
                }
            }
        }
        return scheduleThreadPoolExecutor;
    }

    public static ScheduledThreadPoolExecutor getSingleExecutor() {
        if (singleThreadPoolExecutor == null) {
            synchronized (OThreadPoolExecutorFactory.class) {
                if (singleThreadPoolExecutor == null) {
                    // With one core thread, tasks sent through executeInSingle run one at a time.
                    singleThreadPoolExecutor = new ScheduledThreadPoolExecutor(1, new TBThreadFactory());
                }
            }
        }
        return singleThreadPoolExecutor;
    }

    public static void execute(Runnable runnable) {
        try {
            getScheduledExecutor().execute(runnable);
        } catch (Throwable e) {
            OLog.e(TAG, "execute", e);
        }
    }

    public static void executeInSingle(Runnable runnable) {
        try {
            getSingleExecutor().execute(runnable);
        } catch (Throwable e) {
            OLog.e(TAG, "executeInSingle", e);
        }
    }
}
