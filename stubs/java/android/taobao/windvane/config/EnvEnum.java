/*
 * Stand-in for the WindVane hybrid web container SDK, which no registry serves: the environment of the SDK.
 */
package android.taobao.windvane.config;

public enum EnvEnum {
    ONLINE, PRE, DAILY
}
