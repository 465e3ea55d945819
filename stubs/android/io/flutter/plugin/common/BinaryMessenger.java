// Stand-in for Flutter's BinaryMessenger. With no Dart VM, whoever runs the app plays the Dart
// side: sendFromDart delivers a message to the handler set for a channel, every message the app
// sends to Dart is kept in sentToDart, and every answer to a message from Dart in repliesToDart,
// in order.
package io.flutter.plugin.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public class BinaryMessenger {
    /** One message from Android to Dart: the channel and what was sent on it. */
    public static class Message {
        public final String channel;
        public final Object payload;

        Message(String channel, Object payload) {
            this.channel = channel;
            this.payload = payload;
        }

        @Override
        public String toString() {
            return channel + ": " + payload;
        }
    }

    public final List<Message> sentToDart = new ArrayList<>();
    public final List<Message> repliesToDart = new ArrayList<>();
    private final Map<String, Consumer<Object>> handlers = new HashMap<>();

    void setHandler(String channel, Consumer<Object> handler) {
        handlers.put(channel, handler);
    }

    void sendToDart(String channel, Object payload) {
        sentToDart.add(new Message(channel, payload));
    }

    void replyToDart(String channel, Object reply) {
        repliesToDart.add(new Message(channel, reply));
    }

    /** Delivers a message (a MethodCall on a method channel) as Dart would; false with no handler. */
    public boolean sendFromDart(String channel, Object message) {
        Consumer<Object> handler = handlers.get(channel);
        if (handler == null) {
            return false;
        }
        handler.accept(message);
        return true;
    }
}
