package logfile

import java.io.File
import yf.SdkApplication

/** The app's log file (files/app.log). */
object LogRecorder {
    private val file get() = File(SdkApplication.instance.filesDir, "app.log")

    /** Appends msg as one line, after the current time when withTime is set. */
    fun record(msg: String, withTime: Boolean) {
        file.appendText((if (withTime) "${System.currentTimeMillis()} $msg" else msg) + "\n")
    }
}
