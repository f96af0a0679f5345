/*
 * Stand-in for the WindVane hybrid web container SDK, which no registry serves: a receiver of the container's events.
 */
package android.taobao.windvane.service;

public interface WVEventListener {
    WVEventResult onEvent(int id, WVEventContext ctx, Object... args);
}
