package audio

import android.app.Activity
import android.media.MediaRecorder

/** Records the microphone to one file at a time with MediaRecorder (AAC in MPEG-4). */
object AudioSession {
    private var recorder: MediaRecorder? = null

    fun start(activity: Activity, path: String) {
        stop()
        recorder = MediaRecorder().apply {
            setAudioSource(MediaRecorder.AudioSource.MIC)
            setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            setOutputFile(path)
            prepare()
            start()
        }
    }

    fun stop() {
        recorder?.run {
            stop()
            release()
        }
        recorder = null
    }
}
