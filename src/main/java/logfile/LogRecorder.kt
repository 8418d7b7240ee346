package logfile

import android.content.Context
import java.io.File

/** The app's log file (files/app.log); nothing is written before init. */
object LogRecorder {
    private var file: File? = null

    fun init(context: Context) {
        file = File(context.filesDir, "app.log")
    }

    /** Appends msg as one line, after the current time when withTime is set. */
    fun record(msg: String, withTime: Boolean) {
        file?.appendText((if (withTime) "${System.currentTimeMillis()} $msg" else msg) + "\n")
    }
}
