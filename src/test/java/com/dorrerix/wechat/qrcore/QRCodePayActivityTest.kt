/*
 * Tests the QR-code pay page, which is launched with a JSON string. It shows the price, texts and
 * a QR image of the url, asks before leaving, and closes on a successful pay result or a failed QR
 * code. A subscriber registered around every test counts each close through QRCodePageCloseEvent.
 * Each page built is destroyed afterwards.
 */
package com.dorrerix.wechat.qrcore

import android.app.AlertDialog
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.widget.ImageView
import android.widget.TextView
import com.dorrerix.app.R
import com.dorrerix.wechat.event.QRCodePageCloseEvent
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import event.PayResultEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class QRCodePayActivityTest {
    /**
     * Subscriber counting the close events the page posts.
     */
    class Closes {
        var count = 0
        @Subscribe fun on(e: QRCodePageCloseEvent) { count++ }
    }
    private val closes = Closes()
    private val pages = mutableListOf<ActivityController<QRCodePayActivity>>()

    @Before fun register() = EventBus.getDefault().register(closes)
    @After fun unregister() {
        EventBus.getDefault().unregister(closes)
        // Destroys every page built in the test, after the subscriber is removed.
        pages.forEach { it.destroy() }
    }

    /**
     * Launches through the app context, then builds the activity from the intent that launch
     * started, so the page gets exactly that intent.
     */
    private fun open(json: String): QRCodePayActivity {
        val app = RuntimeEnvironment.getApplication()
        QRCodePayActivity.launch(app, json)
        return Robolectric.buildActivity(QRCodePayActivity::class.java, shadowOf(app).nextStartedActivity)
            .setup().also { pages += it }.get()
    }
    private fun QRCodePayActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test fun showsPriceQrAndDefaults() {
        val a = open("""{"price": 1990, "url": "weixin://x"}""")
        // The price is in cents: 1990 shows as ¥19.90.
        assertEquals("¥19.90", a.text(R.id.tvPrice))
        assertEquals("扫码支付", a.text(R.id.tvTopTitle))
        assertEquals("请打开微信扫一扫", a.text(R.id.tvTips))
        val bm = (a.findViewById<ImageView>(R.id.ivQRCode).drawable as BitmapDrawable).bitmap
        // The ImageView's pixels are decoded with ZXing, which must read back the url.
        val px = IntArray(bm.width * bm.height).also { bm.getPixels(it, 0, bm.width, 0, 0, bm.width, bm.height) }
        val image = BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bm.width, bm.height, px)))
        assertEquals("weixin://x", QRCodeReader().decode(image).text)
    }

    @Test fun exitDialogWaitStaysGiveUpCloses() {
        val a = open("""{"price": 1, "url": "u", "title": "T", "tips": "P", "leaveDialogLeft": "L"}""")
        assertEquals("T", a.text(R.id.tvTopTitle))
        assertEquals("P", a.text(R.id.tvTips))
        // Back press opens the leave dialog; its negative button shows the default wait label.
        a.onBackPressed()
        val wait = ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE)
        assertEquals("等待支付完成", wait.text)
        wait.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(a.isFinishing)
        // The back icon opens the same dialog; its positive button takes the leaveDialogLeft text
        // from the JSON.
        a.findViewById<ImageView>(R.id.ivBack).performClick()
        val giveUp = ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE)
        assertEquals("L", giveUp.text)
        giveUp.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(a.isFinishing)
        // Giving up posts exactly one close event.
        assertEquals(1, closes.count)
    }

    @Test fun successfulPayCloses() {
        val a = open("""{"price": 1, "url": "u"}""")
        // A cancelled result, code -2, leaves the page open; code 0 closes it.
        EventBus.getDefault().post(PayResultEvent(-2, "cancel"))
        assertFalse(a.isFinishing)
        EventBus.getDefault().post(PayResultEvent(0, null))
        assertTrue(a.isFinishing)
        assertEquals(1, closes.count)
    }

    @Test fun qrFailureCloses() {
        // An empty url makes the QR code fail, which finishes the page during setup.
        val a = open("""{"price": 1, "url": ""}""")
        assertTrue(a.isFinishing)
        assertEquals(1, closes.count)
    }
}
