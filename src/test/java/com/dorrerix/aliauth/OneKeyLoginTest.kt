/*
 * Tests the one-key login flow against a local backend. A subclass records each callback in calls.
 * Init runs after the secret has been fetched once, and token results are fed in as JSON strings
 * to see which callback each reaches.
 */
package com.dorrerix.aliauth

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.mobile.auth.gatewayauth.AuthUIConfig
import kotlinx.coroutines.runBlocking
import backend.Backend
import network.ErrorReporter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*

@RunWith(RobolectricTestRunner::class)
class OneKeyLoginTest {
    // JUnit builds a new test instance per test, so each test starts its own backend on a free
    // port.
    init { System.setProperty(ErrorReporter.BACKEND_URL, "http://127.0.0.1:${Backend.start(0).address.port}") }

    private val calls = mutableListOf<String>()
    private val activity by lazy { Robolectric.buildActivity(AppCompatActivity::class.java).setup().get() }

    private fun login() = object : OneKeyLogin(activity) {
        override fun onError(msg: String) { calls += "error $msg" }
        override fun loginSuccess(token: String) { calls += "success $token" }
        override fun supportOneKeyLogin() { calls += "support" }
        override fun getLayoutId() = 0
        override fun onViewCreated(view: View) {}
        override fun AuthUIConfig.Builder.uiConfig() = setNavHidden(true)
    }

    @Test
    fun initFetchesSecretOnceAndReportsNoSim() {
        runBlocking { OnkeyLoginDemo(activity, 0).init() }
        // A second fetch would go through a proxy that refuses it
        val props = mapOf("http.proxyHost" to "127.0.0.1", "http.proxyPort" to "1", "http.nonProxyHosts" to "")
        props.forEach { (k, v) -> System.setProperty(k, v) }
        val login = login()
        try {
            runBlocking { login.init() }
        } finally {
            props.keys.forEach { System.clearProperty(it) }
        }
        assertEquals(listOf("error 未检测到sim卡"), calls)
        login.hideLoading()
        login.close()
    }

    @Test
    fun tokenResultsReachTheirCallbacks() {
        val login = login()
        // The first string closes the code quote, so the JSON read is
        // {"code":"600000","token":"t1"} and t1 reaches loginSuccess.
        listOf("600000\",\"token\":\"t1", "600001", "600002").forEach { login.onTokenSuccess("{\"code\":\"$it\"}") }
        listOf("600007", "600011", "700000").forEach { login.onTokenFailed("{\"code\":\"$it\"}") }
        // Six results give four callbacks, in call order: one success code and one failure code
        // reach none.
        assertEquals(listOf("success t1", "support", "error 未检测到sim卡", "error 请开启移动网络4G/5G后再试"), calls)
    }
}
