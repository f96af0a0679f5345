/*
 * Stand-in for the Flutter engine (v1 embedding): the in-JVM messenger behind FlutterNativeView.
 * Handlers are kept by channel name; what the app sends to Dart is kept in order, each message
 * with its channel, and Dart never replies (there is no Dart). dispatch(...) plays the Dart side:
 * it hands a message to the handler of the channel, and the handler's reply goes to the caller.
 */
package io.flutter.plugin.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JvmMessenger implements BinaryMessenger {

    /**
     * A message the app sent to Dart.
     */
    public static final class Sent {
        public final String channel;
        public final Object message;

        Sent(String channel, Object message) {
            this.channel = channel;
            this.message = message;
        }

        @Override
        public String toString() {
            return channel + ": " + message;
        }
    }

    private final Map<String, BinaryMessageHandler> handlers = new HashMap<>();
    private final List<Sent> outbox = new ArrayList<>();

    @Override
    public synchronized void setMessageHandler(String channel, BinaryMessageHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    @Override
    public synchronized void send(String channel, Object message, BinaryReply callback) {
        outbox.add(new Sent(channel, message));
    }

    /**
     * The messages the app has sent to Dart, oldest first.
     */
    public synchronized List<Sent> getSentMessages() {
        return new ArrayList<>(outbox);
    }

    public synchronized boolean hasHandler(String channel) {
        return handlers.containsKey(channel);
    }

    /**
     * Plays Dart: sends message on channel to the app's handler.
     *
     * @return false when the app has no handler on that channel (the reply then gets null)
     */
    public boolean dispatch(String channel, Object message, BinaryReply reply) {
        BinaryMessageHandler handler;
        synchronized (this) {
            handler = handlers.get(channel);
        }
        if (handler == null) {
            if (reply != null) {
                reply.reply(null);
            }
            return false;
        }
        handler.onMessage(message, reply);
        return true;
    }
}
