// Stand-in for Flutter's MethodChannel over the stand-in BinaryMessenger.
package io.flutter.plugin.common;

public class MethodChannel {
    public interface Result {
        void success(Object result);

        void notImplemented();
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setHandler(name, message -> handler.onMethodCall((MethodCall) message, new Result() {
            @Override
            public void success(Object result) {
                messenger.replyToDart(name, result);
            }

            @Override
            public void notImplemented() {
                // In Flutter, notImplemented answers Dart with an empty reply; this stub records
                // the string "notImplemented" in repliesToDart instead.
                messenger.replyToDart(name, "notImplemented");
            }
        }));
    }

    public void invokeMethod(String method, Object arguments) {
        messenger.sendToDart(name, new MethodCall(method, arguments));
    }
}
