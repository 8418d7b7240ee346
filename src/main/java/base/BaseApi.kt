/*
 * Tracks the current activity for a host. It is set on attach and on reattach and cleared on
 * either detach, so it is null between a config-change detach and the reattach.
 */
package base

import android.app.Activity
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding

/** A Pigeon host that keeps the activity the engine hands in. */
abstract class BaseApi : ActivityAware {
    private var activity: Activity? = null

    fun currentActivity(): Activity? = activity

    /**
     * Returns the same field as currentActivity.
     */
    fun activityOrNull(): Activity? = activity

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        activity = binding.activity
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        activity = binding.activity
    }

    override fun onDetachedFromActivity() {
        activity = null
    }

    override fun onDetachedFromActivityForConfigChanges() {
        activity = null
    }
}
