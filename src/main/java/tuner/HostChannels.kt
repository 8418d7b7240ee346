package tuner

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec
import io.flutter.plugin.common.StandardMessageCodec

/**
 * Sets a Kotlin host method up on the channel, on TunerMessages' wire conventions: the args come as
 * a list (empty when there are none); body answers through its second argument, which replies a
 * one-element list; a throw replies wrapError's list. A null body removes the handler.
 */
fun BinaryMessenger.setUpMethod(
    channel: String,
    codec: MessageCodec<Any> = StandardMessageCodec(),
    body: ((List<Any?>, (Any?) -> Unit) -> Unit)?,
) = BasicMessageChannel(this, channel, codec).setMessageHandler(body?.let {
    BasicMessageChannel.MessageHandler { message, reply ->
        try {
            @Suppress("UNCHECKED_CAST")
            it((message as List<Any?>?).orEmpty()) { result -> reply.reply(listOf(result)) }
        } catch (exception: Throwable) {
            reply.reply(TunerMessages.wrapError(exception))
        }
    }
})

/** A method that answers at once with what body returns (null for Unit). */
fun BinaryMessenger.setUpSyncMethod(
    channel: String,
    codec: MessageCodec<Any> = StandardMessageCodec(),
    body: ((List<Any?>) -> Any?)?,
) = setUpMethod(channel, codec, body?.let { call -> { args, reply -> reply(call(args).takeIf { it != Unit }) } })

/** Sets up each call of a host API as "<prefix>.<method>"; a null api removes the handlers. */
fun BinaryMessenger.setUpHost(
    prefix: String,
    api: Any?,
    calls: Map<String, (List<*>?) -> Any?>,
    codec: MessageCodec<Any> = StandardMessageCodec(),
) = calls.forEach { (method, call) -> setUpSyncMethod("$prefix.$method", codec, if (api == null) null else call) }
