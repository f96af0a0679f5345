/*
 * Stand-in for the WindVane hybrid web container SDK, which no registry serves: the app's parameters handed to init.
 */
package android.taobao.windvane.config;

public class WVAppParams {
    public String appKey;
    public String ttid;
    public String appTag;
    public String appVersion;
    public String ucsdkappkeySec;
}
