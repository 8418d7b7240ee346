package prefs

import android.content.Context
import android.content.SharedPreferences
import java.util.Locale
import java.util.UUID
import yf.SdkApplication

/** The app's settings, in its SharedPreferences. */
object Prefs {
    /** The key under which the last measured audio output latency (ms) is stored. */
    const val KEY_LATENCY = "latency"

    private fun prefs(): SharedPreferences =
        SdkApplication.instance.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)

    /** Doubles, kept apart as their exact text, since SharedPreferences has none. */
    private fun doubles(): SharedPreferences =
        SdkApplication.instance.getSharedPreferences("app_prefs_doubles", Context.MODE_PRIVATE)

    /** The stored value as it is (of any type), or defaultValue when the key is missing. */
    fun get(key: String, defaultValue: Any): Any =
        doubles().getString(key, null)?.toDouble() ?: prefs().all[key] ?: defaultValue

    /** Stores the value; a key keeps only the last value put, whatever its type. */
    fun put(key: String, value: Any) {
        prefs().edit().run {
            when (value) {
                is String -> putString(key, value)
                is Boolean -> putBoolean(key, value)
                is Long -> putLong(key, value)
                is Double -> remove(key)
                else -> throw IllegalArgumentException("Unsupported type: ${value.javaClass}")
            }
            apply()
        }
        doubles().edit().run { if (value is Double) putString(key, value.toString()) else remove(key); apply() }
    }

    /** The last measured latency, -1 before the first. */
    fun getLatency(): Long = (get(KEY_LATENCY, -1L) as Number).toLong()

    fun getFlag(): Boolean = get("flag", false) as Boolean

    /** The tag of the locale in use. */
    fun getLocaleTag(): String = Locale.getDefault().toLanguageTag()

    @JvmStatic
    fun isReady(): Boolean = get("ready", false) as Boolean

    @JvmStatic
    fun getOsName(): String = "Android"

    @JvmStatic
    fun getEnvironmentName(): String = get("environment", "release") as String

    @JvmStatic
    fun getChannelName(): String = get("channel", "official") as String

    @JvmStatic
    fun getVersionName(): String = SdkApplication.instance.run {
        packageManager.getPackageInfo(packageName, 0).versionName ?: ""
    }

    /** A random id made on first use and kept. */
    @JvmStatic
    fun getDeviceId(): String = (get("device_id", "") as String).ifEmpty {
        UUID.randomUUID().toString().also { put("device_id", it) }
    }

    @JvmStatic
    fun saveToken(token: String): Unit = put("token", token)
}
