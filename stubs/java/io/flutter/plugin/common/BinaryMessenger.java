/*
 * Stand-in for the Flutter engine (v1 embedding): the messenger between the app and Dart.
 * There is no Dart here: messages stay inside the JVM. What the app sends to Dart is kept in
 * the messenger's outbox; what "Dart" sends is handed in through dispatch(...) and reaches the
 * handler the app set for that channel. Messages are objects, not encoded bytes.
 */
package io.flutter.plugin.common;

public interface BinaryMessenger {

    /**
     * Sets (or with null removes) the handler of the messages Dart sends on a channel.
     */
    void setMessageHandler(String channel, BinaryMessageHandler handler);

    /**
     * Sends a message from the app to Dart on a channel; callback (may be null) gets Dart's reply.
     */
    void send(String channel, Object message, BinaryReply callback);

    interface BinaryMessageHandler {
        void onMessage(Object message, BinaryReply reply);
    }

    interface BinaryReply {
        void reply(Object reply);
    }
}
