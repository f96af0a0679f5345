/*
 * Stand-in for the Flutter engine (v1 embedding): a named channel of method calls between the
 * app and Dart, over a messenger. A call from Dart reaches the MethodCallHandler the app set; its
 * answer (success, error or not implemented) goes back as the reply. A call from the app to Dart
 * goes into the messenger (here: kept, never answered, as no Dart runs).
 */
package io.flutter.plugin.common;

public final class MethodChannel {

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }

    /**
     * The reply of a handler that failed: its code, message and details.
     */
    public static final class Error {
        public final String code;
        public final String message;
        public final Object details;

        Error(String code, String message, Object details) {
            this.code = code;
            this.message = message;
            this.details = details;
        }

        @Override
        public String toString() {
            return "Error(" + code + ", " + message + ")";
        }
    }

    /**
     * The reply of a handler that does not know the method.
     */
    public static final Object NOT_IMPLEMENTED = new Object() {
        @Override
        public String toString() {
            return "notImplemented";
        }
    };

    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this(messenger, name, StandardMethodCodec.INSTANCE);
    }

    public MethodChannel(BinaryMessenger messenger, String name, MethodCodec codec) {
        this.messenger = messenger;
        this.name = name;
    }

    public void invokeMethod(String method, Object arguments) {
        invokeMethod(method, arguments, null);
    }

    public void invokeMethod(String method, Object arguments, final Result callback) {
        messenger.send(name, new MethodCall(method, arguments), callback == null ? null : new BinaryMessenger.BinaryReply() {
            @Override
            public void reply(Object reply) {
                if (reply == NOT_IMPLEMENTED) {
                    callback.notImplemented();
                } else if (reply instanceof Error) {
                    Error e = (Error) reply;
                    callback.error(e.code, e.message, e.details);
                } else {
                    callback.success(reply);
                }
            }
        });
    }

    public void setMethodCallHandler(final MethodCallHandler handler) {
        messenger.setMessageHandler(name, handler == null ? null : new BinaryMessenger.BinaryMessageHandler() {
            @Override
            public void onMessage(Object message, final BinaryMessenger.BinaryReply reply) {
                handler.onMethodCall((MethodCall) message, new Result() {
                    @Override
                    public void success(Object result) {
                        if (reply != null) {
                            reply.reply(result);
                        }
                    }

                    @Override
                    public void error(String errorCode, String errorMessage, Object errorDetails) {
                        if (reply != null) {
                            reply.reply(new Error(errorCode, errorMessage, errorDetails));
                        }
                    }

                    @Override
                    public void notImplemented() {
                        if (reply != null) {
                            reply.reply(NOT_IMPLEMENTED);
                        }
                    }
                });
            }
        });
    }
}
