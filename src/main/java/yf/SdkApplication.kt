package yf

import android.app.Application
import com.dorrerix.app.R
import com.dorrerix.wechat.WXManager
import logfile.LogRecorder

/** The app's Application, named in the manifest. */
open class SdkApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        LogRecorder.init(this)
        WXManager.regToWx(this, getString(R.string.wx_app_id), getString(R.string.app_name))
    }
}
