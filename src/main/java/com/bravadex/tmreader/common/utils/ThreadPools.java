/*
 * Builds fixed-size executors whose threads are named from a counter shared by all factories and a
 * counter kept per factory.
 */
package com.bravadex.tmreader.common.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPools {

    public static ExecutorService newFixedThreadPool(int nThreads) {
        // Core and maximum sizes match and the queue is unbounded, so at most nThreads threads run
        // and extra tasks wait in the queue.
        return new ThreadPoolExecutor(nThreads, nThreads,
                0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(),
                new FixThreadFactory());
    }

    private static class FixThreadFactory implements ThreadFactory {

        /**
         * Shared by all factories and incremented on every newThread call along with threadNumber:
         * the first two threads of a fresh pool, when no other pool has made threads, are named
         * FixThreadPool #1-thread-1 and FixThreadPool #2-thread-2.
         */
        private static AtomicInteger poolNumber = new AtomicInteger(1);

        private AtomicInteger threadNumber = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "FixThreadPool #" + poolNumber.getAndIncrement()
                    + "-thread-" + threadNumber.getAndIncrement());
        }
    }
}
