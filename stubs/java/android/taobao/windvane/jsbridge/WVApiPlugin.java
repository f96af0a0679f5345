/*
 * Stand-in for the WindVane hybrid web container SDK, which no registry serves: a plugin that pages call by name through WVWebView's bridge.
 */
package android.taobao.windvane.jsbridge;

public abstract class WVApiPlugin {
    public abstract boolean execute(String action, String params, WVCallBackContext context);
}
