package com.bravadex.android.utils.event;

import android.os.Handler;
import android.os.Looper;

import com.bravadex.android.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's one event bus ({@link #Bus}); the other bus names hand their calls to it. A
 * registered object gets each posted event on its {@link Subscribe} methods whose argument type
 * the event is an instance of, always on the main thread: a post from the main thread is
 * delivered before post returns, one from another thread is posted to the main looper.
 */
public final class EventBusWrapper {

    private static final String TAG = "EventBus";

    public static final EventBusWrapper Bus = new EventBusWrapper();

    private final Map<Class<?>, CopyOnWriteArrayList<Subscription>> subscriptionsByType = new HashMap<>();
    private final Map<Object, List<Class<?>>> typesBySubscriber = new IdentityHashMap<>();
    private Handler mainHandler;

    /**
     * Registering an object a second time does nothing.
     */
    public synchronized void register(Object subscriber) {
        if (subscriber == null || typesBySubscriber.containsKey(subscriber)) {
            return;
        }
        List<Class<?>> types = new ArrayList<>();
        for (SubscriberMethod method : SubscriberMethod.find(subscriber.getClass())) {
            CopyOnWriteArrayList<Subscription> subscriptions = subscriptionsByType.get(method.eventType);
            if (subscriptions == null) {
                subscriptions = new CopyOnWriteArrayList<>();
                subscriptionsByType.put(method.eventType, subscriptions);
            }
            subscriptions.add(new Subscription(subscriber, method, 0));
            types.add(method.eventType);
        }
        typesBySubscriber.put(subscriber, types);
    }

    /**
     * Events already on their way to the object are no longer delivered to it.
     */
    public synchronized void unregister(Object subscriber) {
        List<Class<?>> types = subscriber == null ? null : typesBySubscriber.remove(subscriber);
        if (types == null) {
            return;
        }
        for (Class<?> type : types) {
            CopyOnWriteArrayList<Subscription> subscriptions = subscriptionsByType.get(type);
            if (subscriptions == null) {
                continue;
            }
            for (Subscription subscription : subscriptions) {
                if (subscription.subscriber == subscriber) {
                    subscription.active = false;
                    subscriptions.remove(subscription);
                }
            }
        }
    }

    public void post(Object event) {
        if (event == null) {
            return;
        }
        final List<Subscription> targets = new ArrayList<>();
        synchronized (this) {
            for (Map.Entry<Class<?>, CopyOnWriteArrayList<Subscription>> entry : subscriptionsByType.entrySet()) {
                if (entry.getKey().isInstance(event)) {
                    targets.addAll(entry.getValue());
                }
            }
            if (targets.isEmpty()) {
                return;
            }
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
        }
        final Object posted = event;
        Runnable delivery = new Runnable() {
            @Override
            public void run() {
                for (Subscription subscription : targets) {
                    if (subscription.active) {
                        invoke(subscription, posted);
                    }
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            delivery.run();
        } else {
            mainHandler.post(delivery);
        }
    }

    private static void invoke(Subscription subscription, Object event) {
        try {
            subscription.method.method.invoke(subscription.subscriber, event);
        } catch (Exception e) {
            LogUtils.e(TAG, "delivering " + event + " to " + subscription.subscriber + " failed: "
                    + (e.getCause() != null ? e.getCause() : e));
        }
    }
}
