package common

import android.content.Context
import android.widget.Toast

/** Shows a short toast, or a long one when short is false. */
fun showToast(context: Context, msg: String, short: Boolean = true) {
    Toast.makeText(context, msg, if (short) Toast.LENGTH_SHORT else Toast.LENGTH_LONG).show()
}

fun Context.showToast(msg: String) = showToast(this, msg)

fun Context.toast(msg: String) = showToast(this, msg)
