/*
 * Acts as the Flutter side of the tuner plugin. Host calls go to the "Api" channels encoded with
 * TunerMessages' codec, and the plugin's FlutterApi messages for data batches and permission
 * results are gathered into lists. ShadowAudioRecord supplies the microphone, and the sample rate
 * of every recorder built is noted. The first test covers denied and granted permission, tracking,
 * recording to a file and an error reply; the second checks how the codec encodes a record config.
 */
package tuner

import android.Manifest.permission.RECORD_AUDIO
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import tuner.TunerMessages.TunerCodec.INSTANCE as codec
import java.io.File

@RunWith(RobolectricTestRunner::class)
class TunerPluginTest {
    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    private val app = shadowOf(activity.application)
    private val f = FlutterSide(activity)
    private val pigeon = "dev.flutter.pigeon.flutter_tuner_sdk.Tuner"
    /**
     * Listeners are registered before any call, because a message sent on a channel with no
     * handler is answered with null and lost.
     */
    private val batches = f.listen("${pigeon}FlutterApi.onReceiveData")
    private val asks = f.listen("${pigeon}FlutterApi.requestPermissionCallback")

    /**
     * Every call here expects a reply list; the codec is needed so that TunerRecordConfig values
     * decode.
     */
    private fun call(method: String, vararg args: Any?) = f.call("${pigeon}Api.$method", *args, codec = codec)!!

    @Test
    fun tracksAndRecordsThroughTheChannels() {
        // The shadowed microphone answers at once: pace it, and note the rate each recorder was built with.
        val rates = mutableListOf<Int>()
        ShadowAudioRecord.setSourceProvider { rec ->
            rates += rec.sampleRate
            object : ShadowAudioRecord.AudioRecordSource {
                /**
                 * Returning size reports a full read; the 10 ms sleep keeps the reading loop from
                 * spinning.
                 */
                override fun readInByteArray(a: ByteArray, o: Int, size: Int, b: Boolean) = size.also { Thread.sleep(10) }
            }
        }
        app.denyPermissions(RECORD_AUDIO)
        // setup replies with the permission check result.
        assertEquals(listOf(false), call("setup"))
        call("startMicrophoneTracker", 2048) // before a granted check: does nothing
        f.waitFor(300)
        assertTrue(batches.isEmpty())
        app.grantPermissions(RECORD_AUDIO)
        assertEquals(listOf(true), call("setup"))
        // Each setup also sends its result on the permission callback channel, in order.
        assertEquals(listOf(listOf(false), listOf(true)), asks)
        call("startMicrophoneTracker", 4096)
        // Waits up to 3 s, stopping early once a batch has arrived.
        f.waitFor(3000) { batches.isNotEmpty() }
        call("setup") // a second check while tracking keeps the recorder that stop reaches
        call("stopMicrophoneTracker")
        val sent = batches.size
        f.waitFor(300)
        // No batch arrives after the stop.
        assertEquals(sent, batches.size)
        // Sent once bufferSize bytes are held: two 2048-byte chunks of 0.25 s each at 4096 Hz.
        assertEquals(listOf(4096, 0.5), batches[0].let { listOf((it[0] as ByteArray).size, it[1]) })
        val file = File(activity.filesDir, "t.pcm")
        call("startMicWithRecord", file.path, 4096)
        // 8192 bytes is more than one 4096-byte batch.
        f.waitFor(3000) { file.length() > 8192 }
        call("stopMicAndRecord")
        assertTrue(file.length() > 8192)
        // Record-only writes at the rate getRecordConfig reports, whatever the tracker used.
        call("startOnlyRecord", file.path)
        f.waitFor(3000) { file.length() > 0 }
        call("stopOnlyRecord")
        // The first recorder ran at the tracker's 4096 Hz; the last, record-only one at 44100 Hz.
        assertEquals(listOf(4096, 44100), listOf(rates.first(), rates.last()))
        assertEquals(44100L, (call("getRecordConfig")[0] as TunerMessages.TunerRecordConfig).sampleRate)
        // A success reply has one item, so takeIf gives null; an error reply has three items, and
        // here the second is the exception's class name.
        assertEquals("NullPointerException", call("startMicWithRecord", file.path, null).takeIf { it.size == 3 }?.get(1))
    }

    @Test
    fun recordConfigRoundTripsWithTag128() {
        val config = TunerMessages.TunerRecordConfig.Builder().withSampleRate(8000L).withChannelCount(2L).build()
        val bytes = codec.encodeMessage(config)
        // The first byte is the type tag 128, read back as the signed byte -128.
        assertEquals(-128, bytes.get(0).toInt())
        // Compared through toList, field by field.
        assertEquals(config.toList(), (codec.decodeMessage(bytes) as TunerMessages.TunerRecordConfig).toList())
    }
}
