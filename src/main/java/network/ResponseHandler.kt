package network

import okhttp3.HttpUrl
import org.json.JSONObject

// SKELETON (owner: the issue-6 helper).
object ResponseHandler {
    fun isBusinessResponse(json: JSONObject): Boolean = TODO()

    fun checkResponse(body: String, autoHandleError: Boolean, url: HttpUrl): Unit = TODO()
}
