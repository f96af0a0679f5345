/*
 * Stand-in for the WindVane hybrid web container SDK, which no registry serves: setup calls; the container is the plain android.webkit.WebView.
 */
package android.taobao.windvane;

import android.content.Context;
import android.taobao.windvane.config.EnvEnum;
import android.taobao.windvane.config.WVAppParams;

public class WindVaneSDK {
    private static WVAppParams params;
    private static EnvEnum envMode = EnvEnum.ONLINE;
    private static boolean logEnabled;

    public static void init(Context context, WVAppParams appParams) {
        params = appParams;
    }

    public static void openLog(boolean open) {
        logEnabled = open;
    }

    public static void setEnvMode(EnvEnum env) {
        envMode = env;
    }
}
