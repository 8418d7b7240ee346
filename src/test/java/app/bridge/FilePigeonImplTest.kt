/*
 * Runs a local backend on a free port, with its storage in a temp directory, and points the
 * backend URL property at it. It then drives the file host API through Pigeon messages from an
 * attached engine. Uploads pass through a per-user size limit and quota, and their outcomes are
 * written to scenes/scene.log. The test polls that log before checking the backend's stored files.
 */
package app.bridge

import android.app.Activity
import backend.Backend
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.StandardMessageCodec
import java.io.File
import java.nio.file.Files
import network.ErrorReporter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FilePigeonImplTest {
    @Test
    fun uploadsWithinLimitAndQuotaLogsAndFindsScenes() {
        val stored = Files.createTempDirectory("backend").toFile()
        System.setProperty("backend.dir", stored.path)
        val server = Backend.start(0)
        System.setProperty(ErrorReporter.BACKEND_URL, "http://127.0.0.1:${server.address.port}")
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val engine = FlutterEngine(activity)
        engine.addPlugin(PluginRegistrant())
        engine.attachToActivity(activity)
        // Returns the first reply element if the reply has arrived by the time send returns, else
        // null.
        fun call(method: String, vararg args: Any?): Any? {
            var answer: Any? = null
            BasicMessageChannel(engine.binaryMessenger, "dev.flutter.pigeon.app.FileApi.$method", StandardMessageCodec())
                .send(arrayListOf(*args)) { answer = (it as List<*>)[0] }
            return answer
        }
        val log = File(activity.filesDir, "scenes/scene.log")
        val scene = File(activity.filesDir, "scenes/a.txt").apply { parentFile!!.mkdirs(); writeText("scene") }
        val big = File(activity.cacheDir, "big.bin").apply { writeBytes(ByteArray(100)) }

        call("uploadFile", scene.path, "u1", "scene", 50)
        // The 100-byte file is over the 50-byte limit, so nothing reaches the backend. The limit
        // goes as a Long here and as an Int in the call above.
        call("uploadFile", big.path, "u1", "scene", 50L)
        // Waits up to 100 rounds of 50 ms for the first upload to be logged as done.
        repeat(100) { if (!log.readText().contains("a.txt done")) Thread.sleep(50) }
        assertEquals("scene", File(stored, "u1/a.txt").readText())
        assertFalse(File(stored, "u1/big.bin").exists())

        call("setUserQuota", "u1", 3)
        call("uploadFile", scene.path, "u1", "scene", 50)
        call("info", "hello")
        // With quota 3, the same 5-byte file is refused and logged instead of uploaded.
        assertTrue(log.readText().contains("a.txt skipped: 5 bytes over the limit 3"))
        assertTrue(log.readText().endsWith("I hello\n"))
        assertEquals(scene.path, call("getScenePath", "a.txt"))
        // An unknown scene name answers with an empty string, not null.
        assertEquals("", call("getScenePath", "none"))
        server.stop(0)
    }
}
