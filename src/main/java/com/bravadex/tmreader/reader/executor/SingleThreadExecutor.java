/*
 * Builds an ExecutorService that runs submitted tasks one at a time, in submission order, on a
 * single worker thread. The ThreadPoolExecutor is wrapped in a forwarding layer, so callers only
 * see the ExecutorService interface. A subclass of that layer shuts the pool down when the wrapper
 * is garbage collected. Worker threads get numbered names from a factory.
 */
package com.bravadex.tmreader.reader.executor;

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
import java.util.concurrent.atomic.AtomicInteger;

public class SingleThreadExecutor {

    /**
     * Core and maximum size are both 1, so at most one task runs at a time. The zero keep-alive
     * has no effect because core threads do not time out by default. The Integer.MAX_VALUE
     * capacity means execute queues tasks rather than rejecting them while the pool is running.
     */
    public static ExecutorService newSingleThreadExecutor() {
        return new FinalizingExecutorService(new ThreadPoolExecutor(1, 1,
                0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(Integer.MAX_VALUE),
                new NamedThreadFactory()));
    }

    private static class FinalizingExecutorService extends DelegatingExecutorService {

        FinalizingExecutorService(ExecutorService executor) {
            super(executor);
        }

        /**
         * The worker thread refers to the ThreadPoolExecutor, not to this wrapper, so the wrapper
         * can be collected while the idle thread waits. Shutting down here lets that thread exit
         * instead of waiting on the queue forever. Tasks already queued still run.
         */
        @Override
        protected void finalize() {
            super.shutdown();
        }
    }


    /**
     * Every ExecutorService method is forwarded to the delegate, so none of
     * AbstractExecutorService's own submit or invoke logic runs. The object handed out exposes no
     * ThreadPoolExecutor setters.
     */
    private static class DelegatingExecutorService extends AbstractExecutorService {

        private final ExecutorService delegate;

        public DelegatingExecutorService(ExecutorService delegate) {
            this.delegate = delegate;
        }

        @Override
        public void execute(Runnable command) {
            delegate.execute(command);
        }

        @Override
        public void shutdown() {
            delegate.shutdown();
        }

        @Override
        public List<Runnable> shutdownNow() {
            return delegate.shutdownNow();
        }

        @Override
        public boolean isShutdown() {
            return delegate.isShutdown();
        }

        @Override
        public boolean isTerminated() {
            return delegate.isTerminated();
        }

        @Override
        public boolean awaitTermination(long timeout, TimeUnit unit)
                throws InterruptedException {
            return delegate.awaitTermination(timeout, unit);
        }

        @Override
        public Future<?> submit(Runnable task) {
            return delegate.submit(task);
        }

        @Override
        public <T> Future<T> submit(Callable<T> task) {
            return delegate.submit(task);
        }

        @Override
        public <T> Future<T> submit(Runnable task, T result) {
            return delegate.submit(task, result);
        }

        @Override
        public <T> List<Future<T>> invokeAll(Collection<? extends Callable<T>> tasks)
                throws InterruptedException {
            return delegate.invokeAll(tasks);
        }

        @Override
        public <T> List<Future<T>> invokeAll(Collection<? extends Callable<T>> tasks,
                                             long timeout, TimeUnit unit)
                throws InterruptedException {
            return delegate.invokeAll(tasks, timeout, unit);
        }

        @Override
        public <T> T invokeAny(Collection<? extends Callable<T>> tasks)
                throws InterruptedException, ExecutionException {
            return delegate.invokeAny(tasks);
        }

        @Override
        public <T> T invokeAny(Collection<? extends Callable<T>> tasks,
                               long timeout, TimeUnit unit)
                throws InterruptedException, ExecutionException, TimeoutException {
            return delegate.invokeAny(tasks, timeout, unit);
        }
    }

    private static class NamedThreadFactory implements ThreadFactory {
        /**
         * This counter is shared by all factory instances. Both counters advance on every
         * newThread call, so the first two threads are named pool 1, thread 1 and pool 2, thread
         * 2.
         */
        private static AtomicInteger poolNumber = new AtomicInteger(1);
        private AtomicInteger threadNumber = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "SingleThreadPool #" + poolNumber.getAndIncrement() + "-thread-" + threadNumber.getAndIncrement());
        }

    }
}
