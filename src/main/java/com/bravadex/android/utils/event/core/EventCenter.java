package com.bravadex.android.utils.event.core;

import com.bravadex.android.utils.event.EventBusWrapper;

/**
 * A name some callers use for the app's one event bus, {@link EventBusWrapper#Bus}.
 */
public final class EventCenter {

    public static void post(Object event) {
        EventBusWrapper.Bus.post(event);
    }
}
