package com.bravadex.android.utils.event.dispatch;

import com.bravadex.android.utils.event.EventBusWrapper;

/**
 * A name some callers use for the app's one event bus, {@link EventBusWrapper#Bus}.
 */
public final class EventDispatcher {

    public static void post(Object event) {
        EventBusWrapper.Bus.post(event);
    }
}
