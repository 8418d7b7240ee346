package http

import okhttp3.Call

// SKELETON (owner: the issue-6 helper). A relative url is on ErrorReporter.baseUrl(); a full one is
// taken as it is.
class ApiRequestImpl(override val config: ApiParams) : ApiRequest {
    override fun newCall(): Call = TODO()

    suspend inline fun <reified T> get(): T = TODO()
}
