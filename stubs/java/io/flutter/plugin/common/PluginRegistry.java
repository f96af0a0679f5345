/*
 * Stand-in for the Flutter engine (v1 embedding): where plugins get their registrar, whose
 * messenger is the view's.
 */
package io.flutter.plugin.common;

public interface PluginRegistry {
    Registrar registrarFor(String pluginKey);

    interface Registrar {
        BinaryMessenger messenger();
    }
}
