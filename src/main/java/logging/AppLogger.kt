package logging

/** The plugins' log line, written through Log2. */
object AppLogger {
    @JvmStatic
    fun log(msg: String) {
        Log2.log(msg)
    }
}
