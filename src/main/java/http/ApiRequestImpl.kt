/*
 * Runs GET requests against the backend and turns each answer into the caller's type. newCall
 * builds the url, adds every param as a query value and tags the request with the request id from
 * ApiParams. get enqueues that call on the shared client and suspends until the callback resumes
 * it. An answer passes ResponseHandler's business check, is decrypted when the params ask for it,
 * and is read as Any, a List, a String or an entity; listType supplies Moshi's List type from the
 * element's name. Failures while reading an answer are reported, and every failure reaches the
 * caller as an exception.
 */
package http

import com.dorrerix.security.SecurityUtil
import com.squareup.moshi.Types
import common.MoshiHolder
import java.io.IOException
import java.lang.reflect.ParameterizedType
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.reflect.typeOf
import kotlinx.coroutines.suspendCancellableCoroutine
import logging.Log2
import network.ErrorReporter
import network.ErrorUtil
import network.JsonUtils
import network.MoshiException
import network.ResponseException
import network.ResponseHandler
import network.ServerException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject

/** A GET on the backend. A relative url is on ErrorReporter.baseUrl(); a full one is taken as it is. */
class ApiRequestImpl(override val config: ApiParams) : ApiRequest {
    companion object {
        /**
         * One client shared by every instance, so OkHttp pools connections and threads across
         * requests.
         */
        val client = OkHttpClient()
    }

    override fun newCall(): Call {
        val url = if (config.url.startsWith("http")) config.url else ErrorReporter.baseUrl() + config.url
        val builder = HttpUrl.get(url).newBuilder()
        // Each value is sent through toString, so an empty mobile still adds an empty "mobile"
        // parameter.
        config.params.forEach { (key, value) -> builder.addQueryParameter(key, value.toString()) }
        // An encrypted answer must echo this id; get compares it with the decrypted qzRequestId.
        val request = Request.Builder().url(builder.build()).header("qzRequestId", config.requestId).build()
        return client.newCall(request)
    }

