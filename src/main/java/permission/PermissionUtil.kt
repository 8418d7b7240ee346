package permission

import android.content.pm.PackageManager
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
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
        val asker = RequestFragment().also { it.permissions = permissions.toTypedArray(); it.block = block }
        activity.supportFragmentManager.beginTransaction().add(asker, null).commit()
    }

    /** Asks once when created, runs the block if all were granted, then removes itself. */
    class RequestFragment : Fragment() {
        var permissions = arrayOf<String>()
        var block: () -> Unit = {}
        private val launcher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result ->
            if (result.isNotEmpty() && result.values.all { it }) block()
            parentFragmentManager.beginTransaction().remove(this).commit()
        }

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            launcher.launch(permissions)
        }
    }
}
