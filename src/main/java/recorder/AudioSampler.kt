/*
 * Implements RecorderApi for one activity. startRecording asks for microphone permission and, once
 * it is granted, starts a main-thread coroutine that sends the elapsed milliseconds to Flutter
 * every second and begins an audio session at the given path. stopRecording ends the session,
 * sends 0 and cancels the ticker. The most recent path is stored in outputPath, which is shared
 * through the companion object.
 */
package recorder

import android.Manifest
import androidx.fragment.app.FragmentActivity
import audio.AudioSession
import audio.FileShare
import io.flutter.plugin.common.BinaryMessenger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import permission.PermissionUtil

class AudioSampler(private val activity: FragmentActivity, binaryMessenger: BinaryMessenger) : RecorderApi {
    private var recordingJob: Job? = null
    private val channel = RecorderChannel(binaryMessenger)

    companion object {
        // Shared by all instances and set only inside the permission-granted callback, so it keeps
        // its old value if permission is refused.
        var outputPath = ""
    }

    private var startTimeMillis: Long = 0

    private fun cancelJob() {
        recordingJob?.let {
            it.cancel()
            recordingJob = null
        }
    }

    override fun startRecording(path: String) {
        PermissionUtil.request(
            activity,
            "录制声音采样",
            listOf(Manifest.permission.RECORD_AUDIO)
        ) {
            startTimeMillis = System.currentTimeMillis()
            // Cancelling any earlier ticker first keeps at most one running when startRecording is
            // called again.
            cancelJob()
            // Reports the elapsed recording time to Flutter once per second
            recordingJob = CoroutineScope(Dispatchers.Main).launch {
                while (true) {
                    // Started at time T, the first send is about 0, and a tick 2500 ms later sends
                    // about 2500.
                    channel.sendElapsed(System.currentTimeMillis() - startTimeMillis) {}
                    delay(1000)
                }
            }
            outputPath = path
            AudioSession.start(activity, path)
        }
    }

    override fun stopRecording() {
        AudioSession.stop()
        // Sends 0 to reset the elapsed display, then cancels the ticker so no later tick
        // overwrites it.
        channel.sendElapsed(0) {}
        cancelJob()
    }

    override fun shareFile(path: String) {
        FileShare.share(activity)
    }

}
