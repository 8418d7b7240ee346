/*
 * Drives the security host API through the shared engine helpers. It covers the signature check,
 * string and file decryption, and SMS and account-closing requests sent to a local backend on a
 * free port. The replies to those requests are JSON strings.
 */
package app.bridge

import android.app.Activity
import backend.Backend
import network.ErrorReporter
import org.json.JSONObject
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SecurityPluginTest {
    @Test
    fun checkSignEncryptDecrypt() {
        val engine = engine(Robolectric.buildActivity(Activity::class.java).setup().get())
        // A made-up signature fails, and the answer is the string false, not a Boolean.
        assertEquals(listOf("false"), engine.call("SecurityApi", "checkSign", "content", "c2lnbg=="))

        // The encrypted text is handed back unchanged to decryptString, which must restore the
        // input.
        val encrypted = engine.call("SecurityApi", "encryptString", "hello")!![0]
        assertEquals(listOf("hello"), engine.call("SecurityApi", "decryptString", encrypted))

        val input = File.createTempFile("enc", ".bin").apply { writeText("model") }
        val output = File(input.parent, input.name + ".out")
        // Decrypting an existing file answers null and leaves an output file in place.
        assertEquals(listOf(null), engine.call("SecurityApi", "decryptFile", input.path, output.path))
        assertEquals(true, output.exists())
        // A missing file still answers: the file job when it ends, the model with null.
        assertEquals(listOf(null), engine.call("SecurityApi", "decryptFile", "/missing.bin", output.path))
        assertEquals(listOf(null), engine.call("SecurityApi", "decryptModel", false, "/missing.bin"))
    }

    @Test
    fun smsCodesAndAccountClosingReachTheBackend() {
        System.setProperty(ErrorReporter.BACKEND_URL, "http://127.0.0.1:${Backend.start(0).address.port}")
        val engine = engine(Robolectric.buildActivity(Activity::class.java).setup().get())
        // With the second argument true, the request goes out as bind and carries the mobile
        // number; false makes it sms_code.
        val bind = engine.call("SecurityApi", "sendSmsCode", "13800000000", true)!![0] as String
        assertEquals(listOf("bind", "13800000000"), JSONObject(bind).run { listOf(get("func"), get("mobile")) })
        assertEquals("sms_code", JSONObject(engine.call("SecurityApi", "sendSmsCode", "1", false)!![0] as String)["func"])
        assertEquals("close_account", JSONObject(engine.call("SecurityApi", "closeAccount")!![0] as String)["func"])
    }
}
