package permission

import android.content.pm.PackageManager
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts.RequestMultiplePermissions
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import common.toast

/** Runs a block once permissions are granted, asking for them first when they are not. */
object PermissionUtil {
    fun request(activity: FragmentActivity, reason: String, permissions: List<String>, block: () -> Unit) {
        if (permissions.all { ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED }) {
            block()
            return
        }
        // The reason tells the user what the permissions are for while the system asks.
        activity.toast(reason)
        // Asks through the activity's result registry (as PermissionChecker does); the block runs
        // if all were granted.
        lateinit var launcher: ActivityResultLauncher<Array<String>>
        launcher = activity.activityResultRegistry.register("PermissionUtil", RequestMultiplePermissions()) { result ->
            launcher.unregister()
            if (result.isNotEmpty() && result.values.all { it }) block()
        }
        launcher.launch(permissions.toTypedArray())
    }
}
