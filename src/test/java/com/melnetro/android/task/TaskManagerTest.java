/*
 * Tests TaskManager chains and TaskScheduler. In a chain, a worker-thread step runs off the main
 * looper and hands its return value to a UI-thread step, which runs on the main looper. The
 * manager is RUNNING after execute and FINISHED after the last step. The scheduler keeps managers
 * by name until quit. A stop drops any step still waiting on the main looper.
 */
package com.melnetro.android.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TaskManagerTest {

    @Test
    public void chainRunsEachStepOnItsThreadAndHandsResultsOn() throws Exception {
        // Both the worker thread and the main thread add to this list, so it is synchronized.
        final List<Object> seen = Collections.synchronizedList(new ArrayList<>());
        final CountDownLatch workDone = new CountDownLatch(1);
        TaskManager manager = new TaskManager("chain");
        manager.next(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public Object onExecute(TaskManager taskManager, Object lastResult) {
                // The first step of a chain receives null as lastResult.
                seen.add(lastResult);
                seen.add(Looper.myLooper() != Looper.getMainLooper());
                workDone.countDown();
                // This return value becomes the UI step's lastResult.
                return "loaded";
            }
        }).next(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public Object onExecute(TaskManager taskManager, Object lastResult) {
                seen.add(lastResult);
                seen.add(Looper.myLooper() == Looper.getMainLooper());
                return null;
            }
        });
        manager.execute();
        // execute returns while the worker step may still be running, so the state is already
        // RUNNING here.
        assertEquals(TaskManager.State.RUNNING, manager.getState());

        // The wait is capped at 5 seconds, so a step that never runs fails the test instead of
        // hanging it.
        assertTrue(workDone.await(5, TimeUnit.SECONDS));
        // The UI step is posted to the main looper once the worker step has returned.
        for (int i = 0; i < 100 && manager.getState() == TaskManager.State.RUNNING; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The expected order is worker input null, worker off main (true), then UI input "loaded",
        // UI on main (true).
        assertEquals(java.util.Arrays.asList(null, true, "loaded", true), seen);
        assertEquals(TaskManager.State.FINISHED, manager.getState());
    }

    @Test
    public void stoppedSchedulerDropsWaitingStepsAndKeepsManagersByName() {
        TaskScheduler scheduler = new TaskScheduler();
        // Passing true creates the manager when none has that name. Passing false only looks it
        // up, giving the same instance or null for an unknown name.
        TaskManager manager = scheduler.getTaskManager("screen", true);
        assertSame(manager, scheduler.getTaskManager("screen", false));
        assertEquals(null, scheduler.getTaskManager("other", false));

        final List<String> ran = new ArrayList<>();
        manager.next(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public Object onExecute(TaskManager taskManager, Object lastResult) {
                ran.add("first");
                return null;
            }
        }).execute();
        // The UI step is queued but has not run yet, because the main looper is only idled after
        // stopTasks.
        assertTrue(scheduler.isTaskRunning());

        scheduler.stopTasks();
        shadowOf(Looper.getMainLooper()).idle();
        // stopTasks dropped the queued step, so idling the looper ran nothing.
        assertTrue(ran.isEmpty());
        assertEquals(false, scheduler.isTaskRunning());

        scheduler.quit();
        // quit forgets the kept managers, so asking again with create set to true gives a new one.
        assertNotSame(manager, scheduler.getTaskManager("screen", true));
    }
}
