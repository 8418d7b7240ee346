package fh

import android.app.Activity

// SKELETON (owner: the issue-6 helper). Asks the backend for a code of kind func ("bind",
// "sms_code", "close_account") and hands its answer to callback.
object AccountService {
    fun sendCode(activity: Activity, func: String, mobile: String = "", callback: (String) -> Unit): Unit = TODO()
}
