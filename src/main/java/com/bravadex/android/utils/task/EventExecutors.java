package com.bravadex.android.utils.task;

import com.melnetro.android.task.Task;
import com.melnetro.android.task.TaskScheduler;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Runs jobs by name, each on the worker thread of the chain of that name (jobs of one name run
 * one after another). While disabled, jobs wait; enabling runs them in the order their names were
 * first given.
 */
public final class EventExecutors {

    private static boolean sEnabled = true;
    private static final Set<String> sWaiting = new LinkedHashSet<>();

    public static synchronized void execute(final Runnable runnable, String name) {
        TaskScheduler scheduler = TaskManager.getScheduler();
        scheduler.getTaskManager(name, true).next(new Task(Task.RunningStatus.WORK_THREAD, name) {
            @Override
            public Object onExecute(com.melnetro.android.task.TaskManager taskManager, Object lastResult) {
                runnable.run();
                return null;
            }
        });
        if (sEnabled) {
            scheduler.getTaskManager(name, false).execute();
        } else {
            sWaiting.add(name);
        }
    }

    public static synchronized void setEnabled(boolean enabled) {
        sEnabled = enabled;
        if (enabled) {
            TaskScheduler scheduler = TaskManager.getScheduler();
            for (String name : sWaiting) {
                com.melnetro.android.task.TaskManager manager = scheduler.getTaskManager(name, false);
                if (manager != null) {
                    manager.execute();
                }
            }
            sWaiting.clear();
        }
    }

    /**
     * Drops the jobs that have not started and ends the worker threads.
     */
    public static synchronized void stop() {
        sWaiting.clear();
        TaskManager.getScheduler().stopTasks();
    }
}
