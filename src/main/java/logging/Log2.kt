package logging

import android.util.Log

/**
 * The app's log, over android.util.Log. Messages with arguments are formatted with String.format.
 */
object Log2 {
    private const val TAG = "Log2"

    private fun format(msg: String, args: Array<out Any?>) = if (args.isEmpty()) msg else msg.format(*args)

    @JvmStatic
    fun log(msg: String) {
        debug(msg)
    }

    @JvmStatic
    fun debug(msg: String, vararg args: Any?) {
        Log.d(TAG, format(msg, args))
    }

    @JvmStatic
    fun info(msg: String, vararg args: Any?) {
        Log.i(TAG, format(msg, args))
    }

    @JvmStatic
    fun verbose(msg: String, vararg args: Any?) {
        Log.v(TAG, format(msg, args))
    }

    @JvmStatic
    fun error(throwable: Throwable?, msg: String = "", vararg args: Any?) {
        Log.e(TAG, format(msg, args), throwable)
    }

    /** A logger that writes under the given tag. */
    @JvmStatic
    fun tag(tag: String) = Tagged(tag)

    class Tagged(private val tag: String) {
        fun info(msg: String) {
            Log.i(tag, msg)
        }
    }
}
