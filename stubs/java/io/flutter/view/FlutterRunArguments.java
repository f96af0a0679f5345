/*
 * Stand-in for the Flutter engine (v1 embedding): what to run, the bundle and its Dart entry point.
 */
package io.flutter.view;

public class FlutterRunArguments {
    public String bundlePath;
    public String entrypoint;
}
