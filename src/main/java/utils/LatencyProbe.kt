package utils

import android.app.Activity
import android.content.Context
import android.media.AudioManager
import android.os.Handler
import android.os.Looper
import prefs.Prefs

/**
 * While attached, measures the audio output latency in ms (one output buffer at the output sample
 * rate, from the device's audio properties) every few seconds. Each new value is stored under
 * Prefs.KEY_LATENCY and handed to the callback.
 */
class LatencyProbe(private val callback: (Long) -> Unit) {
    private val handler = Handler(Looper.getMainLooper())
    private var audio: AudioManager? = null
    private var latency = -1L

    private val measure = object : Runnable {
        override fun run() {
            val audio = audio ?: return
            val rate = audio.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE)?.toLongOrNull() ?: 0
            val frames = audio.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER)?.toLongOrNull()
            if (rate > 0 && frames != null && frames * 1000 / rate != latency) {
                latency = frames * 1000 / rate
                Prefs.put(Prefs.KEY_LATENCY, latency)
                callback(latency)
            }
            handler.postDelayed(this, PERIOD_MS)
        }
    }

    fun attach(activity: Activity) {
        release()
        audio = activity.getSystemService(Context.AUDIO_SERVICE) as AudioManager?
        measure.run()
    }

    /** The last value, -1 before the first. */
    fun latency(): Long = latency

    fun isActive(): Boolean = audio != null

    fun release() {
        handler.removeCallbacks(measure)
        audio = null
    }

    private companion object {
        const val PERIOD_MS = 5000L
    }
}
