/*
 * Plays the Flutter side against the error-report host API. The top-level helpers build an engine
 * with the plugin registrant, optionally attached to an activity, and post Pigeon messages on
 * channel names made from the API and method names. The tests then read what the plugin logged
 * under tag Log2. They check the crash report built from Dart frames, and that events are logged
 * only when an activity is attached. The permission and security tests in this package reuse these
 * helpers.
 */
package app.bridge

import android.app.Activity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.StandardMessageCodec
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

/** Starts the registrant on an engine, with the activity when one is given. */
fun engine(activity: Activity?): FlutterEngine = FlutterEngine(RuntimeEnvironment.getApplication())
    .apply { addPlugin(PluginRegistrant()); activity?.let { attachToActivity(it) } }

/** Plays Flutter: sends args on the host channel; the replies arrive in the queue. */
fun FlutterEngine.send(api: String, method: String, vararg args: Any?) = LinkedBlockingQueue<Any>().also { replies ->
    BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.flutter_sdk_base.$api.$method", StandardMessageCodec())
        .send(args.toList()) { replies.add(it) }
}

/**
 * Blocks for at most 5 seconds on the first reply. A success comes back as a one-element list;
 * null means no reply came in time.
 */
fun FlutterEngine.call(api: String, method: String, vararg args: Any?) =
    send(api, method, *args).poll(5, TimeUnit.SECONDS) as List<*>?

@RunWith(RobolectricTestRunner::class)
class ErrorReportPluginTest {
    private fun log() = ShadowLog.getLogsForTag("Log2")

    @Test
    fun reportExceptionKeepsGoodFramesAndUserId() {
        val engine = engine(Robolectric.buildActivity(Activity::class.java).setup().get())
        // Sets the user id first, since the crash report below names it in its log message.
        engine.call("ErrorReportApi", "setUserId", "u7")
        // Three frames: the first is complete, the second has no class and the third has no
        // method.
        val frames = listOf(
            mapOf("class" to "A", "method" to "build", "file" to "a.dart", "line" to "3"),
            mapOf("method" to "main", "file" to "b.dart", "line" to "9"),
            mapOf("class" to "C", "file" to "c.dart", "line" to "1"))
        assertEquals(listOf(null), engine.call("ErrorReportApi", "reportException", "StateError", frames, "during build", "x"))

        val item = log().last()
        assertEquals("crash report, user u7", item.msg)
        assertEquals("StateError. Error thrown during build. information: x", item.throwable.message)
        assertEquals(listOf("A.build(a.dart:3)", ".main(b.dart:9)"), item.throwable.stackTrace.map { it.toString() })
    }

    @Test
    fun trackEventOnlyWithActivity() {
        // The engine without an activity logs no event for the same call.
        engine(null).call("ErrorReportApi", "trackEvent", "open")
        assertEquals(0, log().count { it.msg.startsWith("event") })
        val engine = engine(Robolectric.buildActivity(Activity::class.java).setup().get())
        engine.call("ErrorReportApi", "trackEvent", "open")
        // Parameters are appended in map form, so sum=3 logs as event pay {sum=3}.
        engine.call("ErrorReportApi", "trackEventWithParams", "pay", mapOf("sum" to 3))
        assertEquals(listOf("event open", "event pay {sum=3}"), log().map { it.msg }.filter { it.startsWith("event") })
    }
}
