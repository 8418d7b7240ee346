/*
 * Drives a one-key phone-number login through PhoneNumberAuthHelper, where a subclass supplies the
 * page layout, the UI config and the result hooks. init() configures the helper, gets the shared
 * auth secret and asks for a login token. The helper reports back through this object as its
 * TokenResultListener, and onTokenSuccess and onTokenFailed route result codes to the abstract
 * hooks and to close(). authHelper is only set at the end of init(), so close() and hideLoading()
 * do nothing before then. The companion caches the secret for the whole process and offers
 * preLogin, a separate environment check followed by accelerateLoginPage.
 */
package com.dorrerix.aliauth

import android.app.Activity
import android.content.Context
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.mobile.auth.gatewayauth.AuthRegisterXmlConfig
import com.mobile.auth.gatewayauth.AuthUIConfig
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper
import com.mobile.auth.gatewayauth.PreLoginResultListener
import com.mobile.auth.gatewayauth.TokenResultListener
import com.mobile.auth.gatewayauth.model.TokenRet
import com.mobile.auth.gatewayauth.ui.AbstractPnsViewDelegate
import com.dorrerix.security.SecurityUtil
import config.LogConfig
import http.ApiParams
import http.ApiRequestImpl
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.GlobalScope
import logging.Log2
import network.ErrorReporter
import util.launchSafely

abstract class OneKeyLogin(private val activity: Activity) : TokenResultListener {

    /**
     * 必须在登录界面的入口方法里注册对应页面的生命周期，以便在页面退出的时候释放资源
     */
    private var authHelper: PhoneNumberAuthHelper? = null

    /**
     * The activity must implement LifecycleOwner, because this cast throws ClassCastException
     * otherwise.
     */
    init {
        (activity as LifecycleOwner).lifecycle.addObserver(OneKeyLoginLifecycleObserver())
    }

    abstract fun onError(msg: String)

    abstract fun loginSuccess(token: String)

    abstract fun supportOneKeyLogin()

    abstract fun getLayoutId(): Int

    abstract fun onViewCreated(view: View)

    abstract fun AuthUIConfig.Builder.uiConfig(): AuthUIConfig.Builder

    /**
     * Must run in a coroutine because getAuthSecret may make a network request. Each call first
     * removes earlier XML registrations before adding the layout from getLayoutId(), so the
     * layouts do not pile up.
     */
    suspend fun init() {
        PhoneNumberAuthHelper.getInstance(activity, this).apply {
            this.reporter.setLoggerEnable(LogConfig.isLogEnabled())
            setAuthPageUseDayLight(false)
            keepAllPageHideNavigationBar()
            keepAuthPageLandscapeFullSreen(true)
            expandAuthPageCheckedScope(true)
            userControlAuthPageCancel()
            removeAuthRegisterXmlConfig()
            this.addAuthRegisterXmlConfig(AuthRegisterXmlConfig.Builder().setLayout(getLayoutId(), object : AbstractPnsViewDelegate() {
                override fun onViewCreated(view: View) {
                    this@OneKeyLogin.onViewCreated(view)
                }
            }).build())

            setAuthUIConfig(AuthUIConfig.Builder().uiConfig().create())
            // Both handled codes lead to userReturnBack, which closes the page by default; any
            // other code is only logged.
            setUIClickListener { code, context, jsonObj ->
                Log2.debug("onKeyLogin setUIClickListener s: $code, s2: $jsonObj")
                if (code == "700010") {
                    userReturnBack()
                } else if (code == "700011") {
                    userReturnBack()
                }
            }

            setAuthSDKInfo(getAuthSecret())
            getLoginToken(activity, 6000)
            authHelper = this
        }
    }

    open fun userReturnBack() {
        close()
    }

    override fun onTokenFailed(msg: String) {
        val ret = TokenRet.fromJson(msg)
        val code = ret.code
        // Codes that start with 7 are ignored here. Any other failure hides the loading indicator
        // and reports the SIM message for 600007, or the mobile-network message for every other
        // code.
        if (code.startsWith("7").not()) {
            hideLoading()
            onError(if (ret.code == "600007") "未检测到sim卡" else "请开启移动网络4G/5G后再试")
        }
    }

