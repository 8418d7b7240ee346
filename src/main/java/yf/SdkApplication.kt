package yf

import android.app.Application

/** The app's Application, named in the manifest. */
open class SdkApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    companion object {
        lateinit var instance: SdkApplication
    }
}
