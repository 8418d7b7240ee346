/*
 * Checks that the channel host API follows the engine's activity. While attached it reports
 * enabled and shows messages as toasts; after detaching it reports disabled and answers with
 * ChannelException errors. Using the plugin before any attach throws a NullPointerException.
 */
package channel

import android.app.Activity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import tuner.FlutterSide

@RunWith(RobolectricTestRunner::class)
class ChannelPluginTest {
    @Test
    fun statusAndMessageFollowTheActivity() {
        val f = FlutterSide(Robolectric.buildActivity(Activity::class.java).setup().get())
        // Channel names are given in full and use ChannelCodec, so ChannelStatus and
        // ChannelMessage can cross the channel.
        fun call(method: String, vararg args: Any?) = f.call("dev.flutter.pigeon.channel.ChannelHostApi.$method", *args, codec = ChannelCodec)!!
        assertEquals(listOf(ChannelStatus(true)), call("isEnabled"))
        call("sendMessage", ChannelMessage("hi"))
        assertEquals("hi", ShadowToast.getTextOfLatestToast())
        f.engine.detachFromActivity()
        assertEquals(listOf(ChannelStatus(false)), call("isEnabled"))
        // The error reply carries the exception name as its second element.
        assertEquals("ChannelException", call("sendMessage", ChannelMessage("hi"))[1])
    }

    @Test(expected = NullPointerException::class)
    fun isEnabledBeforeAttachThrows() {
        ChannelPlugin().isEnabled()
    }
}