    /**
     * Bridges the OkHttp callback into a suspending call and reads the answer as T. Each path
     * resumes the continuation once, either with the result or with an exception.
     */
    suspend inline fun <reified T> get(): T {
        val request: ApiRequest = this
        return suspendCancellableCoroutine<T> { continuation ->
            try {
                val call = request.newCall()
                call.enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        Log2.log("networklog onFailure")
                        // Transport failures reach the caller as a ResponseException without going
                        // through ErrorReporter.
                        continuation.resumeWithException(ResponseException(e.message ?: ""))
                    }

                    override fun onResponse(call: Call, response: Response) {
                        Log2.log("networklog onResponse code: ${response.code()}")
                        val config = request.config
                        // Any non-2xx code except 500 fails at once. A 500 goes on, because its
                        // body may still be a business response that checkResponse can turn into
                        // a specific error.
                        if (!response.isSuccessful && response.code() != 500) {
                            // This path never reads the body, so it is closed here.
                            response.close()
                            // The HTTP reason phrase becomes the message; a 404 answered with "Not
                            // Found" gives that text.
                            continuation.resumeWithException(ResponseException(response.message()))
                        } else {
                            try {
                                val url = response.request().url()
                                // string() reads and closes the body, so it is read only this
                                // once; a missing body counts as empty.
                                val body = response.body()?.string() ?: ""
                                // T is reified, so its erased class is known here; Any means the
                                // caller wants no value back.
                                val isAnyType = T::class == Any::class
                                val result: Any?
                                if (body.isEmpty() && isAnyType) {
                                    // An empty body is accepted only for Any and yields a bare
                                    // placeholder object.
                                    result = Any() as T
                                } else {
                                    if (body.isEmpty()) {
                                        // Every other type needs a body, so this throw is reported
                                        // by the catch below.
                                        throw ResponseException("response 数据为空")
                                    }
                                    if (response.code() == 500) {
                                        // A 500 whose body is not a business response becomes a
                                        // generic 500 ServerException.
                                        if (!JsonUtils.isJson(body) || !ResponseHandler.isBusinessResponse(JSONObject(body))) {
                                            throw ServerException("服务器错误", 500)
                                        }
                                        // A business error throws a ServerException here; a code
                                        // of 0 falls through and is read like a 200.
                                        ResponseHandler.checkResponse(body, config.autoHandleError, url)
                                    } else if (JsonUtils.isJson(body)) {
                                        // A body that is not a JSON object, such as a bare array
                                        // or text, skips the business check.
                                        ResponseHandler.checkResponse(body, config.autoHandleError, url)
                                    }
                                    if (config.encrypted) {
                                        // Signed data wrapping the request id and payload; the
                                        // signature is checked before decrypting.
                                        val json = JSONObject(body)
                                        val sign = json.optString("sign")
                                        val securityData = json.optString("data")
                                        if (!SecurityUtil.checkSign(securityData, sign)) {
                                            throw ServerException("服务器错误", 500)
                                        }
                                        val decryptedJson = JSONObject(SecurityUtil.decryptString(securityData))
                                        // A missing or different request id rejects the answer, so
                                        // one request's reply is not taken for another's.
                                        if (decryptedJson.optString("qzRequestId") != config.requestId) {
                                            throw ServerException("服务器错误", 500)
                                        }
                                        val data = decryptedJson.optString("data")
                                        if (T::class == List::class) {
                                            // typeOf keeps the type argument, so List<Foo> gives
                                            // Foo; a star projection gives a null type.
                                            val argType = typeOf<T>().arguments.first().type
                                            if (argType == null) {
                                                // The null result is turned into a MoshiException by
                                                // the check below.
                                                result = null
                                            } else {
                                                result = MoshiHolder.moshi.adapter<Any>(listType(argType.toString())).fromJson(data)
                                            }
                                        } else {
                                            result = MoshiHolder.moshi.adapter(T::class.java).fromJson(data)
                                        }
                                        if (result == null) {
                                            throw MoshiException("moshi fromJson return null json: $data")
                                        }
                                    } else if (T::class == Any::class) {
                                        // For Any a non-empty, unencrypted body is checked but
                                        // never parsed.
                                        result = Any() as T
                                    } else if (T::class == List::class) {
                                        val argType = typeOf<T?>().arguments.first().type
                                            ?: throw MoshiException("typeOf return null")
                                        // A body of exactly "{}" reads as an empty list, another
                                        // JSON object gives its "data" field, and anything else,
                                        // such as a bare array, is parsed as the list itself.
                                        val json = if (body == "{}") "[]" else if (JsonUtils.isJson(body)) JSONObject(body).optString("data") else body
                                        // argType's name, e.g. "kotlin.String", goes to listType,
                                        // which maps String itself and loads any other name with
                                        // Class.forName.
                                        result = MoshiHolder.moshi.adapter<Any>(listType(argType.toString())).fromJson(json)
                                            ?: throw MoshiException("moshi fromJson return null json: $json")
                                    } else {
                                        // A body that is not a JSON object throws a JSONException
                                        // here, which the catch below reports.
                                        val json = JSONObject(body)
                                        // The entity is read from "data" when that field is
                                        // present and not null, and otherwise from the whole body.
                                        val content = if (!json.isNull("data")) json.optString("data") else body
                                        if (T::class.java == String::class.java) {
                                            // A String caller gets the text unparsed;
                                            // {"code":0,"msg":"ok","data":"123"} gives "123".
                                            result = content as T
                                        } else {
                                            result = MoshiHolder.moshi.adapter(T::class.java).fromJson(content)
                                                ?: throw MoshiException("moshi fromJson return null content: $body")
                                        }
                                    }
                                    Log2.log("okhttp result :$result")
                                }
                                // Resuming ends the suspended get with the parsed value or the Any
                                // placeholder.
                                continuation.resume(result as T)
                            } catch (e: Exception) {
                                // The report gets ErrorUtil's mapped form (IOException to
                                // ResponseException, JSONException to MoshiException) while the
                                // caller receives the original exception.
                                ErrorReporter.report(ErrorUtil.convert(e))
                                continuation.resumeWithException(e)
                            }
                        }
                    }
                })
                // A cancelled coroutine cancels the in-flight call too.
                continuation.invokeOnCancellation {
                    if (!call.isCanceled) {
                        call.cancel()
                    }
                }
            } catch (e: Exception) {
                // Failures before the call is enqueued, such as a malformed url thrown by
                // HttpUrl.get in newCall, end up here.
                continuation.resumeWithException(ResponseException(e.message ?: ""))
            }
        }
    }

    /** List<element> for Moshi, from the element type's name. */
    fun listType(element: String): ParameterizedType = Types.newParameterizedType(
        List::class.java,
        if (element != String::class.qualifiedName) Class.forName(element) else String::class.java,
    )
}
