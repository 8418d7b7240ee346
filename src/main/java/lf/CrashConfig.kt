package lf

/** Crash reporting settings: reporting is on in this app. */
object CrashConfig {
    fun isEnabled() = true
}
