package channel

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.StandardMessageCodec
import tuner.setUpHost
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer

/** Whether messages can be shown now: true while an activity is attached. */
data class ChannelStatus(val enabled: Boolean) {
    fun toList(): List<Any?> = listOf(enabled)

    companion object {
        fun fromList(list: List<Any?>) = ChannelStatus(list[0] as Boolean)
    }
}

/** A message from Flutter, shown to the user on the attached activity. */
data class ChannelMessage(val text: String) {
    fun toList(): List<Any?> = listOf(text)

    companion object {
        fun fromList(list: List<Any?>) = ChannelMessage(list[0] as String)
    }
}

class ChannelException(message: String) : Exception(message)

/** The channel calls from Flutter; ChannelPlugin implements them. */
interface ChannelHostApi {
    @Throws(ChannelException::class)
    fun isEnabled(): ChannelStatus

    @Throws(ChannelException::class)
    fun sendMessage(msg: ChannelMessage)

    companion object {
        fun setUp(messenger: BinaryMessenger, api: ChannelHostApi?) {
            messenger.setUpHost("dev.flutter.pigeon.channel.ChannelHostApi", api, mapOf(
                "isEnabled" to { _ -> api!!.isEnabled() },
                "sendMessage" to { args -> api!!.sendMessage(args!![0] as ChannelMessage); null },
            ), ChannelCodec)
        }
    }
}

/** Adds tag 128 for ChannelStatus and 129 for ChannelMessage, each written as its toList. */
object ChannelCodec : StandardMessageCodec() {
    override fun readValueOfType(type: Byte, buffer: ByteBuffer): Any? = when (type) {
        128.toByte() -> ChannelStatus.fromList(readValue(buffer) as List<Any?>)
        129.toByte() -> ChannelMessage.fromList(readValue(buffer) as List<Any?>)
        else -> super.readValueOfType(type, buffer)
    }

    override fun writeValue(stream: ByteArrayOutputStream, value: Any?) {
        when (value) {
            is ChannelStatus -> stream.write(128).also { writeValue(stream, value.toList()) }
            is ChannelMessage -> stream.write(129).also { writeValue(stream, value.toList()) }
            else -> super.writeValue(stream, value)
        }
    }
}
