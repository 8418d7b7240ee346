package yf

import android.app.Application

/** The app's Application, named in the manifest. */
open class SdkApplication : Application()
