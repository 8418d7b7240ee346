package zf

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.StandardMessageCodec
import tuner.TunerMessages

/**
 * Handles "dev.flutter.pigeon.flutter_sdk_base.<api>.<method>" on TunerMessages' wire conventions:
 * the args come as a list; the reply is a one-element list when body answers, or the
 * three-element error list when body throws.
 */
internal fun BinaryMessenger.handle(api: String, method: String, body: (List<Any?>, (Any?) -> Unit) -> Unit) =
    BasicMessageChannel(this, "dev.flutter.pigeon.flutter_sdk_base.$api.$method", StandardMessageCodec())
        .setMessageHandler { message, reply ->
            try {
                @Suppress("UNCHECKED_CAST")
                body((message as List<Any?>?).orEmpty()) { reply.reply(listOf(it)) }
            } catch (e: Throwable) {
                reply.reply(TunerMessages.wrapError(e))
            }
        }

/** A method that answers at once with what body returns (null for Unit). */
internal fun BinaryMessenger.handleSync(api: String, method: String, body: (List<Any?>) -> Any?) =
    handle(api, method) { args, reply -> reply(body(args).takeIf { it != Unit }) }
