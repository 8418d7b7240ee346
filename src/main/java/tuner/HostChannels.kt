package tuner

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec
import io.flutter.plugin.common.StandardMessageCodec

/**
 * Sets up a Kotlin host API on TunerMessages' wire conventions: one channel "<prefix>.<method>"
 * per call, the args a list (null when there are none), a one-element reply, wrapError's list on a
 * throw. A null api removes the handlers.
 */
fun BinaryMessenger.setUpHost(
    prefix: String,
    api: Any?,
    calls: Map<String, (List<*>?) -> Any?>,
    codec: MessageCodec<Any> = StandardMessageCodec(),
) {
    calls.forEach { (method, call) ->
        BasicMessageChannel(this, "$prefix.$method", codec).setMessageHandler(
            if (api == null) null else BasicMessageChannel.MessageHandler { message, reply ->
                reply.reply(
                    try {
                        listOf(call(message as List<*>?))
                    } catch (exception: Throwable) {
                        TunerMessages.wrapError(exception)
                    }
                )
            }
        )
    }
}
