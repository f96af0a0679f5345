/*
 * Runs SearchTask instances on a shared static thread pool and keeps their Futures so that all
 * pending searches can be cancelled together. submit wraps the request in a SearchTask, queues it
 * and records the Future; cancelAll interrupts every unfinished one and forgets them all. Only two
 * tasks can wait in the queue, and the oldest waiting one is discarded once the queue is full.
 */
package com.bravadex.tmreader.business.search;

import android.util.Log;

import com.bravadex.android.utils.CommonUtils;
import com.bravadex.tmreader.business.search.SearchSource.SearchRequest;
import com.melnetro.android.AppConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class SearchTaskManager {
    private static final boolean DEBUG = AppConfig.DEBUG;

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * On a 4-core device this gives 5 core threads and at most 9 threads in total. Threads beyond
     * the core count are created only while the 2-slot queue is full, and idle ones are released
     * after 1 second.
     */
    private static final int CORE_POOL_SIZE = CPU_COUNT + 1;
    private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;
    private static final int KEEP_ALIVE = 1;

    private static final ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger threadCounter = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            String threadName = "QueryTask #" + threadCounter.getAndIncrement();
            if (DEBUG) {
                Log.d("SearchTaskManager", "new thread: " + threadName);
            }
            return CommonUtils.newThread(r, threadName);
        }
    };

    /**
     * The capacity of 2 keeps the backlog short: DiscardOldestPolicy drops the oldest waiting
     * search whenever a newer one cannot be queued.
     */
    private static final BlockingQueue<Runnable> workQueue =
            new LinkedBlockingQueue<Runnable>(2);

    /**
     * Futures build up with every submit and are only cleared by cancelAll.
     */
    private static List<Future<?>> futures = new ArrayList<>();

    private static final ThreadPoolExecutor executor = new ThreadPoolExecutor(
            CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE, TimeUnit.SECONDS,
            workQueue, threadFactory, new ThreadPoolExecutor.DiscardOldestPolicy() {
        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor e) {
            super.rejectedExecution(r, e);
            if (DEBUG) {
                Log.w("SearchTaskManager", "rejected task: " + r);
            }
        }
    });

    public static void submit(SearchRequest request, SearchTask.SearchCallback callback) {
        Future<?> future = executor.submit(new SearchTask(request, callback));
        futures.add(future);
    }

    /**
     * cancel(true) interrupts running tasks; SearchTask checks the interrupt after its search and
     * then skips the callback.
     */
    public static void cancelAll() {
        for (Future<?> future : futures) {
            if (!future.isDone() && !future.isCancelled()) {
                future.cancel(true);
            }
        }
        futures.clear();
    }
}
