/*
 * Stand-in for the Flutter engine (v1 embedding): the encoding of a basic message channel.
 * Messages stay objects inside the JVM here, so a codec only names the encoding.
 */
package io.flutter.plugin.common;

public interface MessageCodec<T> {
}