    override fun onTokenSuccess(msg: String) {
        val ret = TokenRet.fromJson(msg)
        // 600000 carries the token, which goes to loginSuccess before close() runs. 600001 calls
        // supportOneKeyLogin. Every other code is ignored.
        when (ret.code) {
            "600000" -> {
                val token = ret.token
                Log2.debug("onKeyLogin success token received")
                loginSuccess(token)
                close()
            }
            "600001" -> {
                Log2.debug("onKeyLogin show page success")
                supportOneKeyLogin()
            }
        }
    }

    inner class OneKeyLoginLifecycleObserver : LifecycleObserver {
        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        fun onDestroy() {
            Log2.debug("OneKeyLogin onDestroy")
            // Only detaches this object as the listener; unlike close(), it does not quit the page
            // or clear pre-fetched info.
            authHelper?.setAuthListener(null)
        }
    }

    fun close() {
        // The order is: detach the listener, then quit the page, then clear the pre-fetched info.
        authHelper?.setAuthListener(null)
        authHelper?.quitLoginPage()
        authHelper?.clearPreInfo()
    }

    fun hideLoading() {
        authHelper?.hideLoginLoading()
    }

    companion object {
        /**
         * Shared by all instances and by preLogin; it holds the decrypted secret after the first
         * successful fetch.
         */
        private var authSecret: String? = null
        private suspend fun getAuthSecret(): String {
            // A null or empty cache triggers a GET to the key endpoint, and the response's key
            // field is decrypted and stored. An exception from the request propagates to the
            // calling coroutine.
            if (authSecret.isNullOrEmpty()) {
                val api = "${ErrorReporter.baseUrl()}/base/sms/oauth/key"
                val reqEntity = ApiRequestImpl(ApiParams(api, emptyMap(), true, false))
                val res = reqEntity.get<AuthEntity>()
                authSecret = SecurityUtil.decryptString(res.key)
            }
            Log2.verbose("OneKeyLogin    authSecret loaded")
            return authSecret!!
        }

        @OptIn(DelicateCoroutinesApi::class)
        fun preLogin(context: Context) {
            Log2.info("OneKeyLogin 开始预取号")
            // Runs on GlobalScope, so it is not tied to any screen; exceptions, including a failed
            // secret fetch, go to this logging handler.
            GlobalScope.launchSafely(onError = {
                Log2.error(it, "OneKeyLogin preLogin onError:")
            }) {
                // 环境检测回调里使用，检测完成后才赋值
                var helper: PhoneNumberAuthHelper? = null
                val ret = PhoneNumberAuthHelper.getInstance(context, object : TokenResultListener {
                    override fun onTokenSuccess(msg: String) {
                        val ret = TokenRet.fromJson(msg)
                        // Only code 600024 from checkEnvAvailable goes on to accelerateLoginPage;
                        // the outcome of that call is only logged.
                        if (ret.code == "600024") {
                            Log2.info("OneKeyLogin 检测环境成功")
                            // 调用预取号
                            helper?.accelerateLoginPage(8000, object : PreLoginResultListener {
                                override fun onTokenSuccess(vendor: String?) {
                                    Log2.info("OneKeyLogin 预取号成功")
                                }

                                override fun onTokenFailed(vendor: String?, msg: String?) {
                                    Log2.info("OneKeyLogin 预取号失败")
                                }

                            })
                        }
                    }

                    override fun onTokenFailed(msg: String) {
                        Log2.info("OneKeyLogin 检测环境失败")
                    }
                })
                ret.setAuthSDKInfo(getAuthSecret())
                ret.checkEnvAvailable(2)
                // The success callback reads helper through a safe call, so accelerateLoginPage
                // runs only if this assignment has already happened.
                helper = ret
            }
        }
    }
}
