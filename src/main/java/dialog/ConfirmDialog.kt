package dialog

import android.app.AlertDialog
import android.content.Context

/** Shows message with confirm and cancel buttons; confirm calls onConfirm. */
class ConfirmDialog(context: Context, message: String, onConfirm: () -> Unit) : AlertDialog(context) {
    init {
        setMessage(message)
        setButton(BUTTON_POSITIVE, "确定") { _, _ -> onConfirm() }
        setButton(BUTTON_NEGATIVE, "取消") { _, _ -> }
    }
}
