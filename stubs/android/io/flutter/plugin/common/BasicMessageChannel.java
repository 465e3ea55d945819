// Stand-in for Flutter's BasicMessageChannel over the stand-in BinaryMessenger. Messages pass as
// Java objects, so the codec is not applied.
package io.flutter.plugin.common;

public class BasicMessageChannel<T> {
    public interface Reply<T> {
        void reply(T reply);
    }

    public interface MessageHandler<T> {
        void onMessage(T message, Reply<T> reply);
    }

    private final BinaryMessenger messenger;
    private final String name;

    public BasicMessageChannel(BinaryMessenger messenger, String name, MessageCodec<T> codec) {
        this.messenger = messenger;
        this.name = name;
    }

    @SuppressWarnings("unchecked")
    public void setMessageHandler(MessageHandler<T> handler) {
        messenger.setHandler(name, message -> handler.onMessage((T) message, reply -> messenger.replyToDart(name, reply)));
    }

    public void send(T message) {
        messenger.sendToDart(name, message);
    }
}
