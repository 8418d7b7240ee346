package plugin

import android.app.Activity
import yf.BasePlugin

/** A plugin that keeps the activity of the binding it is attached to (null while detached). */
abstract class ActivityPlugin : BasePlugin() {
    val activity: Activity?
        get() = hostActivity()
}
