/*
 * Carries Flutter's security commands to native code: signature checks, SMS and account-closing
 * codes through AccountService, and string, file and model crypto through SecurityUtil. Every call
 * except checkSign starts a GlobalScope coroutine and answers through its callback from that
 * coroutine, so replies come asynchronously and off the caller's thread. Only decryptTfLite and
 * decryptFile install an exception handler, which logs the error and still answers, with null or a
 * bare completion.
 */
package app.bridge

import com.dorrerix.security.SecurityUtil
import fh.AccountService
import logging.Log2
import io.flutter.FlutterInjector
import java.io.File
import java.io.FileInputStream
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import yf.BasePlugin
import zf.FileCallback
import zf.ResultCallback
import zf.SecurityApi

/**
 * Android 侧的安全相关桥接，封装模型解密、字符串加解密、文件解密、验证码等原生命令。
 */
class SecurityPlugin : BasePlugin(), SecurityApi {

    override fun checkSign(content: String, sign: String, result: ResultCallback<String>) {
        // 使用 SecurityUtil.checkSign 对内容签名进行验签
        val signResult = SecurityUtil.checkSign(content, sign)
        // Flutter gets the verification outcome in its string form, not as a typed value.
        result.onResult(signResult.toString())
    }

    override fun sendSmsCode(mobile: String, bind: Boolean, result: ResultCallback<String>) {
        requestSmsCode(mobile, bind, result)
    }

    fun requestSmsCode(
        mobile: String,
        bind: Boolean,
        result: ResultCallback<String>,
    ) {
        GlobalScope.launch {
            // When bind is true, AccountService is asked for the "bind" code; otherwise it is
            // asked for "sms_code". The reply string is passed to Flutter unchanged.
            val func = if (bind) "bind" else "sms_code"
            AccountService.sendCode(pluginActivity()!!, func, mobile) { response ->
                result.onResult(response)
            }
        }

    }

    override fun decryptModel(isAsset: Boolean, path: String, result: ResultCallback<ByteArray?>) {
        decryptTfLite(isAsset, path, result)
    }

    fun decryptTfLite(
        isAssets: Boolean,
        encryptedPath: String,
        result: ResultCallback<ByteArray?>,
    ) {
        // A stream or decryption that fails answers null.
        GlobalScope.launch(CoroutineExceptionHandler { _, e -> Log2.error(e); result.onResult(null) }) {
            Log2.log("testccc   decryptTfLite: encryptedPath:" + encryptedPath)
            // isAssets picks the source: either a Flutter asset read through the host activity's
            // AssetManager, or a plain file path on disk.
            val encryptedStream = if (isAssets) {
                // Flutter 的 assetKey 必须通过 FlutterLoader 转换，否则无法从 AssetManager 读取。
                val key = FlutterInjector.instance().flutterLoader()
                    .getLookupKeyForAsset(encryptedPath)
                hostActivity()!!.assets.open(key)
            } else {
                FileInputStream(File(encryptedPath))
            }

            // use closes the stream even when reading fails. The whole encrypted model is held in
            // memory before it is decrypted.
            val data = encryptedStream.use { stream ->
                stream.readBytes()
            }
            result.onResult(SecurityUtil.decryptTfLite(data))
        }
    }

    override fun decryptSmartScore(bytes: ByteArray, result: ResultCallback<ByteArray?>) {
        GlobalScope.launch {
            result.onResult(SecurityUtil.decryptSmartScore(bytes))
        }
    }

    override fun decryptFile(
        encryptedFilePath: String,
        decryptedFilePath: String,
        result: FileCallback,
    ) {
        GlobalScope.launch(CoroutineExceptionHandler { _, e -> Log2.error(e); result.onResult() }) {
            // onResult carries no outcome: it comes when decryption ends, also when it fails (the
            // error goes to the log), and Flutter finds the decrypted file or not.
            SecurityUtil.decryptFileWithPath(encryptedFilePath, decryptedFilePath)
            result.onResult()
        }
    }

    override fun decryptString(str: String, result: ResultCallback<String>) {
        // 交由安全侧工具类解密字符串。
        GlobalScope.launch {
            result.onResult(SecurityUtil.decryptString(str))
        }
    }

    override fun encryptString(str: String, result: ResultCallback<String?>) {
        GlobalScope.launch {
            result.onResult(SecurityUtil.encryptString(str))
        }
    }

    /**
     * Reuses the code-sending call with the "close_account" action and no mobile number, and
     * relays its reply to Flutter.
     */
    override fun closeAccount(result: ResultCallback<String?>) {
        GlobalScope.launch {
            AccountService.sendCode(
                pluginActivity()!!,
                "close_account",
            ) { response ->
                result.onResult(response)
            }
        }
    }
}
