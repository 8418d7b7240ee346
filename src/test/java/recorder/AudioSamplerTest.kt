/*
 * Acts as the Flutter side of the recorder channels through FlutterSide, on a Robolectric activity
 * whose main looper is advanced by hand. elapsed collects every sendElapsed message. The test
 * covers a stop with nothing started, a denied start that asks for permission, two starts that
 * give one ticker, the final stop message, and the share intent for the last file.
 */
package recorder

import android.Manifest.permission.RECORD_AUDIO
import android.content.Intent
import android.os.Looper.getMainLooper
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tuner.FlutterSide
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AudioSamplerTest {
    @Test
    fun recordsAfterTheGrantTicksOnceStopsAndShares() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val app = shadowOf(activity.application)
        val f = FlutterSide(activity)
        // Each entry is the argument list of one message.
        val elapsed = f.listen("dev.flutter.pigeon.recorder.RecorderChannel.sendElapsed")
        fun call(method: String, vararg args: Any?) = f.call("dev.flutter.pigeon.recorder.RecorderApi.$method", *args)
        // Moves the paused main looper's clock forward, which runs the delayed ticks that fall
        // due.
        fun idle(ms: Long) = shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms))

        call("stopRecording") // without a start: sends 0
        app.denyPermissions(RECORD_AUDIO)
        call("startRecording", "${activity.filesDir}/a.m4a")
        idle(2500)
        assertEquals(listOf(listOf(0L)), elapsed) // denied: nothing records, the system is asked
        // The denied start launches the system permission request.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).nextStartedActivity.action)
        app.grantPermissions(RECORD_AUDIO)
        call("startRecording", "${activity.filesDir}/a.m4a")
        // A second start while recording; the share at the end points at b.m4a.
        call("startRecording", "${activity.filesDir}/b.m4a")
        idle(2500)
        // The earlier stop message plus ticks at 0, 1000 and 2000 during 2500 ms gives 4.
        assertEquals(4, elapsed.size) // one ticker: 0, 1000, 2000
        call("stopRecording")
        idle(2000)
        // After the stop, only a 0 arrives and no tick follows in 2000 ms.
        assertEquals(listOf(listOf(0L)), elapsed.drop(4))
        call("shareFile", "")
        // The started activity is a chooser; the share intent itself sits in its EXTRA_INTENT.
        val share = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The file under filesDir is shared as a content URI under the "files" root, not as a file
        // path.
        assertEquals("content://com.dorrerix.app.fileprovider/files/b.m4a", share.extras!!.get(Intent.EXTRA_STREAM).toString())
    }
}
