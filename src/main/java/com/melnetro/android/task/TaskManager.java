package com.melnetro.android.task;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.LinkedList;

/**
 * A named chain of {@link Task}s. {@link #execute()} runs the queued tasks in order, each on the
 * main looper or on this manager's worker thread (a HandlerThread with the manager's name), and
 * hands each task's return value to the next. Tasks added while a chain runs join its end. The
 * worker thread ends when the chain is done; a later execute() starts a new one, so a manager can
 * be run again and again.
 */
public class TaskManager {

    public enum State {
        READY,
        RUNNING,
        FINISHED
    }

    private final String name;
    private final LinkedList<Task> tasks = new LinkedList<>();
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private HandlerThread workThread;
    private Handler workHandler;
    private volatile State state = State.READY;
    /** Counts executes and cancels, so that a step of a cancelled chain starts no further step. */
    private int generation;

    public TaskManager() {
        this("TaskManager");
    }

    public TaskManager(String name) {
        this.name = name;
    }

    /**
     * @param permanent marks a manager that is kept and run again (as a screen's are); every
     *                  manager here can be, so it changes nothing
     */
    public TaskManager(String name, boolean permanent) {
        this(name);
    }

    public State getState() {
        return state;
    }

    public TaskManager next(Task task) {
        synchronized (this) {
            tasks.add(task);
        }
        return this;
    }

    public TaskManager addTask(Task task) {
        return next(task);
    }

    /** Starts the queued tasks; does nothing while a chain is already running. */
    public void execute() {
        int run;
        synchronized (this) {
            if (state == State.RUNNING) {
                return;
            }
            state = State.RUNNING;
            run = ++generation;
        }
        runNext(run, null);
    }

    /** Drops the tasks that have not started and ends the worker thread. */
    public void cancel() {
        synchronized (this) {
            tasks.clear();
            generation++;
            state = State.READY;
            quitWorkThread();
        }
    }

    private void runNext(final int run, final Object lastResult) {
        final Task task;
        Handler handler;
        synchronized (this) {
            if (run != generation) {
                return;
            }
            task = tasks.poll();
            if (task == null) {
                state = State.FINISHED;
                quitWorkThread();
                return;
            }
            if (task.getRunningStatus() == Task.RunningStatus.UI_THREAD) {
                handler = uiHandler;
            } else {
                if (workHandler == null) {
                    workThread = new HandlerThread(name);
                    workThread.start();
                    workHandler = new Handler(workThread.getLooper());
                }
                handler = workHandler;
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (TaskManager.this) {
                    if (run != generation) {
                        return;
                    }
                }
                Object result = task.onExecute(TaskManager.this, lastResult);
                runNext(run, result);
            }
        });
    }

    private void quitWorkThread() {
        if (workThread != null) {
            workThread.quitSafely();
            workThread = null;
            workHandler = null;
        }
    }
}
