package com.melnetro.android.task;

import java.util.HashMap;
import java.util.Map;

/**
 * The {@link TaskManager}s of one screen, by name, so that the screen can ask whether any of
 * them runs and stop them all when it goes away.
 */
public class TaskScheduler {

    private final Map<String, TaskManager> managers = new HashMap<>();

    /**
     * @param create whether a manager is made when none has this name yet
     * @return the manager of this name, or null when there is none and create is false
     */
    public synchronized TaskManager getTaskManager(String name, boolean create) {
        TaskManager manager = managers.get(name);
        if (manager == null && create) {
            manager = new TaskManager(name);
            managers.put(name, manager);
        }
        return manager;
    }

    public synchronized boolean isTaskRunning() {
        for (TaskManager manager : managers.values()) {
            if (manager.getState() == TaskManager.State.RUNNING) {
                return true;
            }
        }
        return false;
    }

    /** Cancels every manager's waiting tasks and ends their threads; the managers stay usable. */
    public synchronized void stopTasks() {
        for (TaskManager manager : managers.values()) {
            manager.cancel();
        }
    }

    /** Stops everything and forgets the managers. */
    public synchronized void quit() {
        stopTasks();
        managers.clear();
    }
}
