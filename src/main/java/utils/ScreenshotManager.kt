package utils

import java.io.File
import yf.SdkApplication

/** The screenshots the app keeps, in files/screenshots. */
object ScreenshotManager {
    fun clearAll() {
        File(SdkApplication.instance.filesDir, "screenshots").deleteRecursively()
    }
}
