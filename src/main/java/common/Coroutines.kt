package common

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** Launches block; an exception it throws goes to exceptionHandler instead of the thread. */
fun CoroutineScope.launchSafe(
    exceptionHandler: (Throwable) -> Unit,
    block: suspend CoroutineScope.() -> Unit,
): Job = launch(CoroutineExceptionHandler { _, e -> exceptionHandler(e) }, block = block)
