/*
 * Drives every host channel the registrant sets up, from a Robolectric test. It builds an activity
 * and engine, registers Flutter-side listeners, attaches the registrant, then calls each host in
 * turn and prints each reply. call wraps one send and formats the Pigeon reply, and listen prints
 * what hosts send to Flutter. pass lets wall-clock and main-looper time run together, so the
 * recorder thread and posted callbacks progress. Listeners go in before the hosts start sending,
 * and the activity is attached before the recorder calls.
 */
package example

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import app.bridge.PluginRegistrant
import channel.ChannelCodec
import channel.ChannelMessage
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.MessageCodec
import io.flutter.plugin.common.StandardMessageCodec
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowToast
import tuner.TunerMessages
import java.io.File
import java.time.Duration

/**
 * Plays the Flutter side: attaches the registrant to the stand-in engine with an activity, calls
 * the host channels and prints each reply and what the hosts send to Flutter.
 * Run: mvn -B -q test -Dtest=RegistrantExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
class RegistrantExample {
    /**
     * Runs the activity through create, start and resume, so it is live before the engine and the
     * registrant see it.
     */
    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    private val engine = FlutterEngine(activity)
    private val messenger = engine.binaryMessenger
    private val dir = activity.filesDir

    /** Sends a list of args (null for none) on a host channel, prints the reply and returns it. */
    private fun call(channel: String, args: List<Any?>?, codec: MessageCodec<Any> = StandardMessageCodec()): Any? {
        // Filled only if the reply arrives before send returns; a reply posted later leaves this
        // null, and call prints and returns null.
        var answer: Any? = null
        BasicMessageChannel(messenger, channel, codec).send(args) { answer = it }
        // Pigeon replies are lists, [result] on success and [code, message, details] on error. A
        // three-element list prints as "error <code>", while a reply such as [true] prints as
        // [true].
        val shown = (answer as? List<*>)?.let { if (it.size == 3) "error ${it[0]}" else it.map(::show) }
        println("$channel ${args ?: ""} -> $shown")
        return answer
    }

    /**
     * TunerRecordConfig is turned into its list so the printed reply shows its fields.
     */
    private fun show(value: Any?) = if (value is TunerMessages.TunerRecordConfig) value.toList() else value

    /** Prints what the hosts send on a Flutter-side channel. */
    private fun listen(channel: String, print: (List<*>) -> String) {
        BasicMessageChannel(messenger, channel, StandardMessageCodec()).setMessageHandler { message, reply ->
            println("  flutter <- ${channel.substringAfterLast('.')}: ${print(message as List<*>)}")
            // Answers each message so the host's send callback completes.
            reply.reply(null)
        }
    }

    /** Lets ms milliseconds pass, both real time (the recorder's thread) and the main looper's. */
    private fun pass(ms: Int) = repeat(ms / 10) {
        Thread.sleep(10)
        // Moves the main looper's clock forward and runs whatever was posted for those 10 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
    }

    @Test
    fun example() {
        // The shadowed microphone returns each read at once; this paces it near real time.
        ShadowAudioRecord.setSourceProvider { record ->
            object : ShadowAudioRecord.AudioRecordSource {
                override fun readInByteArray(data: ByteArray, offset: Int, size: Int, blocking: Boolean): Int {
                    // Sleeps as long as the bytes would take to record as 16-bit mono, at two
                    // bytes per sample. For example, 2048 bytes at 16000 Hz gives 2048 * 1000 /
                    // 32000 = 64 ms, with integer division.
                    Thread.sleep(size * 1000L / (2 * record.sampleRate))
                    return size
                }
            }
        }
        // Its shadow denies and grants RECORD_AUDIO below, so the tuner and recorder are each
        // called once without the permission and once with it.
        val app = shadowOf(activity.application)
        val tuner = "dev.flutter.pigeon.flutter_tuner_sdk.TunerApi"
        // The tuner channels need this codec to decode the TunerRecordConfig in getRecordConfig's
        // reply.
        val tunerCodec = TunerMessages.TunerCodec.INSTANCE
        listen("dev.flutter.pigeon.flutter_tuner_sdk.TunerFlutterApi.requestPermissionCallback") { "${it[0]}" }
        listen("dev.flutter.pigeon.flutter_tuner_sdk.TunerFlutterApi.onReceiveData") {
            "${(it[0] as ByteArray).size} bytes, ${"%.3f".format(it[1])} s"
        }
        listen("dev.flutter.pigeon.recorder.RecorderChannel.sendElapsed") { "${it[0]} ms" }
        // Triggers the registrant's onAttachedToEngine, which sets up every host on this
        // messenger.
        engine.addPlugin(PluginRegistrant())
        // Triggers onAttachedToActivity; the recorder host is set up only here, from this
        // FragmentActivity.
        engine.attachToActivity(activity)

        // The tuner.
        app.denyPermissions(Manifest.permission.RECORD_AUDIO)
        call("$tuner.setup", null, tunerCodec)
        app.grantPermissions(Manifest.permission.RECORD_AUDIO)
        call("$tuner.setup", null, tunerCodec)
        call("$tuner.getRecordConfig", null, tunerCodec)
        call("$tuner.getSystemSamprate", null, tunerCodec)
        call("$tuner.startMicrophoneTracker", listOf(16000), tunerCodec)
        pass(1200)
        call("$tuner.stopMicrophoneTracker", null, tunerCodec)
        val pcm = File(dir, "mic.pcm")
        // The PCM file grows while recording, so its length is printed twice, 500 ms apart.
        call("$tuner.startMicWithRecord", listOf(pcm.path, 16000), tunerCodec)
        pass(500)
        println("  ${pcm.name}: ${pcm.length()} bytes")
        pass(500)
        println("  ${pcm.name}: ${pcm.length()} bytes")
        call("$tuner.stopMicAndRecord", null, tunerCodec)
        call("$tuner.startMicWithRecord", listOf(pcm.path, null), tunerCodec)
        call("$tuner.destroy", null, tunerCodec)

        // The audio sampler.
        val recorder = "dev.flutter.pigeon.recorder.RecorderApi"
        app.denyPermissions(Manifest.permission.RECORD_AUDIO)
        call("$recorder.startRecording", listOf(File(dir, "a.m4a").path))
        pass(1100)
        // Prints the action of the next intent the activity started after the denied
        // startRecording.
        println("  asked: ${shadowOf(activity).nextStartedActivity.action}")
        app.grantPermissions(Manifest.permission.RECORD_AUDIO)
        call("$recorder.startRecording", listOf(File(dir, "a.m4a").path))
        pass(2500)
        // Starts a second file while the first is still recording.
        call("$recorder.startRecording", listOf(File(dir, "b.m4a").path))
        pass(1500)
        call("$recorder.stopRecording", null)
        call("$recorder.shareFile", listOf(File(dir, "b.m4a").path))
        // The chooser intent wraps the send intent in EXTRA_INTENT, and that intent's stream extra
        // is the shared file's Uri.
        val share = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)
        println("  share: ${share?.action} ${share?.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)}")

        // The Pigeon hosts, one call each.
        val hosts = "dev.flutter.pigeon.app"
        call("$hosts.SettingsApi.putString", listOf("name", "value"))
        call("$hosts.SettingsApi.getString", listOf("name", "fallback"))
        call("$hosts.ToastApi.showToast", listOf("Hello", 1.0))
        call("$hosts.ContainerApi.clearCache", null)
        call("$hosts.ScreenshotApi.clearScreenshots", null)
        call("$hosts.AudioApi.stop", null)
        call("$hosts.PlatformApi.sdkVersion", null)
        call("$hosts.FileApi.getScenePath", listOf("none"))

        // The error report, permission and security plugins.
        val base = "dev.flutter.pigeon.flutter_sdk_base"
        call("$base.ErrorReportApi.trackEvent", listOf("open"))
        call("$base.PermissionApi.isCameraAllowed", null)
        call("$base.SecurityApi.checkSign", listOf("content", "c2lnbg=="))

        // The channel plugin, with the activity attached and after it is detached.
        val channel = "dev.flutter.pigeon.channel.ChannelHostApi"
        call("$channel.isEnabled", null, ChannelCodec)
        call("$channel.sendMessage", listOf(ChannelMessage("hello")), ChannelCodec)
        println("  toast: ${ShadowToast.getTextOfLatestToast()}")
        // Once detached, the channel plugin has no activity, so the two calls below print the
        // detached replies.
        engine.detachFromActivity()
        call("$channel.isEnabled", null, ChannelCodec)
        call("$channel.sendMessage", listOf(ChannelMessage("hello")), ChannelCodec)
        // Destroying the engine sends onDetachedFromEngine to the registrant, which forwards it
        // and clears its parts.
        engine.destroy()
    }
}
