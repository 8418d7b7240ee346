package prefs

// SKELETON (owner: the issue-4 helper fills every body; others only call these members).
object Prefs {
    /** The key under which the last measured audio output latency (ms) is stored. */
    const val KEY_LATENCY = "latency"

    fun get(key: String, defaultValue: Any): Any = TODO()

    fun put(key: String, value: Any): Unit = TODO()

    /** The stored long: the last measured latency. */
    fun getLong(): Long = TODO()

    fun getFlag(): Boolean = TODO()

    fun getStringValue(): String = TODO()

    @JvmStatic
    fun isReady(): Boolean = TODO()

    @JvmStatic
    fun getOsName(): String = TODO()

    @JvmStatic
    fun getEnvironmentName(): String = TODO()

    @JvmStatic
    fun getChannelName(): String = TODO()

    @JvmStatic
    fun getVersionName(): String = TODO()

    @JvmStatic
    fun getDeviceId(): String = TODO()

    @JvmStatic
    fun saveToken(token: String): Unit = TODO()
}
