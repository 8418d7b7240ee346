/*
 * Answers Flutter's permission queries by reading each state from PermissionChecker synchronously,
 * and lets Flutter start a request for all permissions at once.
 */
package app.bridge

import androidx.lifecycle.lifecycleScope
import jh.PermissionChecker
import kotlinx.coroutines.launch
import yf.BasePlugin
import zf.PermissionApi

/**
 * 向 Flutter 侧提供各项权限状态。
 */
class PermissionStatusPlugin : BasePlugin(), PermissionApi.PermissionHandler {

    override fun isPhoneAllowed(): Boolean {
        return PermissionChecker.hasPhone()
    }

    override fun isContactsAllowed(): Boolean {
        return PermissionChecker.hasContacts()
    }

    override fun isMicrophoneAllowed(): Boolean {
        return PermissionChecker.hasMicrophone()
    }

    override fun isLocationAllowed(): Boolean {
        return PermissionChecker.hasLocation()
    }

    override fun isCameraAllowed(): Boolean {
        return PermissionChecker.hasCamera()
    }

    override fun isStorageAllowed(): Boolean {
        return PermissionChecker.hasStorage()
    }

    override fun getPlatformName(): String {
        return ""
    }

    /**
     * The request runs in the lifecycle owner's coroutine scope and answers true once requestAll
     * returns, whatever was granted. With no lifecycle owner, nothing is launched.
     */
    override fun fetchPermissionStatus(result: PermissionApi.PermissionResult<Boolean?>) {
      lifecycleOwner()?.lifecycleScope?.launch {
          PermissionChecker.requestAll()
          result.onResult(true)
      }
    }
}
