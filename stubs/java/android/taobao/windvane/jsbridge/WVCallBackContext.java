/*
 * Stand-in for the WindVane hybrid web container SDK, which no registry serves: keeps a plugin's answer for the page that called it.
 */
package android.taobao.windvane.jsbridge;

public class WVCallBackContext {
    private boolean succeeded;
    private String result;

    public void success(WVResult wvResult) {
        succeeded = true;
        result = wvResult != null ? wvResult.toJsonString() : "{}";
    }

    public void error() {
        succeeded = false;
        result = null;
    }

    public boolean isSucceeded() {
        return succeeded;
    }

    /** The JSON the plugin answered with, or null after an error or no answer. */
    public String getResult() {
        return result;
    }
}
