package fh

import android.app.Activity
import common.toast
import http.ApiParams
import http.ApiRequestImpl
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/** Asks the backend for a code of kind func ("bind", "sms_code", "close_account"). */
object AccountService {
    /**
     * Hands the backend's answer (its "data") to callback. On a failure the activity shows the
     * error and callback gets "".
     */
    @OptIn(DelicateCoroutinesApi::class)
    fun sendCode(activity: Activity, func: String, mobile: String = "", callback: (String) -> Unit) {
        GlobalScope.launch {
            val response = try {
                ApiRequestImpl(ApiParams("/base/sms/code", mapOf("func" to func, "mobile" to mobile), true, false)).get<String>()
            } catch (e: Exception) {
                activity.runOnUiThread { activity.toast(e.message ?: "") }
                ""
            }
            callback(response)
        }
    }
}
