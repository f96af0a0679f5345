/*
 * Stand-in for the Flutter engine (v1 embedding): the string message encoding (a name only;
 * messages stay objects inside the JVM).
 */
package io.flutter.plugin.common;

public final class StringCodec implements MessageCodec<String> {
    public static final StringCodec INSTANCE = new StringCodec();

    private StringCodec() {
    }
}
