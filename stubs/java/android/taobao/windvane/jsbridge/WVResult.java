/*
 * Stand-in for the WindVane hybrid web container SDK, which no registry serves: the data a plugin answers with.
 */
package android.taobao.windvane.jsbridge;

import org.json.JSONObject;

public class WVResult {
    private final JSONObject data = new JSONObject();

    public String toJsonString() {
        return data.toString();
    }
}
