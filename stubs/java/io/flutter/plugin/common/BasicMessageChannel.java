/*
 * Stand-in for the Flutter engine (v1 embedding): a channel of plain messages to Dart, sent
 * through the messenger (which keeps them; there is no Dart to read them).
 */
package io.flutter.plugin.common;

public final class BasicMessageChannel<T> {
    private final BinaryMessenger messenger;
    private final String name;

    public BasicMessageChannel(BinaryMessenger messenger, String name, MessageCodec<T> codec) {
        this.messenger = messenger;
        this.name = name;
    }

    public void send(T message) {
        messenger.send(name, message, null);
    }
}
