package utils

import android.app.Activity
import android.content.res.AssetFileDescriptor
import io.flutter.FlutterInjector

/** Opens a Flutter asset of the app, as the engine stores it in the APK. */
object AssetLoader {
    fun openAsset(activity: Activity, path: String): AssetFileDescriptor =
        activity.assets.openFd(FlutterInjector.instance().flutterLoader().getLookupKeyForAsset(path))
}
