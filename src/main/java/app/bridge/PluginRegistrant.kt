package app.bridge

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import jh.PermissionChecker
import pigeon.AudioApi
import pigeon.ContainerApi
import pigeon.FileApi
import pigeon.PlatformApi
import pigeon.ScreenshotApi
import pigeon.SettingsApi
import pigeon.ToastApi
import storage.SceneStorage
import zf.ErrorReportMessages.ErrorReportApi
import zf.PermissionApi
import zf.SecurityApi

/**
 * The start: the engine attaches this one plugin, which creates every plugin and Pigeon host,
 * connects each to the engine's messenger and forwards the activity to those that want it.
 */
class PluginRegistrant : FlutterPlugin, ActivityAware {
    private val parts = mutableListOf<Any>()

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        parts += ErrorReportPlugin(binding).also { ErrorReportApi.setUp(binding.binaryMessenger, it) }
        parts += PermissionStatusPlugin().also { PermissionApi.PermissionHandler.setUp(binding.binaryMessenger, it) }
        parts += SecurityPlugin().also { SecurityApi.setUp(binding.binaryMessenger, it) }
        parts += PermissionChecker // gets the activity that requestAll asks through
        SceneStorage.init(binding.applicationContext)
        parts += FilePigeonImpl().also { FileApi.setUp(binding.binaryMessenger, it) }
        BridgeEvents.setUp(binding.binaryMessenger)
        parts += SettingsPigeonImpl().also { SettingsApi.Host.setUp(binding.binaryMessenger, it) }
        parts += ToastPigeonImpl().also { ToastApi.Host.setUp(binding.binaryMessenger, it) }
        parts += ContainerPigeonImpl().also { ContainerApi.Host.setUp(binding.binaryMessenger, it) }
        parts += ScreenshotPigeonImpl().also { ScreenshotApi.Host.setUp(binding.binaryMessenger, it) }
        parts += AudioPigeonImpl().also { AudioApi.Host.setUp(binding.binaryMessenger, it) }
        parts += PlatformPigeonImpl().also { PlatformApi.Host.setUp(binding.binaryMessenger, it) }
        parts.filterIsInstance<FlutterPlugin>().forEach { it.onAttachedToEngine(binding) }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        parts.filterIsInstance<FlutterPlugin>().forEach { it.onDetachedFromEngine(binding) }
        parts.clear()
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        parts.filterIsInstance<ActivityAware>().forEach { it.onAttachedToActivity(binding) }
    }

    override fun onDetachedFromActivityForConfigChanges() {
        parts.filterIsInstance<ActivityAware>().forEach { it.onDetachedFromActivityForConfigChanges() }
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        parts.filterIsInstance<ActivityAware>().forEach { it.onReattachedToActivityForConfigChanges(binding) }
    }

    override fun onDetachedFromActivity() {
        parts.filterIsInstance<ActivityAware>().forEach { it.onDetachedFromActivity() }
    }
}
