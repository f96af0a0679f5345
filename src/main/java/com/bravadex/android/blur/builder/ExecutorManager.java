package com.bravadex.android.blur.builder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The threads blur work may run on.
 */
public class ExecutorManager {

    private final ExecutorService executorService;

    public ExecutorManager(int threadCount) {
        executorService = Executors.newFixedThreadPool(threadCount);
    }

}
