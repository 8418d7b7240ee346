package widget

import android.app.AlertDialog
import android.content.Context

/**
 * Asks whether to leave. The first text is on the left (negative) button, which calls onLeft; the
 * second is on the right (positive) button, which calls onRight.
 */
class ExitDialog(
    context: Context,
    title: String,
    left: String,
    right: String,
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
