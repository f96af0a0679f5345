/*
 * Stand-in for the WindVane hybrid web container SDK, which no registry serves: the context an event is sent in.
 */
package android.taobao.windvane.service;

public class WVEventContext {
}
