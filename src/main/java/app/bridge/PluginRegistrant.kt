package app.bridge

import androidx.fragment.app.FragmentActivity
import channel.ChannelPlugin
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import plugin.NoopFlutterPlugin
import recorder.AudioSampler
import recorder.RecorderApi
import tuner.TunerMessages
import tuner.TunerPlugin

/**
 * The start: the engine attaches this one plugin, which creates every plugin and Pigeon host,
 * connects each to the engine's messenger and forwards the activity to those that want it.
 */
class PluginRegistrant : FlutterPlugin, ActivityAware {
    private val parts = mutableListOf<Any>()
    private var messenger: BinaryMessenger? = null

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        messenger = binding.binaryMessenger
        val tuner = TunerPlugin()
        TunerMessages.TunerApi.setUp(binding.binaryMessenger, tuner)
        tuner.setMessenger(binding.binaryMessenger)
        parts += tuner
        parts += ChannelPlugin()
        parts += NoopFlutterPlugin()
        parts.filterIsInstance<FlutterPlugin>().forEach { it.onAttachedToEngine(binding) }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        parts.filterIsInstance<FlutterPlugin>().forEach { it.onDetachedFromEngine(binding) }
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
