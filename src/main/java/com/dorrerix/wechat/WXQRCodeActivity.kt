/*
 * Shows a QR code for scan-to-login on another device and reports the result to the rest of the
 * app. When the screen is created, it fetches a signature (nonce, timestamp, signature) from the
 * login API on the IO dispatcher and checks, and when configured decrypts, the response. It then
 * passes that signature to the IDiffDevOAuth SDK, whose listener supplies the QR image bytes and
 * later the authorization result. The image is decoded into the ImageView, and a successful auth
 * code is posted as a LoginSuccessEvent on EventBus before the screen closes. All of this work
 * runs in one MainScope, which onDestroy cancels together with detaching the SDK.
 */
package com.dorrerix.wechat

import network.ErrorReporter
import network.ErrorUtil
import network.JsonUtils
import network.MoshiException
import network.ResponseException
import network.ServerException
import network.ResponseHandler
import http.ApiParams
import http.ApiRequest
import http.ApiRequestImpl
import com.squareup.moshi.Types
import com.tencent.mm.opensdk.diffdev.DiffDevOAuthFactory
import com.tencent.mm.opensdk.diffdev.IDiffDevOAuth
import com.tencent.mm.opensdk.diffdev.OAuthErrCode
import com.tencent.mm.opensdk.diffdev.OAuthListener
import com.dorrerix.security.SecurityUtil
import com.dorrerix.wechat.databinding.ActivityQrCodeBinding
import com.dorrerix.wechat.entity.WXQRCodeEntity
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import logging.Log2
import event.LoginSuccessEvent
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import widget.LoadingDialog
import common.MoshiHolder
import common.launchSafe
import common.observeChange
import common.showToast
import kotlinx.coroutines.Dispatchers
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.withContext
import kotlinx.coroutines.suspendCancellableCoroutine
import java.io.IOException
import java.lang.reflect.ParameterizedType
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.reflect.typeOf

/**
 * Each instance handles one login attempt, driven by the app id passed in its Intent.
 */
class WXQRCodeActivity : AppCompatActivity() {

    companion object {

        /**
         * Intent extra key under which launch stores the app id and onCreate reads it back.
         */
        private const val APP_ID = "APP_ID"

        /**
         * Starts this activity from any Context. onCreate finishes right away if appId is empty,
         * so callers must pass a non-empty value.
         */
        fun launch(ctx: Context, appId: String) {
            val intent = Intent(ctx, WXQRCodeActivity::class.java)
            intent.putExtra(APP_ID, appId)
            ctx.startActivity(intent)
        }
    }

    /**
     * Assigned in onCreate before performAuth starts, so the listener callbacks can use it without
     * a null check.
     */
    lateinit var binding: ActivityQrCodeBinding

    private val loadingDialog: LoadingDialog by lazy { LoadingDialog(this) }

    /**
     * Empty until onCreate copies it from the Intent; an empty value stops the flow before any
     * network call.
     */
    private var appId: String = ""

    // Shows or hides the loading dialog whenever the value changes
    var isLoading: Boolean by observeChange(false, { new ->
        if (new && !loadingDialog.isShowing) {
            loadingDialog.show()
        } else if (!new && loadingDialog.isShowing) {
            loadingDialog.dismiss()
        }
    })

    /**
     * Created in onCreate and released in onDestroy; performAuth silently skips the auth step if
     * this is still null.
     */
    private var oAuth: IDiffDevOAuth? = null
    /**
     * Holds the bitmap decode for the most recent QR image, so a newer image can cancel an older
     * decode still in progress.
     */
    var decodeJob: Job? = null

    /**
     * Job of the signature fetch and auth request. It is cancelled before being replaced, so only
     * one fetch runs at a time.
     */
    private var authTask: Job? = null

    /**
     * Must be set before performAuth is called, because performAuth launches through scope?. and
     * returns null without doing anything while it is null.
     */
    var scope: CoroutineScope? = null

    /**
     * Logs the failure, shows the given message or a default retry message, and hides the loading
     * dialog. The screen stays open, so the user can go back or retry.
     */
    fun failed(errorMessage: String? = null) {
        WXManager.log("WXQRCodeActivity failed $errorMessage")
        showToast(errorMessage ?: "获取二维码失败, 请重试")
        isLoading = false
    }

