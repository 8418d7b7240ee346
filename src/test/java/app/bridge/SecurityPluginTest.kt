package app.bridge

import android.app.Activity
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
        assertEquals(listOf("false"), engine.call("SecurityApi", "checkSign", "content", "c2lnbg=="))

        val encrypted = engine.call("SecurityApi", "encryptString", "hello")!![0]
        assertEquals(listOf("hello"), engine.call("SecurityApi", "decryptString", encrypted))

        val input = File.createTempFile("enc", ".bin").apply { writeText("model") }
        val output = File(input.parent, input.name + ".out")
        assertEquals(listOf(null), engine.call("SecurityApi", "decryptFile", input.path, output.path))
        assertEquals(true, output.exists())
    }
}
