/*
 * Acts as the single plugin the engine attaches. On engine attach it creates each plugin and
 * Pigeon host, registers the hosts on the engine's messenger and keeps them all in parts. Each
 * later lifecycle call is forwarded by type: engine calls go to the parts that are FlutterPlugins,
 * and activity calls go to those that are ActivityAware. The engine must be attached before the
 * activity, because the recorder host is built from the kept messenger when the activity arrives.
 */
package app.bridge

import androidx.fragment.app.FragmentActivity
import channel.ChannelPlugin
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import jh.PermissionChecker
import pigeon.AudioApi
import pigeon.ContainerApi
import pigeon.FileApi
import pigeon.PlatformApi
import pigeon.ScreenshotApi
import pigeon.SettingsApi
import pigeon.ToastApi
import plugin.NoopFlutterPlugin
import recorder.AudioSampler
import recorder.RecorderApi
import tuner.TunerMessages
import tuner.TunerPlugin
import zf.ErrorReportMessages.ErrorReportApi
import zf.PermissionApi
import zf.SecurityApi

/**
 * The start: the engine attaches this one plugin, which creates every plugin and Pigeon host,
 * connects each to the engine's messenger and forwards the activity to those that want it.
 */
class PluginRegistrant : FlutterPlugin, ActivityAware {
    /**
     * Holds every created object in creation order, and lifecycle calls reach them in that order.
     */
    private val parts = mutableListOf<Any>()
    /**
     * Kept for onAttachedToActivity, which builds the recorder host from it.
     */
    private var messenger: BinaryMessenger? = null

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        val messenger = binding.binaryMessenger.also { this.messenger = it }
        parts += TunerPlugin().also { TunerMessages.TunerApi.setUp(messenger, it); it.setMessenger(messenger) }
        parts += ChannelPlugin()
        parts += NoopFlutterPlugin()
        parts += ErrorReportPlugin(binding).also { ErrorReportApi.setUp(messenger, it) }
        parts += PermissionStatusPlugin().also { PermissionApi.PermissionHandler.setUp(messenger, it) }
        parts += SecurityPlugin().also { SecurityApi.setUp(messenger, it) }
        parts += PermissionChecker // gets the activity that requestAll asks through
        parts += FilePigeonImpl().also { FileApi.setUp(messenger, it) }
        // Any call to BridgeEvents.events() before this line throws IllegalStateException.
        BridgeEvents.setUp(messenger)
        parts += SettingsPigeonImpl().also { SettingsApi.Host.setUp(messenger, it) }
        parts += ToastPigeonImpl().also { ToastApi.Host.setUp(messenger, it) }
        parts += ContainerPigeonImpl().also { ContainerApi.Host.setUp(messenger, it) }
        parts += ScreenshotPigeonImpl().also { ScreenshotApi.Host.setUp(messenger, it) }
        parts += AudioPigeonImpl().also { AudioApi.Host.setUp(messenger, it) }
        parts += PlatformPigeonImpl().also { PlatformApi.Host.setUp(messenger, it) }
        // Only the parts that are FlutterPlugins get the binding; plain hosts are already wired by
        // their setUp calls above.
        parts.filterIsInstance<FlutterPlugin>().forEach { it.onAttachedToEngine(binding) }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        parts.filterIsInstance<FlutterPlugin>().forEach { it.onDetachedFromEngine(binding) }
        // Emptied so a later engine attach starts from new objects instead of adding a second set.
        parts.clear()
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        // The audio sampler needs a FragmentActivity (its permission request adds a fragment).
        (binding.activity as? FragmentActivity)?.let { RecorderApi.setUp(messenger!!, AudioSampler(it, messenger!!)) }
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
