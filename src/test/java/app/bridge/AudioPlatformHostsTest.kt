/*
 * Robolectric tests that drive the host APIs as Flutter would, through FlutterSide's send and
 * call, with ShadowMediaPlayer in place of real playback. The audio test checks that a second
 * playFilePrepared ends the first one's player while a playFile player keeps running. It also
 * checks that completion answers only its own call, that preload answers with the duration, and
 * that a failing data source comes back as an error. The platform test checks the sample rate
 * before attach and the device info. It also checks that attaching twice registers the
 * screen-capture and recording observers once, and that detaching removes them.
 */
package app.bridge

import android.media.MediaPlayer
import android.os.Build
import android.os.Looper
import io.flutter.plugin.common.BasicMessageChannel
import java.io.FileNotFoundException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaPlayer.State
import org.robolectric.shadows.util.DataSource
import org.robolectric.util.ReflectionHelpers
import pigeon.PlatformApi

@RunWith(RobolectricTestRunner::class)
class AudioPlatformHostsTest {
    @Test
    fun audio() {
        val players = mutableListOf<MediaPlayer>()
        ShadowMediaPlayer.setCreateListener { player, _ -> players += player }
        // Registering media info for a, b and c lets their players prepare, and the 1234 ms
        // duration is what preloading c must answer with.
        for (name in listOf("a", "b", "c")) ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(name), ShadowMediaPlayer.MediaInfo(1234, 0))
        // Setting "gone" as a data source throws, and both playFile and preloadFile must turn that
        // into an error reply.
        ShadowMediaPlayer.addException(DataSource.toDataSource("gone"), FileNotFoundException("gone"))
        val f = FlutterSide()
        f.send("AudioApi.playFilePrepared", "a")
        val b = f.send("AudioApi.playFile", "b", 500)
        val a = f.send("AudioApi.playFilePrepared", "a")
        // At this point exactly three players exist, in creation order: the first a, then b, then
        // the second a.
        val (a1, b1, a2) = players.map { shadowOf(it) }
        assertEquals(State.END, a1.state)
        a2.invokePreparedListener()
        // The state checks run after the main looper is idled, so any work the hosts posted to it
        // has run first.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(State.STARTED, a2.state)
        assertEquals(State.STARTED, b1.state)
        assertEquals(500, b1.currentPositionRaw)
        // Completion answers its own call and releases only its own player.
        a2.invokeCompletionListener()
        // A finished play answers with a one-element list holding null, while b, still playing,
        // has no reply yet.
        assertEquals(listOf(null), a.get())
        assertEquals(State.END, a2.state)
        assertNull(b.get())
        assertEquals(State.STARTED, b1.state)
        val c = f.send("AudioApi.preloadFile", "c")
        shadowOf(players.last()).invokePreparedListener()
        assertEquals(listOf(1234L), c.get())
        // call returns the reply list, and for an error its element 1 holds the simple name of the
        // exception's class.
        assertEquals("FileNotFoundException", f.call("AudioApi.playFile", "gone", 0)!![1])
        assertEquals("FileNotFoundException", f.call("AudioApi.preloadFile", "gone")!![1])
        // stop ends the playFile player for b that was still running.
        f.call("AudioApi.stop")
        assertEquals(State.END, b1.state)
        // An asset plays from its closed descriptor, from the given position.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(900, 0) }
        // This asset play must start at 300 ms and answer only when its own player completes.
        val ding = f.send("AudioApi.playAssetAt", "sounds/ding.wav", 300)
        val d1 = shadowOf(players.last())
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(State.STARTED, d1.state)
        assertEquals(300, d1.currentPositionRaw)
        d1.invokeCompletionListener()
        assertEquals(listOf(null), ding.get())
    }

    @Test
    fun platform() {
        // The engine is not attached to the activity yet, so the first calls reach the host
        // without an activity.
        val f = FlutterSide(attach = false)
        val events = mutableListOf<Any?>()
        for (m in listOf("notifyScreenCapture", "notifyRecordingState")) {
            // These handlers take the Flutter side of the two notifications: each records its
            // method with the message and replies with an empty list.
            BasicMessageChannel(f.engine.binaryMessenger, "dev.flutter.pigeon.app.PlatformFlutterApi.$m", PlatformApi.PlatformCodec())
                .setMessageHandler { message, reply -> events += m to message; reply.reply(emptyList<Any>()) }
        }
        // Before attach, the sample rate is answered as -1.0.
        assertEquals(listOf(-1.0), f.call("PlatformApi.outputSampleRate"))
        // The latency of 12, sent as a plain integer, is what buildDeviceInfo later reports as its
        // last field.
        f.call("SettingsApi.putLongSetting", "latency", 12)
        // Other tests' activities stay registered with the process-wide recording callbacks.
        val recording: Any = ReflectionHelpers.callStaticMethod(Class.forName("android.view.ScreenRecordingCallbacks"), "getInstance")
        // This count before attach is the baseline that later checks add one to and then return
        // to.
        val others = ReflectionHelpers.getField<Map<*, *>>(recording, "mCallbacks").size
        f.engine.attachToActivity(f.activity)
        // Attaching a second time checks that the observers are not registered again.
        f.engine.attachToActivity(f.activity)
        assertEquals(listOf(true), f.call("PlatformApi.latencyProbeActive"))
        assertEquals(listOf(35L), f.call("PlatformApi.sdkVersion"))
        val info = f.send("PlatformApi.buildDeviceInfo", codec = PlatformApi.PlatformCodec()).get()!![0] as PlatformApi.DeviceInfo
        // The first field joins Build.DEVICE and the SDK level 35 with an underscore, and the last
        // field is the latency stored above.
        assertEquals(listOf("${Build.DEVICE}_35", Build.MODEL, Build.BRAND, 12L), info.toList())

        // The observers register once; a screenshot reaches the Flutter side.
        val capture: Any = ReflectionHelpers.getField(f.activity, "mScreenCaptureCallbackHandler")
        fun registered() = listOf(capture to "mScreenCaptureRegistrations", recording to "mCallbacks")
            .map { (o, field) -> ReflectionHelpers.getField<Map<*, *>>(o, field).size }
        assertEquals(listOf(1, others + 1), registered())
        // Calling the observer's onScreenCaptured directly stands in for a real screenshot.
        ReflectionHelpers.callInstanceMethod<Unit>(ReflectionHelpers.getField(capture, "mObserver"), "onScreenCaptured")
        shadowOf(Looper.getMainLooper()).idle()
        // The recording state false arrives before the capture notice, and the capture notice
        // carries no message.
        assertEquals(listOf("notifyRecordingState" to listOf(false), "notifyScreenCapture" to null), events)

        f.engine.detachFromActivity()
        // Detaching unregisters both observers, and the latency probe reports itself inactive.
        assertEquals(listOf(0, others), registered())
        assertEquals(listOf(false), f.call("PlatformApi.latencyProbeActive"))
    }
}
