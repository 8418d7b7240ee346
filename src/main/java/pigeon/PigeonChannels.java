package pigeon;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;
import io.flutter.plugin.common.StandardMessageCodec;

import java.util.Collections;
import java.util.List;

import tuner.TunerMessages;

/**
 * Binds one host API's methods to the channels "dev.flutter.pigeon.app.<Api>.<method>" on
 * TunerMessages' wire conventions: the args come as a list, a success reply is a one-element list
 * and a throw replies wrapError's three-element list.
 */
final class PigeonChannels {
    static final String PREFIX = "dev.flutter.pigeon.app.";

    interface Handler {
        Object handle(List<Object> args) throws Throwable;
    }

    interface VoidHandler {
        void handle(List<Object> args) throws Throwable;
    }

    interface AsyncHandler {
        void handle(List<Object> args, BasicMessageChannel.Reply<Object> reply) throws Throwable;
    }

    private final BinaryMessenger messenger;
    private final MessageCodec<Object> codec;
    private final String api;

    PigeonChannels(BinaryMessenger messenger, MessageCodec<Object> codec, String api) {
        this.messenger = messenger;
        this.codec = codec;
        this.api = api;
    }

    PigeonChannels(BinaryMessenger messenger, String api) {
        this(messenger, new StandardMessageCodec(), api);
    }

    void bind(String method, Handler handler) {
        bindAsync(method, (args, reply) -> reply.reply(success(handler.handle(args))));
    }

    void bindVoid(String method, VoidHandler handler) {
        bind(method, args -> {
            handler.handle(args);
            return null;
        });
    }

    /** The handler replies itself, through reply, when its work is done. */
    @SuppressWarnings("unchecked")
    void bindAsync(String method, AsyncHandler handler) {
        new BasicMessageChannel<>(messenger, PREFIX + api + "." + method, codec).setMessageHandler((message, reply) -> {
            try {
                handler.handle((List<Object>) message, reply);
            } catch (Throwable exception) {
                reply.reply(TunerMessages.wrapError(exception));
            }
        });
    }

    static List<Object> success(Object result) {
        return Collections.singletonList(result);
    }


    /** Ints and longs both arrive as a Long; null stays null. */
    static Long toLong(Object value) {
        return value == null ? null : ((Number) value).longValue();
    }
}
