/*
 * Stand-in for the WindVane hybrid web container SDK, which no registry serves: registers the SDK's own plugins, of which the stand-in has none.
 */
package android.taobao.windvane.jsbridge.api;

public class WVAPI {
    public static void setup() {
    }
}
