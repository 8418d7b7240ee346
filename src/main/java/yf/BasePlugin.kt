package yf

import android.app.Activity
import androidx.lifecycle.LifecycleOwner
import base.BaseApi
import io.flutter.embedding.engine.plugins.FlutterPlugin

/** A plugin that the registrant attaches to the engine and hands the host activity. */
abstract class BasePlugin : BaseApi(), FlutterPlugin {
    /** The activity that hosts Flutter, while one is attached. */
    fun hostActivity(): Activity? = currentActivity()

    /** The activity this plugin acts through: the host's. */
    fun pluginActivity(): Activity? = currentActivity()

    /** The host activity's lifecycle, when it has one. */
    fun lifecycleOwner(): LifecycleOwner? = currentActivity() as? LifecycleOwner

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {}

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {}
}
