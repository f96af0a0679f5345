package com.melnetro.android.task;

/**
 * One step of a {@link TaskManager} chain. It runs on the main looper or on the manager's worker
 * thread, as its {@link RunningStatus} says, and gets the return value of the step before it.
 */
public abstract class Task {

    public enum RunningStatus {
        UI_THREAD,
        WORK_THREAD
    }

    private final RunningStatus runningStatus;
    private final String name;

    public Task(RunningStatus runningStatus) {
        this(runningStatus, null);
    }

    public Task(RunningStatus runningStatus, String name) {
        this.runningStatus = runningStatus;
        this.name = name;
    }

    public RunningStatus getRunningStatus() {
        return runningStatus;
    }


    /**
     * @param taskManager the chain this task runs in
     * @param lastResult  what the task before it returned (null for the first one)
     * @return the value handed to the next task
     */
    public abstract Object onExecute(TaskManager taskManager, Object lastResult);
}
