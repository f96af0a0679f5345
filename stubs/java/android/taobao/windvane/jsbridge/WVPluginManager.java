/*
 * Stand-in for the WindVane hybrid web container SDK, which no registry serves: the registry of plugins by name.
 */
package android.taobao.windvane.jsbridge;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WVPluginManager {
    private static final Map<String, Class<? extends WVApiPlugin>> plugins = new ConcurrentHashMap<>();

    public static void registerPlugin(String name, Class<? extends WVApiPlugin> plugin) {
        plugins.put(name, plugin);
    }

    public static void unregisterPlugin(String name) {
        plugins.remove(name);
    }

    /** A new instance of the plugin registered under the name, or null. */
    public static WVApiPlugin createPlugin(String name) {
        Class<? extends WVApiPlugin> plugin = name == null ? null : plugins.get(name);
        if (plugin == null) {
            return null;
        }
        try {
            return plugin.newInstance();
        } catch (Exception e) {
            return null;
        }
    }
}
