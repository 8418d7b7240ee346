package jh

import android.Manifest.permission
import android.content.pm.PackageManager
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts.RequestMultiplePermissions
import androidx.core.content.ContextCompat
import base.BaseApi
import kotlinx.coroutines.CompletableDeferred

/**
 * Permission states through the activity that the registrant hands in. requestAll asks through the
 * activity's result registry, which ComponentActivity feeds with its onRequestPermissionsResult.
 */
object PermissionChecker : BaseApi() {
    private val all = arrayOf(permission.READ_PHONE_STATE, permission.READ_CONTACTS, permission.RECORD_AUDIO,
        permission.ACCESS_FINE_LOCATION, permission.CAMERA, permission.WRITE_EXTERNAL_STORAGE)

    private fun has(name: String) =
        ContextCompat.checkSelfPermission(currentActivity()!!, name) == PackageManager.PERMISSION_GRANTED

    fun hasPhone() = has(permission.READ_PHONE_STATE)
    fun hasContacts() = has(permission.READ_CONTACTS)
    fun hasMicrophone() = has(permission.RECORD_AUDIO)
    fun hasLocation() = has(permission.ACCESS_FINE_LOCATION)
    fun hasCamera() = has(permission.CAMERA)
    fun hasStorage() = has(permission.WRITE_EXTERNAL_STORAGE)

    /** Asks for the permissions not granted yet; returns once the user has answered. */
    suspend fun requestAll() {
        val missing = all.filterNot(::has).toTypedArray()
        if (missing.isEmpty()) return
        val answered = CompletableDeferred<Unit>()
        val launcher = (currentActivity() as ComponentActivity).activityResultRegistry
            .register("PermissionChecker", RequestMultiplePermissions()) { answered.complete(Unit) }
        try {
            launcher.launch(missing)
            answered.await()
        } finally {
            launcher.unregister()
        }
    }
}
