package storage

import java.io.File
import logging.Log2
import yf.SdkApplication

/** The app's scene files and upload log under its files dir, and each user's upload quota. */
object SceneStorage {
    private val dir get() = File(SdkApplication.instance.filesDir, "scenes").apply { mkdirs() }
    private val quotas = mutableMapOf<String, Int>()

    fun setQuota(userId: String, maxBytes: Int) {
        quotas[userId] = maxBytes
    }

    /** The user's quota in bytes, or null when none is set. */
    fun quota(userId: String): Int? = quotas[userId]

    /** The file of the named scene, or null when there is none. */
    fun sceneFile(sceneName: String): File? = File(dir, sceneName).takeIf { it.isFile }

    /** Appends the line to the log file (scenes/scene.log) and to the app's log. */
    fun log(msg: String, isError: Boolean = false) {
        File(dir, "scene.log").appendText((if (isError) "E " else "I ") + msg + "\n")
        if (isError) Log2.error(null, msg) else Log2.info(msg)
    }
}
