package network

import org.json.JSONException
import org.json.JSONObject

object JsonUtils {
    /** True when the text is a JSON object. */
    fun isJson(text: String): Boolean = try {
        JSONObject(text)
        true
    } catch (e: JSONException) {
        false
    }
}
