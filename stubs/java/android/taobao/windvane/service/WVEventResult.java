/*
 * Stand-in for the WindVane hybrid web container SDK, which no registry serves: what a listener answers to an event.
 */
package android.taobao.windvane.service;

public class WVEventResult {
    public boolean isSuccess;

    public WVEventResult(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }
}
