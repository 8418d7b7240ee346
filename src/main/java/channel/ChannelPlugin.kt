/*
 * Exposes a host API to Flutter and forwards its calls to a ChannelHandler. Engine attachment
 * registers this plugin with the binary messenger and creates the handler, and engine detachment
 * passes null to setUp and drops the handler. Activity callbacks hand the current activity, or
 * null, to the handler, and the config-change variants reuse the plain attach and detach paths.
 * isEnabled and sendMessage must only be called while the engine is attached.
 */
package channel

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding

/** ChannelPlugin */
class ChannelPlugin :
    FlutterPlugin,
    ChannelHostApi,
    ActivityAware {
    /**
     * Non-null only between onAttachedToEngine and onDetachedFromEngine, so activity callbacks use
     * safe calls and do nothing outside that window.
     */
    private var handler: ChannelHandler? = null

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        ChannelHostApi.setUp(flutterPluginBinding.binaryMessenger, this)
        handler = ChannelHandler()
    }

    @Throws(ChannelException::class)
    override fun isEnabled(): ChannelStatus {
        // The non-null assertion throws a NullPointerException if Flutter calls in before
        // attachment or after detachment.
        return handler!!.status()
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        ChannelHostApi.setUp(binding.binaryMessenger, null)
        handler = null
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        handler?.setActivity(binding.activity)
    }

    override fun onDetachedFromActivityForConfigChanges() {
        onDetachedFromActivity()
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        onAttachedToActivity(binding)
    }

    override fun onDetachedFromActivity() {
        handler?.setActivity(null)
    }

    @Throws(ChannelException::class)
    override fun sendMessage(msg: ChannelMessage) {
        handler!!.handle(msg)
    }
}
