/*
 * Wraps the default thread factory and renames each thread it makes as prefix-N, so one factory
 * numbers its threads 0, 1, 2 and so on, while other thread settings come from the default
 * factory.
 */
package com.bravadex.tmreader.common.utils;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * <p>
 * 提供命名的线程工厂
 *
 */
public class NamedThreadFactory implements ThreadFactory {

    private final AtomicInteger counter = new AtomicInteger(0);

    private final ThreadFactory defaultFactory = Executors.defaultThreadFactory();

    private final String namePrefix;

    public NamedThreadFactory(String prefix) {
        this.namePrefix = prefix;
    }

    @Override
    public Thread newThread(Runnable r) {
        final Thread t = defaultFactory.newThread(r);
        // getAndIncrement is atomic, so concurrent calls never share a number; with prefix "io"
        // the first two threads are io-0 and io-1.
        t.setName(namePrefix + "-" + counter.getAndIncrement());
        return t;
    }

}
