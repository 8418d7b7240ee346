// Stand-in for the phone-number one-key auth SDK (a sign-in service through the mobile carrier),
// the members the app calls. It answers through the listener with what this device has: no SIM
// card, so every token and environment request fails with code 600007. No auth page is shown.
package com.mobile.auth.gatewayauth

import android.content.Context
import com.mobile.auth.gatewayauth.model.TokenRet

class PhoneNumberAuthHelper private constructor() {
    private var listener: TokenResultListener? = null
    private var sdkInfo: String? = null
    private var uiConfig: AuthUIConfig? = null
    private var clickListener: AuthUIControlClickListener? = null
    private val xmlConfigs = mutableListOf<AuthRegisterXmlConfig>()
    val reporter = PnsReporter()

    fun setAuthListener(listener: TokenResultListener?) {
        this.listener = listener
    }

    fun setAuthSDKInfo(info: String) {
        sdkInfo = info
    }

    fun getLoginToken(context: Context, timeout: Int) = noSim()

    fun checkEnvAvailable(type: Int) = noSim()

    fun accelerateLoginPage(timeout: Int, listener: PreLoginResultListener) = listener.onTokenFailed(null, NO_SIM_MSG)

    fun addAuthRegisterXmlConfig(config: AuthRegisterXmlConfig) {
        xmlConfigs += config
    }

    fun removeAuthRegisterXmlConfig() = xmlConfigs.clear()

    fun setAuthUIConfig(config: AuthUIConfig) {
        uiConfig = config
    }

    fun setUIClickListener(listener: AuthUIControlClickListener) {
        clickListener = listener
    }

    // The auth page's options and actions: no page is shown here.
    fun setAuthPageUseDayLight(dayLight: Boolean) {}
    fun keepAllPageHideNavigationBar() {}
    fun keepAuthPageLandscapeFullSreen(fullScreen: Boolean) {}
    fun expandAuthPageCheckedScope(expand: Boolean) {}
    fun userControlAuthPageCancel() {}
    fun quitLoginPage() {}
    fun hideLoginLoading() {}
    fun clearPreInfo() {}

    private fun noSim() {
        listener?.onTokenFailed(TokenRet("600007", NO_SIM_MSG).toJson())
    }

    companion object {
        private const val NO_SIM_MSG = "no SIM card"
        private val instance = PhoneNumberAuthHelper()

        /** The one helper, now answering listener. */
        @JvmStatic
        fun getInstance(context: Context, listener: TokenResultListener?) = instance.apply { this.listener = listener }
    }
}

/** The SDK's own logging: this stand-in writes none. */
class PnsReporter {
    fun setLoggerEnable(enable: Boolean) {}
}

interface TokenResultListener {
    fun onTokenSuccess(msg: String)
    fun onTokenFailed(msg: String)
}

interface PreLoginResultListener {
    fun onTokenSuccess(vendor: String?)
    fun onTokenFailed(vendor: String?, msg: String?)
}

fun interface AuthUIControlClickListener {
    fun onClick(code: String, context: Context, jsonString: String)
}