    /**
     * Returns the launched Job, or null when scope is unset. Failures routed to the launchSafe
     * handler are logged and end in failed() with the default message.
     */
    private fun performAuth(appId: String): Job? {
        return scope?.launchSafe(exceptionHandler = { throwable ->
            Log2.error(throwable, "getQRCode failed")
            failed()
        }) {
            // Loading stays visible through the signature request and the SDK call. It is cleared
            // only after a bitmap is shown or failed() runs.
            isLoading = true
            // Fetches the signature needed to request the QR code
            val entity = withContext(Dispatchers.IO) {
                val request: ApiRequest =
                    ApiRequestImpl(ApiParams("/login/wx/qrcode/signature", emptyMap(), true, false))
                // Turns OkHttp's enqueue callback into a suspending call. Exactly one of resume or
                // resumeWithException ends each path, and cancelling the coroutine also cancels
                // the HTTP call.
                suspendCancellableCoroutine<WXQRCodeEntity> { continuation ->
                    try {
                        val call = request.newCall()
                        call.enqueue(object : Callback {
                            override fun onFailure(call: Call, e: IOException) {
                                Log2.log("networklog onFailure")
                                // Transport errors such as a timeout or no connection become a
                                // ResponseException; a null message is replaced with an empty
                                // string.
                                continuation.resumeWithException(ResponseException(e.message ?: ""))
                            }

                            override fun onResponse(call: Call, response: Response) {
                                Log2.log("networklog onResponse code: ${response.code()}")
                                val config = request.config
                                Log2.log("networklog HandleResponseUtil handle code: ${response.code()}")
                                // A 500 response is let through because its body may still carry a
                                // business error. For example, a 404 closes the response and fails
                                // with its HTTP message, while a 500 continues to the body checks.
                                if (!response.isSuccessful && response.code() != 500) {
                                    response.close()
                                    continuation.resumeWithException(ResponseException(response.message()))
                                } else {
                                    try {
                                        Log2.log("networklog handleResponse response code: ${response.code()} body: ${response.body()}")
                                        val url = response.request().url()
                                        // The body can be read only once, so every later branch
                                        // works on this string.
                                        val body = response.body()?.string() ?: ""
                                        val isAnyType = WXQRCodeEntity::class == Any::class
                                        val result: Any?
                                        if (body.isEmpty() && isAnyType) {
                                            result = Any() as WXQRCodeEntity
                                        } else {
                                            if (body.isEmpty()) {
                                                throw ResponseException("response 数据为空")
                                            }
                                            // A 500 body counts as a business error only if it is
                                            // JSON that ResponseHandler recognises. Anything else
                                            // becomes a generic ServerException with code 500.
                                            if (response.code() == 500) {
                                                if (!JsonUtils.isJson(body) || !ResponseHandler.isBusinessResponse(JSONObject(body))) {
                                                    throw ServerException("服务器错误", 500)
                                                }
                                                ResponseHandler.checkResponse(body, config.autoHandleError, url)
                                            } else if (JsonUtils.isJson(body)) {
                                                ResponseHandler.checkResponse(body, config.autoHandleError, url)
                                            }
                                            // With encryption on, the response must be {sign,
                                            // data}. The data is checked against the sign, then
                                            // decrypted into JSON that holds the request id and
                                            // the real payload.
                                            if (config.encrypted) {
                                                // Encrypted responses carry signed data wrapping the request id and payload
                                                val json = JSONObject(body)
                                                val sign = json.optString("sign")
                                                val securityData = json.optString("data")
                                                if (!SecurityUtil.checkSign(securityData, sign)) {
                                                    throw ServerException("服务器错误", 500)
                                                }
                                                val decrypted = SecurityUtil.decryptString(securityData)
                                                val decryptedJson = JSONObject(decrypted)
                                                // The decrypted payload must echo the requestId of
                                                // this request's config; a mismatch is rejected just
                                                // like a bad signature.
                                                if (decryptedJson.optString("qzRequestId") != config.requestId) {
                                                    throw ServerException("服务器错误", 500)
                                                }
                                                val data = decryptedJson.optString("data")
                                                // The List branch applies only when the entity class
                                                // is List itself. Otherwise the decrypted data
                                                // string is parsed directly into WXQRCodeEntity.
                                                if (WXQRCodeEntity::class == List::class) {
                                                    val argType = typeOf<WXQRCodeEntity>().arguments.first().type
                                                    if (argType == null) {
                                                        result = null
                                                    } else {
                                                        val elementClass = if (argType.toString() != String::class.qualifiedName) Class.forName(argType.toString()) else String::class.java
                                                        val type: ParameterizedType = Types.newParameterizedType(List::class.java, elementClass)
                                                        result = MoshiHolder.moshi.adapter<Any>(type).fromJson(data)
                                                    }
                                                } else {
                                                    result = MoshiHolder.moshi.adapter(WXQRCodeEntity::class.java).fromJson(data)
                                                }
                                                // A null from Moshi, for example for a literal null
                                                // data field, is turned into an error instead of
                                                // resuming with null.
                                                if (result == null) {
                                                    throw MoshiException("moshi fromJson return null json: $data")
                                                }
                                            } else {
                                                // For plain (unencrypted) responses the same class
                                                // checks choose the parse path. For WXQRCodeEntity
                                                // this ends in the last else branch.
                                                val entityClass = WXQRCodeEntity::class
                                                if (entityClass == Any::class) {
                                                    result = Any() as WXQRCodeEntity
                                                } else if (entityClass == List::class) {
                                                    if (body.isEmpty() || body == "{}") {
                                                        val argType = typeOf<WXQRCodeEntity?>().arguments.first().type
                                                            ?: throw MoshiException("typeOf return null")
                                                        val elementClass = if (argType.toString() != String::class.qualifiedName) Class.forName(argType.toString()) else String::class.java
                                                        val type: ParameterizedType = Types.newParameterizedType(List::class.java, elementClass)
                                                        result = MoshiHolder.moshi.adapter<Any>(type).fromJson("[]")
                                                        if (result == null) {
                                                            throw MoshiException("moshi fromJson return null json: []")
                                                        }
                                                    } else {
                                                        val arrayDataString = if (JsonUtils.isJson(body)) JSONObject(body).optString("data") else body
                                                        val argType = typeOf<WXQRCodeEntity?>().arguments.first().type
                                                            ?: throw MoshiException("typeOf return null")
                                                        val elementClass = if (argType.toString() != String::class.qualifiedName) Class.forName(argType.toString()) else String::class.java
                                                        val type: ParameterizedType = Types.newParameterizedType(List::class.java, elementClass)
                                                        result = MoshiHolder.moshi.adapter<Any>(type).fromJson(arrayDataString)
                                                        if (result == null) {
                                                            throw MoshiException("moshi fromJson return null json: $arrayDataString")
                                                        }
                                                    }
                                                } else {
                                                    val adapter = MoshiHolder.moshi.adapter(WXQRCodeEntity::class.java)
                                                    val json = JSONObject(body)
                                                    // JSONObject.isNull is true when "data" is missing
                                                    // or null. For example, {"data":{"nonceStr":"a"}} is
                                                    // parsed from the inner object text, while a body
                                                    // without "data" is parsed as a whole.
                                                    val content = if (!json.isNull("data")) json.optString("data") else body
                                                    if (WXQRCodeEntity::class.java == String::class.java) {
                                                        result = content as WXQRCodeEntity
                                                    } else {
                                                        result = adapter.fromJson(content)
                                                        if (result == null) {
                                                            throw MoshiException("moshi fromJson return null content: $body")
                                                        }
                                                    }
                                                }
                                            }
                                            Log2.log("okhttp result :$result")
                                        }
                                        // Every branch above either assigns result or throws, so
                                        // this cast hands the parsed entity to the suspended
                                        // coroutine.
                                        continuation.resume(result as WXQRCodeEntity)
                                    } catch (e: Exception) {
                                        // Parse, validation and server errors are reported through
                                        // ErrorReporter before they reach the coroutine, where
                                        // launchSafe's handler calls failed().
                                        ErrorReporter.report(ErrorUtil.convert(e))
                                        continuation.resumeWithException(e)
                                    }
                                }
                            }
                        })
                        // Registered after enqueue, so cancelling authTask or the scope also
                        // aborts the request that is in flight.
                        continuation.invokeOnCancellation {
                            if (!call.isCanceled) {
                                call.cancel()
                            }
                        }
                    } catch (e: Exception) {
                        // Covers synchronous throws from newCall or enqueue, so the coroutine
                        // never stays suspended without a result.
                        continuation.resumeWithException(ResponseException(e.message ?: ""))
                    }
                }
            }
            // Runs on the main thread once the signature has arrived. The SDK call uses the fixed
            // scope "snsapi_userinfo" together with the three signed values from the server.
            oAuth?.auth(
                appId,
                "snsapi_userinfo",
                entity.nonceStr,
                entity.timestamp,
                entity.signature,
                object :
                    OAuthListener {
                    // The image arrives as raw encoded bytes in imgBuf. A null buffer is treated
                    // as a failure and no image is shown.
                    override fun onAuthGotQrcode(qrcodeImgPath: String?, imgBuf: ByteArray?) {
                        Log2.tag("OAuthListener").info("imgBuf  ->  $imgBuf")

                        if (imgBuf != null) {
                            // Cancels any earlier decode so an older image cannot overwrite a
                            // newer one.
                            decodeJob?.cancel()
                            // Cancellation, whether from the line above or from scope.cancel in
                            // onDestroy, is not shown to the user. Any other decode error shows
                            // the refresh-and-retry message.
                            decodeJob = scope?.launchSafe(exceptionHandler = { throwable ->
                                if (throwable !is CancellationException) {
                                    failed("获取二维码失败, 请刷新重试")
                                }
                            }) {
                                // Decoding happens on the IO dispatcher, and the bitmap is set
                                // back on the main thread, where the launched block runs.
                                val bitmap = withContext(Dispatchers.IO) {
                                    BitmapFactory.decodeByteArray(
                                        imgBuf,
                                        0,
                                        imgBuf.size
                                    )
                                }
                                binding.imgWx.setImageBitmap(bitmap)
                                isLoading = false
                            }
                        } else {
                            // No image means no decode should finish later, so any pending decode
                            // is cancelled before the error is shown.
                            decodeJob?.cancel()
                            failed("获取二维码失败, 请刷新重试")
                        }

                    }

                    override fun onQrcodeScanned() {
                        Log2.tag("OAuthListener").info("onQrcodeScanned")
                    }

                    // Only WechatAuth_Err_OK with a non-null authCode returns early. Every other
                    // code, including OK with a null code, falls through to the final failed()
                    // call.
                    override fun onAuthFinish(errCode: OAuthErrCode?, authCode: String?) {
                        WXManager.log("WXQRCodeActivity onAuthFinish errCode: $errCode, authCode: ${authCode?.let { "***" }}")
                        Log2.tag("OAuthListener")
                            .info("onAuthFinish,OAuthErrCode->$errCode ,authCode->${authCode?.let { "***" }}")
                        var str = ""
                        when (errCode) {
                            OAuthErrCode.WechatAuth_Err_OK -> {
                                if (authCode != null) {
                                    // The login result leaves this screen only through this event,
                                    // and the screen closes right after.
                                    EventBus.getDefault().post(LoginSuccessEvent(authCode = authCode))
                                    finish()
                                    // The code is masked as *** in logs here and above, so the
                                    // real auth code is never written out.
                                    str = "登录成功,code=***"
                                    Log2.tag("OAuthListener").info(str)
                                    return
                                }
                                str = "登录成功,code=$authCode"
                            }
                            OAuthErrCode.WechatAuth_Err_Timeout -> {
                                str = "登录失败，超时错误"
                                failed("登录失败，超时错误")
                            }
                            OAuthErrCode.WechatAuth_Err_NetworkErr -> {
                                str = "登录失败,网络错误"
                                failed("登录失败,网络错误")
                            }
                            OAuthErrCode.WechatAuth_Err_JsonDecodeErr -> str = "json解码失败"
                            OAuthErrCode.WechatAuth_Err_NormalErr -> str = "登录失败,一般错误"
                            OAuthErrCode.WechatAuth_Err_Cancel -> str = "用户取消"
                            else -> str = ""
                        }
                        Log2.tag("OAuthListener").info(str)
                        // Shared ending for every case that is not a success, shown after the
                        // case-specific log line.
                        failed("登陆失败, 请刷新重试")

                    }

                })

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Clears translucent status and lets the window draw the status bar background, so the
        // fixed dark statusBarColor takes effect.
        window?.apply {
            clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            statusBarColor = Color.parseColor("#FF111324")
        }

        binding = ActivityQrCodeBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // A missing extra becomes an empty string and is handled by the check below.
        appId = intent.getStringExtra(APP_ID) ?: ""
        // Without an app id, the user sees the default failure toast and the activity closes
        // before any SDK or network setup.
        if (appId.isEmpty()) {
            failed()
            Log2.info("appId 为空")
            finish()
            return
        }
        // The SDK instance and scope must exist before performAuth, because it uses both through
        // safe calls.
        oAuth = DiffDevOAuthFactory.getDiffDevOAuth()
        scope = MainScope()
        // Guards against a previous fetch still running before a new one starts.
        authTask?.cancel()
        authTask = performAuth(appId)
        // The back button only closes the screen. Cleanup happens in onDestroy.
        binding.imgLeft.setOnClickListener {
            finish()
        }

        WXManager.log("WXQRCodeActivity onCreate")
    }

    /**
     * Runs whether the screen closed through success, the back button or the system.
     */
    override fun onDestroy() {
        super.onDestroy()
        WXManager.log("WXQRCodeActivity onDestroy")
        // Listeners are removed before detach so SDK callbacks stop touching views that are being
        // destroyed.
        oAuth?.removeAllListeners()
        oAuth?.detach()
        // Cancelling the scope stops authTask, decodeJob and, through invokeOnCancellation, any
        // pending signature request.
        scope?.cancel()
    }


}
