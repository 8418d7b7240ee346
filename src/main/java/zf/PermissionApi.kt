/*
 * Binds the permission queries from Flutter to a PermissionHandler under
 * dev.flutter.pigeon.flutter_sdk_base.PermissionApi. The six checks and the platform name answer
 * at once through handleSync. fetchPermissionStatus is asynchronous: it replies only when the
 * handler calls its PermissionResult, and the value, possibly null, is sent as a one-element list.
 */
package zf

import io.flutter.plugin.common.BinaryMessenger

object PermissionApi {
    fun interface PermissionResult<T> {
        fun onResult(result: T)
    }

    /** Permission states for Flutter. */
    interface PermissionHandler {
        fun isPhoneAllowed(): Boolean
        fun isContactsAllowed(): Boolean
        fun isMicrophoneAllowed(): Boolean
        fun isLocationAllowed(): Boolean
        fun isCameraAllowed(): Boolean
        fun isStorageAllowed(): Boolean
        fun getPlatformName(): String
        fun fetchPermissionStatus(result: PermissionResult<Boolean?>)

        companion object {
            fun setUp(messenger: BinaryMessenger, api: PermissionHandler) {
                val n = "PermissionApi"
                messenger.handleSync(n, "isPhoneAllowed") { api.isPhoneAllowed() }
                messenger.handleSync(n, "isContactsAllowed") { api.isContactsAllowed() }
                messenger.handleSync(n, "isMicrophoneAllowed") { api.isMicrophoneAllowed() }
                messenger.handleSync(n, "isLocationAllowed") { api.isLocationAllowed() }
                messenger.handleSync(n, "isCameraAllowed") { api.isCameraAllowed() }
                messenger.handleSync(n, "isStorageAllowed") { api.isStorageAllowed() }
                messenger.handleSync(n, "getPlatformName") { api.getPlatformName() }
                // The reply goes out only when the handler invokes the result, so a handler that
                // never invokes it leaves the Flutter call unanswered.
                messenger.handle(n, "fetchPermissionStatus") { _, reply -> api.fetchPermissionStatus { reply(it) } }
            }
        }
    }
}
