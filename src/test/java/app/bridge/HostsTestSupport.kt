package app.bridge

import android.app.Activity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.MessageCodec
import io.flutter.plugin.common.StandardMessageCodec
import java.util.concurrent.atomic.AtomicReference
import org.robolectric.Robolectric

/** Plays the Flutter side: an engine with the registrant, attached to an activity. */
class FlutterSide(attach: Boolean = true) {
    val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    val engine = FlutterEngine(activity).apply { addPlugin(PluginRegistrant()) }

    init {
        if (attach) engine.attachToActivity(activity)
    }

    /** Sends to "<Api>.<method>"; the reply list lands in the result when it comes. */
    fun send(method: String, vararg args: Any?, codec: MessageCodec<Any> = StandardMessageCodec()) =
        AtomicReference<List<*>?>().also { out ->
            BasicMessageChannel(engine.binaryMessenger, "dev.flutter.pigeon.app.$method", codec)
                .send(args.toList()) { out.set(it as List<*>?) }
        }

    fun call(method: String, vararg args: Any?) = send(method, *args).get()
}
