package config

/** Whether the SDKs write their own logs: off in this build. */
object LogConfig {
    fun isLogEnabled() = false
}
