package tuner

import android.app.Activity
import android.os.Looper.getMainLooper
import app.bridge.PluginRegistrant
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.MessageCodec
import io.flutter.plugin.common.StandardMessageCodec
import org.robolectric.Shadows.shadowOf

/** Plays the Flutter side in tests: the registrant on a stand-in engine with the activity attached. */
class FlutterSide(activity: Activity) {
    val engine = FlutterEngine(activity).apply { addPlugin(PluginRegistrant()); attachToActivity(activity) }

    fun listen(channel: String) = mutableListOf<List<*>>().also { got ->
        BasicMessageChannel(engine.binaryMessenger, channel, StandardMessageCodec())
            .setMessageHandler { msg, reply -> got += msg as List<*>; reply.reply(null) }
    }

    fun call(channel: String, vararg args: Any?, codec: MessageCodec<Any> = StandardMessageCodec()): List<*>? {
        var answer: Any? = null
        BasicMessageChannel(engine.binaryMessenger, channel, codec).send(if (args.isEmpty()) null else args.toList()) { answer = it }
        return answer as List<*>?
    }

    /** Runs the main looper for about ms of real time or until done. */
    fun waitFor(ms: Int, done: () -> Boolean = { false }) {
        for (i in 0 until ms / 10) if (!done()) Thread.sleep(10).also { shadowOf(getMainLooper()).idle() }
    }
}
