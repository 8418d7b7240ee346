/*
 * Declares the signing, SMS, account and crypto commands that Flutter sends, and binds each under
 * dev.flutter.pigeon.flutter_sdk_base.SecurityApi.<method> through handle. Every handler casts its
 * positional arguments and passes the implementation a callback that forwards its result as the
 * reply. The answer therefore arrives whenever the implementation calls back, not when the handler
 * returns.
 */
package zf

import io.flutter.plugin.common.BinaryMessenger

/** Security commands from Flutter; each answers through its callback. */
interface SecurityApi {
    fun checkSign(content: String, sign: String, result: ResultCallback<String>)
    fun sendSmsCode(mobile: String, bind: Boolean, result: ResultCallback<String>)
    fun closeAccount(result: ResultCallback<String?>)
    fun decryptModel(isAsset: Boolean, path: String, result: ResultCallback<ByteArray?>)
    fun decryptSmartScore(bytes: ByteArray, result: ResultCallback<ByteArray?>)
    /**
     * FileCallback carries no value, so decryptFile's handler replies null once the job reports
     * that it has finished.
     */
    fun decryptFile(encryptedFilePath: String, decryptedFilePath: String, result: FileCallback)
    fun decryptString(str: String, result: ResultCallback<String>)
    fun encryptString(str: String, result: ResultCallback<String?>)

    companion object {
        fun setUp(messenger: BinaryMessenger, api: SecurityApi) {
            val n = "SecurityApi"
            messenger.handle(n, "checkSign") { a, reply -> api.checkSign(a[0] as String, a[1] as String) { reply(it) } }
            messenger.handle(n, "sendSmsCode") { a, reply -> api.sendSmsCode(a[0] as String, a[1] as Boolean) { reply(it) } }
            messenger.handle(n, "closeAccount") { _, reply -> api.closeAccount { reply(it) } }
            messenger.handle(n, "decryptModel") { a, reply -> api.decryptModel(a[0] as Boolean, a[1] as String) { reply(it) } }
            // With the standard codec, a Uint8List from Flutter arrives as a ByteArray; any other
            // type makes the cast throw, and the call is answered with an error.
            messenger.handle(n, "decryptSmartScore") { a, reply -> api.decryptSmartScore(a[0] as ByteArray) { reply(it) } }
            messenger.handle(n, "decryptFile") { a, reply -> api.decryptFile(a[0] as String, a[1] as String) { reply(null) } }
            messenger.handle(n, "decryptString") { a, reply -> api.decryptString(a[0] as String) { reply(it) } }
            messenger.handle(n, "encryptString") { a, reply -> api.encryptString(a[0] as String) { reply(it) } }
        }
    }
}
