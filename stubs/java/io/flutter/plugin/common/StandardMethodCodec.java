/*
 * Stand-in for the Flutter engine (v1 embedding): the default method channel encoding (a name
 * only; messages stay objects inside the JVM).
 */
package io.flutter.plugin.common;

public final class StandardMethodCodec implements MethodCodec {
    public static final StandardMethodCodec INSTANCE = new StandardMethodCodec();

    private StandardMethodCodec() {
    }
}
