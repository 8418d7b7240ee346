/*
 * Tests the WeChat helpers: WXManager's app registration and QR login fallback, and
 * customer-service chat behind a confirm dialog. It also covers the share requests built by
 * WXShare, and the entry activity turning SDK responses into EventBus events. Where a request
 * would reach WeChat, the static api field is replaced by a proxy that records it.
 */
package com.dorrerix.wechat

import android.app.*
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat
import com.tencent.mm.opensdk.modelmsg.*
import com.tencent.mm.opensdk.modelpay.PayResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import event.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class WXTest {
    private val sent = mutableListOf<BaseReq>()
    private val activity by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }

    // The api answers true to sendReq and keeps each request
    private fun recordRequests() {
        // Keeps each call's first argument as a request and returns true.
        val api = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IWXAPI::class.java)) { _, _, args ->
            sent += args[0] as BaseReq; true
        }
        WXManager::class.java.getDeclaredField("api").apply { isAccessible = true }.set(null, api)
    }

    @Test
    fun registeredAtStartLoginOpensQrScreenWithoutWeChat() {
        // No setup runs first, so the app id and the installed check come from WXManager's own
        // start-up state.
        assertEquals("wx0000000000000000", WXManager.getAppId())
        assertFalse(WXManager.isWXAppInstalled())
        WXManager.loginWithQRCode(activity)
        // With WeChat not installed, login opens the in-app QR screen and passes the app id as an
        // extra.
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(WXQRCodeActivity::class.java.name, next.component!!.className)
        assertEquals("wx0000000000000000", next.getStringExtra("APP_ID"))
    }

    @Test
    fun customerServiceOnlyAfterConfirm() {
        recordRequests()
        WXManager.jumpCustomer(activity, "corp1", "https://kf")
        // Nothing is sent while the confirm dialog is open.
        assertTrue(sent.isEmpty())
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Runs the main-looper work queued by the click before the request is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("corp1", (sent.single() as WXOpenCustomerServiceChat.Req).corpId)
    }

    @Test
    fun shareBuildsRequests() {
        recordRequests()
        WXShare.shareText("hi", timeLine = true)
        WXShare.shareWeb("https://w", "t", "d", Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888))
        // Two requests, in call order, with text first.
        val (text, web) = sent.map { it as SendMessageToWX.Req }
        assertEquals("hi", (text.message.mediaObject as WXTextObject).text)
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, text.scene)
        assertEquals("https://w", (web.message.mediaObject as WXWebpageObject).webpageUrl)
        // The thumbnail bytes made from the 600×600 bitmap must be non-empty and at most 32 KiB.
        assertTrue(web.message.thumbData.size in 1..32 * 1024)
    }

    @Test
    fun entryScreenPostsEventsAndOpensMessages() {
        val got = mutableListOf<Any>()
        val sub = object {
            @Subscribe fun onLogin(e: LoginSuccessEvent) { got += e }
            @Subscribe fun onPay(e: PayResultEvent) { got += e }
        }
        EventBus.getDefault().register(sub)
        try {
            val entry = Robolectric.buildActivity(WXEntryActivity::class.java).setup().get()
            // An auth response becomes a LoginSuccessEvent with its code; a pay response becomes a
            // PayResultEvent with its error code and text.
            entry.onResp(SendAuth.Resp().apply { code = "c1" })
            entry.onResp(PayResp().apply { errCode = -2; errStr = "cancel" })
            assertEquals(listOf(LoginSuccessEvent("c1"), PayResultEvent(-2, "cancel")), got)
            // The entry screen has finished after handling the responses.
            assertTrue(entry.isFinishing)
            // A message request opens its messageExt as a URI.
            entry.onReq(ShowMessageFromWX.Req().apply { message = WXMediaMessage().apply { messageExt = "https://m" } })
            assertEquals(Uri.parse("https://m"), shadowOf(entry).nextStartedActivity.data)
        } finally {
            EventBus.getDefault().unregister(sub)
        }
    }
}
