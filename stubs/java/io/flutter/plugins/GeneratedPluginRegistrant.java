/*
 * Stand-in for the Flutter tool's generated registrant: it registers the Dart app's plugin
 * packages, and with no Dart app built here there are none.
 */
package io.flutter.plugins;

import io.flutter.plugin.common.PluginRegistry;

public final class GeneratedPluginRegistrant {
    public static void registerWith(PluginRegistry registry) {
    }
}
