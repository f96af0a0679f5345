/*
 * Builds single-thread executors whose worker thread has a caller-given name. newExecutor pairs a
 * one-thread ThreadPoolExecutor with NamedThreadFactory and wraps it in FinalizingExecutorService,
 * whose DelegatingExecutorService base forwards every call to the pool. The worker thread refers
 * only to the inner pool, so the wrapper can become unreachable while the pool still runs, and its
 * finalizer then shuts the pool down.
 */
package com.bravadex.android.readsdk.concurrent;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/***
 * Creates executors whose thread carries a given name.
 */
public class NamedExecutors {

    /***
     *    Methods similar to {@link  java.util.concurrent.Executors#newSingleThreadExecutor()},
     *    but the thread is named {@code name}.
     */
    public static ExecutorService newExecutor(String name) {
        // Core and maximum size are both 1, so tasks run one at a time in submission order. The
        // keep-alive does not apply to the core thread, and with the Integer.MAX_VALUE queue
        // bound, tasks are in practice only rejected after shutdown.
        return new FinalizingExecutorService(new ThreadPoolExecutor(1, 1,
                0, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(Integer.MAX_VALUE),
                new NamedThreadFactory(name)));
    }

    /**
     * One thread {@code ExecutorService} which shuts down its executor when finalized by gc.
     */
    private static class FinalizingExecutorService extends DelegatingExecutorService {
        FinalizingExecutorService(ExecutorService executor) {
            super(executor);
        }

        /**
         * Runs once the collector finds the wrapper unreachable. Shutdown stops new submissions
         * but lets queued tasks finish, and the worker thread then ends. A wrapper still held by a
         * caller keeps its thread alive until it is shut down explicitly.
         */
        @Override
        protected void finalize() {
            super.shutdown();
        }
    }

    /**
     * A wrapper class that exposes only the ExecutorService methods
     * of an ExecutorService implementation.
     */
    private static class DelegatingExecutorService extends AbstractExecutorService {
        /**
         * Every override below forwards here. Keeping it private stops callers from casting back
         * to ThreadPoolExecutor and changing pool settings.
         */
        private final ExecutorService mDelegate;

        public DelegatingExecutorService(ExecutorService delegate) {
            mDelegate = delegate;
        }

        @Override
        public void execute(Runnable command) {
            mDelegate.execute(command);
        }

        @Override
        public void shutdown() {
            mDelegate.shutdown();
        }

        @Override
        public List<Runnable> shutdownNow() {
            return mDelegate.shutdownNow();
        }

        @Override
        public boolean isShutdown() {
            return mDelegate.isShutdown();
        }

        @Override
        public boolean isTerminated() {
            return mDelegate.isTerminated();
        }

        @Override
        public boolean awaitTermination(long timeout, TimeUnit unit) throws InterruptedException {
            return mDelegate.awaitTermination(timeout, unit);
        }

        /**
         * Forwarded rather than left to AbstractExecutorService's defaults, so each Future is
         * created by the delegate.
         */
        @Override
        public Future<?> submit(Runnable task) {
            return mDelegate.submit(task);
        }

        @Override
        public <T> Future<T> submit(Callable<T> task) {
            return mDelegate.submit(task);
        }

        @Override
        public <T> Future<T> submit(Runnable task, T result) {
            return mDelegate.submit(task, result);
        }

        @Override
        public <T> List<Future<T>> invokeAll(Collection<? extends Callable<T>> tasks) throws InterruptedException {
            return mDelegate.invokeAll(tasks);
        }

        @Override
        public <T> List<Future<T>> invokeAll(Collection<? extends Callable<T>> tasks, long timeout, TimeUnit unit) throws InterruptedException {
            return mDelegate.invokeAll(tasks, timeout, unit);
        }

        @Override
        public <T> T invokeAny(Collection<? extends Callable<T>> tasks) throws InterruptedException, ExecutionException {
            return mDelegate.invokeAny(tasks);
        }

        @Override
        public <T> T invokeAny(Collection<? extends Callable<T>> tasks, long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
            return mDelegate.invokeAny(tasks, timeout, unit);
        }
    }

    /**
     * A {@code ThreadFactory} implementations
     * create thread with user specified name .
     */
    private static class NamedThreadFactory implements ThreadFactory {
        private String name;

        public NamedThreadFactory(String name) {
            this.name = name;
        }

        @Override
        public Thread newThread(Runnable r) {
            // Each thread gets the same name, including a replacement the pool creates after a
            // task throws out of execute. Daemon status and priority come from the thread that
            // calls newThread.
            return new Thread(r, name);
        }
    }

}
