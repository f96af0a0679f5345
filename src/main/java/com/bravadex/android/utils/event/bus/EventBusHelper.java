package com.bravadex.android.utils.event.bus;

import com.bravadex.android.utils.event.EventBusWrapper;

/**
 * A name some callers use for the app's one event bus, {@link EventBusWrapper#Bus}.
 */
public final class EventBusHelper {

    public static void register(Object subscriber) {
        EventBusWrapper.Bus.register(subscriber);
    }

    public static void unregister(Object subscriber) {
        EventBusWrapper.Bus.unregister(subscriber);
    }
}
