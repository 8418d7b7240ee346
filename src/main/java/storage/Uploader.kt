/*
 * Sends a file to the backend as a raw octet-stream POST, with the user, the business type and the
 * file name in the query. The size is checked first against the smaller of the caller's cap and
 * the user's quota from SceneStorage. The request is then queued on the shared OkHttp client.
 * Every outcome, whether skipped, failed or done, goes through report to the scene log and a
 * toast.
 */
package storage

import android.app.Activity
import common.toast
import http.ApiRequestImpl
import java.io.File
import java.io.IOException
import network.ErrorReporter
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.json.JSONObject

/** Uploads a file to the backend's /upload; the outcome goes to SceneStorage's log and a toast. */
object Uploader {
    /** A file larger than maxBytes, or than the user's quota, is not sent. */
    fun uploadFile(activity: Activity, file: File, userId: String, businessType: String, maxBytes: Int) {
        // With no quota set, the cap alone applies. For example, a maxBytes of 1000 and a quota of
        // 400 give a limit of 400, so a 500-byte file is skipped.
        val limit = minOf(maxBytes, SceneStorage.quota(userId) ?: maxBytes)
        if (file.length() > limit) {
            report(activity, "upload ${file.name} skipped: ${file.length()} bytes over the limit $limit", true)
            return
        }
        val url = HttpUrl.get(ErrorReporter.baseUrl() + "/upload").newBuilder()
            .addQueryParameter("userId", userId).addQueryParameter("businessType", businessType)
            .addQueryParameter("name", file.name).build()
        val body = RequestBody.create(MediaType.get("application/octet-stream"), file)
        ApiRequestImpl.client.newCall(Request.Builder().url(url).post(body).build()).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                report(activity, "upload ${file.name} failed: ${e.message}", true)
            }

            override fun onResponse(call: Call, response: Response) {
                // The body is read once as text for both branches, and a missing body counts as
                // empty.
                val text = response.body()?.string() ?: ""
                if (response.isSuccessful) {
                    // On success the body is parsed as JSON, and optString gives an empty string
                    // when there is no data field.
                    report(activity, "upload ${file.name} done: ${JSONObject(text).optString("data")}", false)
                } else {
                    report(activity, "upload ${file.name} failed: ${response.code()} $text", true)
                }
            }
        })
    }

    private fun report(activity: Activity, msg: String, isError: Boolean) {
        SceneStorage.log(msg, isError)
        // OkHttp runs its callbacks off the main thread, so the toast is posted to the UI thread,
        // while the log line is written on the calling thread.
        activity.runOnUiThread { activity.toast(msg) }
    }
}
