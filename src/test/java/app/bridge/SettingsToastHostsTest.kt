/*
 * Drives the settings, toast, cache and screenshot host APIs through FlutterSide, which reads each
 * reply as soon as the message is sent. The settings test covers typed storage, defaults, type
 * conversions, language tags and app info. The other tests check toast length, a single reused
 * loading dialog, and the emptied cache and screenshot directories.
 */
package app.bridge

import android.app.Dialog
import android.widget.Toast
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SettingsToastHostsTest {
    @Test
    fun settings() {
        val f = FlutterSide()
        f.call("SettingsApi.putString", "s", "v")
        f.call("SettingsApi.putBooleanSetting", "b", true)
        f.call("SettingsApi.putDoubleSetting", "d", 442.3) // no float holds it
        // The codec sends 7 as an Int, yet it reads back as 7L below.
        f.call("SettingsApi.putLongSetting", "l", 7)
        f.call("SettingsApi.storeString", "k", "kept")
        assertEquals(listOf("v"), f.call("SettingsApi.getString", "s", ""))
        assertEquals(listOf(true), f.call("SettingsApi.getBooleanSetting", "b", false))
        // A second FlutterSide means a second engine and activity, and the value must come through
        // that with full double precision.
        assertEquals(listOf(442.3), FlutterSide().call("SettingsApi.getDoubleSetting", "d", 0.0)) // stored, not cached
        assertEquals(listOf(7L), f.call("SettingsApi.getLongSetting", "l", 0))
        assertEquals(listOf("kept"), f.call("SettingsApi.readString", "k"))
        // Missing keys give the default; a Long reads as a double; a Boolean is no String.
        assertEquals(listOf("x"), f.call("SettingsApi.getString", "none", "x"))
        // An Int default of 3 comes back as 3L.
        assertEquals(listOf(3L), f.call("SettingsApi.getLongSetting", "none", 3))
        assertEquals(listOf(7.0), f.call("SettingsApi.getDoubleSetting", "l", 0.0))
        // The failed read gives an error reply whose second element names the exception.
        assertEquals("ClassCastException", f.call("SettingsApi.getString", "b", "")!![1])
        // Language codes 0, 1 and 2 map to the tags zh, en and en-US.
        for ((language, tag) in listOf(0 to "zh", 1 to "en", 2 to "en-US")) {
            f.call("SettingsApi.setLanguage", language)
            assertEquals(listOf(tag), f.call("SettingsApi.localeTag"))
        }
        assertEquals(listOf(f.activity.packageName), f.call("SettingsApi.packageName"))
        assertEquals(listOf("1.0"), f.call("SettingsApi.getVersion"))
    }

    @Test
    fun toastAndLoading() {
        val f = FlutterSide()
        // A duration of 2.0 gives a long toast and 1.9 a short one, so the switch lies above 1.9
        // and at or below 2.0.
        f.call("ToastApi.showToast", "long", 2.0)
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().duration)
        f.call("ToastApi.showToast", "short", 1.9)
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().duration)
        f.call("ToastApi.showMessage", "hello")
        assertTrue(ShadowToast.showedToast("hello"))

        // Hiding before any loading dialog exists still answers with null.
        assertEquals(listOf(null), f.call("ToastApi.hideLoading"))
        f.call("ToastApi.showLoading")
        val dialog: Dialog = ShadowDialog.getLatestDialog()
        // A second showLoading reuses the dialog already shown instead of creating another.
        f.call("ToastApi.showLoading")
        assertSame(dialog, ShadowDialog.getLatestDialog())
        assertTrue(dialog.isShowing)
        f.call("ToastApi.hideLoading")
        assertFalse(dialog.isShowing)
    }

    @Test
    fun clearCacheAndScreenshots() {
        val f = FlutterSide()
        File(f.activity.cacheDir, "dir").mkdirs()
        File(f.activity.cacheDir, "a.tmp").writeText("x")
        val shot = File(f.activity.filesDir, "screenshots/s.png").apply { parentFile!!.mkdirs(); writeText("x") }
        f.call("ContainerApi.clearCache")
        // Both the subdirectory and the file are gone.
        assertEquals(0, f.activity.cacheDir.list()!!.size)
        f.call("ScreenshotApi.clearScreenshots")
        assertFalse(shot.exists())
    }
}
