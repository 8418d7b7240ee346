package zf

/** Tells Flutter that a file job has finished. */
fun interface FileCallback {
    fun onResult()
}
