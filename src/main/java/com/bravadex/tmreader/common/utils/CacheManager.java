/*
 * Measures and clears the app cache with two-step TaskManager chains: a worker-thread task does
 * the disk or loader work, and a UI-thread task receives its return value as obj and reports
 * through CallbackPoster. Size is measured over the cache path, while clearing calls the image
 * loader's clear and holds the worker for at least about half a second before reporting.
 */
package com.bravadex.tmreader.common.utils;

import com.bravadex.android.core.imageloader.api.ImageLoader;
import com.bravadex.android.utils.FileIoUtils;
import com.bravadex.tmreader.common.ui.CallbackPoster;
import com.bravadex.tmreader.common.ui.ResultCallback;
import com.bravadex.tmreader.util.AppPaths;
import com.melnetro.android.task.Task;
import com.melnetro.android.task.TaskManager;

/**
 * 对缓存的一些操作进行封装
 *
 */
public class CacheManager {

    /**
     * 加载缓存大小
     */
    public static void loadCacheSize(final ResultCallback<Long> callback) {
        new TaskManager("scan_cache").addTask(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public Object onExecute(TaskManager taskManager, Object obj) {
                // The returned size becomes obj for the next task, which runs on the UI thread.
                return FileIoUtils.getFileOrDirSize(AppPaths.getCachePath());
            }
        }).addTask(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public Object onExecute(TaskManager taskManager, Object obj) {
                long cacheSize = 0;
                // A null result is reported as 0 instead of being unboxed, which would throw.
                if (obj != null)
                    cacheSize = (Long) obj;
                CallbackPoster.postResult(callback, null, cacheSize);
                return obj;
            }
        }).execute();
    }

    /**
     * 清除缓存
     */
    public static void clearCache(final ResultCallback<Boolean> callback) {
        new TaskManager("clear_cache").addTask(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public Object onExecute(TaskManager taskManager, Object obj) {
                // 保证最少显示效果
                final long startTime = System.currentTimeMillis();
                // 清除书城封面缓存
                ImageLoader.getInstance().clear(true);

                // Pads the run to about 500 ms: if clearing took 120 ms, offsetTime is 380 and the
                // thread sleeps 380 ms; if it took 600 ms, offsetTime is -100 and there is no
                // sleep.
                final long spentTime = System.currentTimeMillis() - startTime;
                final long offsetTime = 500 - spentTime;
                if (offsetTime > 0) {
                    try {
                        Thread.sleep(offsetTime);
                    } catch (InterruptedException e) {
                        // An interrupted sleep only shortens the wait; the chain still goes on to
                        // report.
                        e.printStackTrace();
                    }
                }
                return obj;
            }
        }).addTask(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public Object onExecute(TaskManager taskManager, Object obj) {
                // Success is posted as true unconditionally; the worker task passes no status from
                // the clear call.
                CallbackPoster.postResult(callback, null, true);
                return obj;
            }
        }).execute();
    }
}
