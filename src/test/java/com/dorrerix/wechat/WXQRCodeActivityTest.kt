/*
 * Tests the QR-code login screen, with WeChat's OAuth factory swapped by reflection for a proxy
 * that records the auth arguments. Each test starts the activity with an app id. It lets the main
 * looper and a local backend run until the auth call or a toast appears. It then checks the
 * request, the error toasts, or what a finished auth does.
 */
package com.dorrerix.wechat

import android.content.Intent
import android.os.Looper
import com.tencent.mm.opensdk.diffdev.*
import event.LoginSuccessEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import backend.Backend
import network.ErrorReporter
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class WXQRCodeActivityTest {
    init { System.setProperty(ErrorReporter.BACKEND_URL, "http://127.0.0.1:${Backend.start(0).address.port}") }

    private var authArgs: Array<Any?>? = null
    /**
     * The factory's static instance field, opened so tests can replace it and later clear it.
     */
    private val oAuthField = DiffDevOAuthFactory::class.java.getDeclaredField("v1Instance").apply { isAccessible = true }

    // The SDK's factory hands out an OAuth that keeps the auth call's arguments
    private fun start(appId: String): WXQRCodeActivity {
        // Every method on the proxy returns true; only auth has its arguments kept.
        oAuthField.set(null, Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IDiffDevOAuth::class.java)) { _, m, args ->
            if (m.name == "auth") authArgs = args; true
        })
        val intent = Intent(RuntimeEnvironment.getApplication(), WXQRCodeActivity::class.java).putExtra("APP_ID", appId)
        return Robolectric.buildActivity(WXQRCodeActivity::class.java, intent).setup().get()
    }

    private fun await(done: () -> Boolean) {
        // Runs up to 100 rounds of queued main-looper work with 50 ms sleeps, about 5 seconds, and
        // ends early once done holds.
        repeat(100) { shadowOf(Looper.getMainLooper()).idle(); if (done()) return; Thread.sleep(50) }
    }

    private fun listener(): OAuthListener {
        await { authArgs != null }
        // The sixth auth argument is the listener the activity passes to receive the result.
        return authArgs!![5] as OAuthListener
    }

    /**
     * Clears the replaced instance so the proxy does not carry into the next test.
     */
    @After
    fun tearDown() = oAuthField.set(null, null)

    @Test
    fun asksWeChatForQrCodeWithBackendSignature() {
        start("wx1").also { listener() }
        assertEquals(listOf("wx1", "snsapi_userinfo"), authArgs!!.take(2))
        // The third to fifth arguments are only checked to be non-empty strings.
        assertTrue(authArgs!!.slice(2..4).all { (it as String).isNotEmpty() })
    }

    @Test
    fun emptyAppIdToastsAndCloses() {
        // An empty app id finishes the activity at once, after the failure toast.
        assertTrue(start("").isFinishing)
        assertEquals("获取二维码失败, 请重试", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun backendErrorToastsAndStays() {
        // Every HTTP request goes through a proxy that refuses it
        val props = mapOf("http.proxyHost" to "127.0.0.1", "http.proxyPort" to "1", "http.nonProxyHosts" to "")
        props.forEach { (k, v) -> System.setProperty(k, v) }
        try {
            val activity = start("wx1")
            await { ShadowToast.getTextOfLatestToast() != null }
            assertEquals("获取二维码失败, 请重试", ShadowToast.getTextOfLatestToast())
            // A failed backend request leaves the screen open.
            assertFalse(activity.isFinishing)
        } finally {
            props.keys.forEach { System.clearProperty(it) }
        }
    }

    @Test
    fun authOkWithCodePostsLoginAndCloses() {
        val activity = start("wx1")
        val got = mutableListOf<LoginSuccessEvent>()
        val sub = object { @Subscribe fun on(e: LoginSuccessEvent) { got += e } }
        EventBus.getDefault().register(sub)
        try {
            listener().onAuthFinish(OAuthErrCode.WechatAuth_Err_OK, "code1")
        } finally {
            EventBus.getDefault().unregister(sub)
        }
        // EventBus delivers on the posting thread, so the event is already recorded here.
        assertEquals(listOf(LoginSuccessEvent("code1")), got)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun authOkWithoutCodeFails() {
        val activity = start("wx1")
        // A successful result without a code shows the login-failure toast and keeps the screen
        // open.
        listener().onAuthFinish(OAuthErrCode.WechatAuth_Err_OK, null)
        assertEquals("登陆失败, 请刷新重试", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
    }
}
