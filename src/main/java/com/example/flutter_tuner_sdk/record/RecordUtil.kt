package com.example.flutter_tuner_sdk.record

import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import recorder.RecordDataListener
import java.io.FileOutputStream

/**
 * Records the microphone with AudioRecord as 16-bit mono PCM. start and startWithRecord use the
 * rate that setBufferSize's caller passes (44100 until then); startRecord always uses 44100, the
 * rate getRecordConfig reports. A thread reads 2048-byte chunks; start hands them to the
 * listener, startRecord writes them raw to a file, startWithRecord does both. While paused the
 * chunks read are dropped.
 */
class RecordUtil {
    private var listener: RecordDataListener? = null
    private var sampleRate = RECORD_RATE
    @Volatile private var record: AudioRecord? = null
    @Volatile private var paused = false
    private var thread: Thread? = null

    fun setListener(listener: RecordDataListener) {
        this.listener = listener
    }

    fun setBufferSize(size: Int) {
        sampleRate = size
    }

    fun start() = begin(null, true)

    fun startWithRecord(path: String) = begin(path, true)

    fun startRecord(path: String) = begin(path, false, RECORD_RATE)

    fun pause() {
        paused = true
    }

    fun resume() {
        paused = false
    }

    fun stop() = end()

    fun stopRecord() = end()

    fun release() = end()

    private fun begin(path: String?, listen: Boolean, rate: Int = sampleRate) {
        end()
        val min = AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)
        val rec = AudioRecord(MediaRecorder.AudioSource.MIC, rate, AudioFormat.CHANNEL_IN_MONO,
            AudioFormat.ENCODING_PCM_16BIT, maxOf(min, CHUNK))
        val file = path?.let { FileOutputStream(it) }
        rec.startRecording()
        paused = false
        record = rec
        thread = Thread {
            val buffer = ByteArray(CHUNK)
            file.use {
                while (record === rec) {
                    val n = rec.read(buffer, 0, buffer.size)
                    if (n < 0) break
                    if (n == 0 || paused || record !== rec) continue
                    val chunk = buffer.copyOf(n)
                    file?.write(chunk)
                    if (listen) listener?.onRecordData(chunk, n / (2.0 * rate))
                }
            }
        }.apply { start() }
    }

    private fun end() {
        val rec = record ?: return
        record = null
        rec.stop()
        thread?.join()
        rec.release()
    }

    private companion object {
        const val CHUNK = 2048
        const val RECORD_RATE = 44100
    }
}
