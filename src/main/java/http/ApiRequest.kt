package http

import okhttp3.Call

/** A request to the app's backend. */
interface ApiRequest {
    val config: ApiParams

    fun newCall(): Call
}
