package wf

import logging.Log2

/** The app's crash reporter: a report goes to the app's log with its frames and the user id. */
object CrashSdk {
    private var initialized = false
    private var userId = ""

    fun init() {
        initialized = true
    }

    fun isInitialized() = initialized

    fun setUserId(id: String) {
        userId = id
    }

    fun report(throwable: Throwable) = Log2.error(throwable, "crash report, user %s", userId)
}
