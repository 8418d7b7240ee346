/*
 * Checks the permission host API on a component activity. Six permission queries start false, and
 * one fetch requests all six at once. The fetch replies only after the permission result is
 * delivered. An engine without an activity never replies to a fetch.
 */
package app.bridge

import android.content.pm.PackageManager
import android.os.Looper
import androidx.activity.ComponentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PermissionStatusPluginTest {
    private val names = listOf("Phone", "Contacts", "Microphone", "Location", "Camera", "Storage")

    @Test
    fun statusBeforeAndAfterRequestAll() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val engine = engine(activity)
        // Queries each is<Name>Allowed method and keeps the first reply element.
        val status = { names.map { engine.call("PermissionApi", "is${it}Allowed")!![0] } }
        assertEquals(names.map { false }, status())

        val replies = engine.send("PermissionApi", "fetchPermissionStatus")
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(6, request.requestedPermissions.size)
        // No reply yet: the fetch waits for the permission result.
        assertNull(replies.poll())
        shadowOf(activity.application).grantPermissions(*request.requestedPermissions)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(6) { PackageManager.PERMISSION_GRANTED })
        // Runs the main-looper work queued by the result, so the reply can be sent.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(true), replies.poll())
        assertEquals(names.map { true }, status())
    }

    @Test
    fun fetchWithoutLifecycleOwnerSendsNothing() {
        assertNull(engine(null).send("PermissionApi", "fetchPermissionStatus").poll())
    }
}
