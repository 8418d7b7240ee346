package yf

import android.app.Application
import com.dorrerix.app.R
import com.dorrerix.wechat.WXManager
import logging.Log2
import wf.CrashSdk

/** The app's Application, named in the manifest. */
open class SdkApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        instance = this
        CrashSdk.init()
        WXManager.regToWx(this, getString(R.string.wx_app_id), getString(R.string.app_name))
    }

    // No analytics SDK here: events go to the app's log.
    fun trackEvent(eventName: String) = Log2.info("event %s", eventName)

    fun trackEventWithParams(eventName: String, params: Map<String, Any>) = Log2.info("event %s %s", eventName, params)

    companion object {
        lateinit var instance: SdkApplication
    }
}
