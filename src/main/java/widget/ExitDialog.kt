package widget

import android.app.AlertDialog
import android.content.Context

/** Asks whether to leave; the right (positive) button calls onRight, the left one onLeft. */
class ExitDialog(
    context: Context,
    title: String,
    right: String,
    left: String,
    onRight: () -> Unit,
    onLeft: () -> Unit
) : AlertDialog(context) {
    init {
        setTitle(title)
        setCancelable(false)
        setButton(BUTTON_POSITIVE, right) { _, _ -> onRight() }
        setButton(BUTTON_NEGATIVE, left) { _, _ -> onLeft() }
    }
}
