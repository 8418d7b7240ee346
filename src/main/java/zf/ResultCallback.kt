package zf

/** Hands an async result back to Flutter. */
fun interface ResultCallback<T> {
    fun onResult(result: T)
}
