/*
 * Stand-in for the Flutter engine (v1 embedding): the JSON method channel encoding (a name only;
 * messages stay objects inside the JVM).
 */
package io.flutter.plugin.common;

public final class JSONMethodCodec implements MethodCodec {
    public static final JSONMethodCodec INSTANCE = new JSONMethodCodec();

    private JSONMethodCodec() {
    }
}
