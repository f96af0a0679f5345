/*
 * Registers a Subscriber whose @Subscribe method takes CharSequence, posts through EventDispatcher
 * from the main thread and from a worker, and unregisters through EventBus. Events are matched by
 * parameter type, subtypes included. A post from another thread reaches the subscriber only once
 * the main looper runs, and it runs there on the main thread. Nothing arrives after unregistering.
 */
package com.bravadex.android.utils.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.bravadex.android.utils.event.bus.EventBus;
import com.bravadex.android.utils.event.dispatch.EventDispatcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EventBusWrapperTest {

    public static class Subscriber {
        final List<Object> received = new ArrayList<>();
        final List<Thread> threads = new ArrayList<>();

        @Subscribe
        public void onEventMainThread(CharSequence event) {
            received.add(event);
            threads.add(Thread.currentThread());
        }
    }

    @Test
    public void postsReachSubscribersOfTheTypeOnTheMainThreadUntilUnregistered() throws Exception {
        Subscriber subscriber = new Subscriber();
        EventBus.register(subscriber);

        // a subtype of the subscribed type, posted under another of the bus names
        EventDispatcher.post("main");
        // Integer is not a CharSequence, so only "main" arrives, and it arrives before post
        // returns.
        EventDispatcher.post(42);
        assertEquals(1, subscriber.received.size());

        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                EventDispatcher.post(new StringBuilder("worker"));
            }
        });
        worker.start();
        worker.join();
        // The worker's post is queued for the main thread, so nothing new arrives until the looper
        // is idled.
        assertEquals(1, subscriber.received.size());
        ShadowLooper.idleMainLooper();
        assertEquals(2, subscriber.received.size());
        // Index 1 is the worker's event, and it ran on the main looper's thread.
        assertTrue(subscriber.threads.get(1) == Looper.getMainLooper().getThread());

        EventBus.unregister(subscriber);
        EventBus.post("after");
        assertEquals(2, subscriber.received.size());
    }
}
