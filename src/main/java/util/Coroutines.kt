package util

import common.launchSafe
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/** Launches block; an exception it throws goes to onError. */
fun CoroutineScope.launchSafely(onError: (Throwable) -> Unit, block: suspend CoroutineScope.() -> Unit): Job =
    launchSafe(onError, block)
