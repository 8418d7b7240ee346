package channel

import android.app.Activity
import common.toast

/** Shows Flutter's messages on the activity that ChannelPlugin hands in. */
class ChannelHandler {
    private var activity: Activity? = null

    fun setActivity(activity: Activity?) {
        this.activity = activity
    }

    fun status() = ChannelStatus(activity != null)

    fun handle(msg: ChannelMessage) {
        val activity = activity ?: throw ChannelException("No activity attached")
        activity.toast(msg.text)
    }
}
