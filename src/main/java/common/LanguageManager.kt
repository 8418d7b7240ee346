/*
 * Switches the app's language by making the chosen locale the default and writing it into the
 * application's resource configuration.
 */
package common

import android.content.res.Configuration
import android.content.res.Resources
import androidx.core.os.ConfigurationCompat
import java.util.Locale
import yf.SdkApplication

/** Applies the chosen language to the app's resources and the default locale. */
object LanguageManager {
    fun setLanguage(language: AppLanguage) {
        // A null tag means follow the system, so the device's first configured locale is used.
        val locale = language.tag?.let { Locale.forLanguageTag(it) }
            ?: ConfigurationCompat.getLocales(Resources.getSystem().configuration)[0]!!
        Locale.setDefault(locale)
        val resources = SdkApplication.instance.resources
        val config = Configuration(resources.configuration).apply { setLocale(locale) }
        @Suppress("DEPRECATION")
        resources.updateConfiguration(config, resources.displayMetrics)
    }
}
