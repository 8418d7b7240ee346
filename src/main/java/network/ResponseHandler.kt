package network

import logging.Log2
import okhttp3.HttpUrl
import org.json.JSONObject

/** Business answers: {"code": 0 on success, "msg": text, "data": payload}. */
object ResponseHandler {
    private const val SUCCESS = 0

    fun isBusinessResponse(json: JSONObject): Boolean = json.has("code") && json.has("msg")

    /** Throws a ServerException with the business code and message when the answer is an error. */
    fun checkResponse(body: String, autoHandleError: Boolean, url: HttpUrl) {
        val json = JSONObject(body)
        if (!isBusinessResponse(json) || json.optInt("code") == SUCCESS) return
        val e = ServerException(json.optString("msg"), json.optInt("code"))
        if (autoHandleError) Log2.error(e, "business error from $url")
        throw e
    }
}
