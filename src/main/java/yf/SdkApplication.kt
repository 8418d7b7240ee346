package yf

import android.app.Application
import logging.Log2
import wf.CrashSdk

/** The app's Application, named in the manifest. */
open class SdkApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        CrashSdk.init()
    }

    // No analytics SDK here: events go to the app's log.
    fun trackEvent(eventName: String) = Log2.info("event %s", eventName)

    fun trackEventWithParams(eventName: String, params: Map<String, Any>) = Log2.info("event %s %s", eventName, params)
}
