package http

import okhttp3.Call

// SKELETON (owner: the issue-6 helper).
interface ApiRequest {
    val config: ApiParams

    fun newCall(): Call
}
