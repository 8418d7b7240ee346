/*
 * Wraps a native library for request signing, string decryption and symmetric encryption of logs,
 * TfLite data and files, and adds RSA signature checks done in Java. The library is loaded when
 * the object is first used, and init hands the app secret to native code on a background thread.
 * Fixed base64 keys feed the native byte-array routines. Each file key is random, is encrypted to
 * a string by encryptString, and is recovered through decryptString.
 */
package com.dorrerix.security

import android.util.Base64

import logging.Log2

import java.io.File
import java.security.KeyFactory
import java.security.PublicKey
import java.security.SecureRandom
import java.security.Signature
import java.security.spec.X509EncodedKeySpec

object SecurityUtil {
    private const val PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCqYMX3p75umWUYtkhX/OBZkEoVNfhuytdIcEZqAFTva2QXycn0MsumPdwT4C+kfOxwuqVlDxUBHQChI1Mku9FgdjfWQPKEgwRi8Cjn1qgLqME/snAnFm6Nqpt+pHZcBWRIPhWbqegfxpVZxso6eHiHze4jn/lLTnaeHLQL22QB0wIDAQAB"
    private const val TF_LITE_KEY = "M/pa1KYccPhU8S1fE/WeydChhaT9NewvRtnWhOEVvFc="
    private const val LOG_KEY = "BzlaIm0L7csNatDQKexCr4ZmognP68NPK5ocdfMuWy8="

    init {
        // Runs on first access to the object, so every external method below is bound before it
        // can be called; if the library is missing, the exception is thrown here.
        System.loadLibrary("Security-lib")
    }

    private var initialized = false

    // 初始化
    fun init(appSecret: String) {
        // initNative runs off the caller's thread, so init returns before the native side has
        // received the secret.
        Thread { initNative(appSecret) }.start()
        initialized = true
    }

    private fun checkInit() {
    }

    private fun getPublicKey(publicKey: String): PublicKey {
        return KeyFactory.getInstance("RSA")
            .generatePublic(X509EncodedKeySpec(base64(publicKey)))
    }
    /**
     * Parsed from PUBLIC_KEY on the first checkSign call and reused afterward.
     */
    private val publicKey by lazy { getPublicKey(PUBLIC_KEY) }

    // 签名
    fun sign(params: Map<String, String>): String {
        checkInit()
        // Flattens entries into alternating key and value slots in the map's iteration order, e.g.
        // {a=1, b=2} becomes [a, 1, b, 2] with length 2.
        val paramArray = Array(params.size * 2) { "" }
        params.onEachIndexed { index, entry ->
            paramArray[index * 2] = entry.key
            paramArray[index * 2 + 1] = entry.value
        }
        return signNative(paramArray, params.size)
    }

    // 验签
    fun checkSign(data: String, sign: String): Boolean {
        // The signature is checked over the lowercase hex MD5 text of data, not over data itself.
        val byteArray = data.toMD5().toByteArray()
        try {
            val signature = Signature.getInstance("SHA256withRSA")
            signature.initVerify(publicKey)
            signature.update(byteArray)
            return signature.verify(base64(sign))
        } catch (e: Exception) {
            Log2.error(e)
        }
        return false
    }

    // 解密字符串
    fun decryptString(string: String): String {
        checkInit()
        return decryptStringNative(string).toString(Charsets.UTF_8)
    }

    // 解密 TfLite 数据
    fun decryptTfLite(byteArray: ByteArray): ByteArray {
        checkInit()
        return decryptByteArray(base64(TF_LITE_KEY), byteArray)
    }
    // 加密日志
    fun encryptLog(file: File): ByteArray {
        checkInit()
        return encryptByteArray(base64(LOG_KEY), file.readBytes())
    }

    // 解密日志
    fun decryptLog(file: File): ByteArray {
        checkInit()
        return decryptByteArray(base64(LOG_KEY), file.readBytes())
    }
    // 使用随机秘钥加密文件并覆盖原文件，返回加密后的秘钥
    fun encryptFileWithKey(file: File): String {
        checkInit()
        val result = encryptFileWithKey(file.readBytes())
        // Overwrites the plaintext in place; the returned string is the only way to recover it
        // through decryptFileWithKey.
        file.writeBytes(result.first)
        return result.second
    }

    // 使用给定秘钥解密文件并覆盖原文件
    fun decryptFileWithKey(file: File, key: String) {
        checkInit()
        file.writeBytes(decryptFileWithKey(file.readBytes(), key))
    }

    // 使用随机生成的二进制密钥加密
    @Suppress("ArrayInDataClass")
    private fun encryptFileWithKey(array: ByteArray): Pair<ByteArray, String> {
        // A new 32-byte random key is made on each call; its base64 form is encrypted by
        // encryptString before it is returned.
        val bin = ByteArray(32)
        SecureRandom().nextBytes(bin)
        val encrypted = encryptFileWithKey(bin, array)
        return Pair(encrypted, encryptString(base64(bin)))
    }

    // 使用加密后的密钥解密，密钥解密为空时原样返回
    @Suppress("ArrayInDataClass")
    private fun decryptFileWithKey(array: ByteArray, key: String): ByteArray {
        // If the key decrypts to an empty string, the data comes back unchanged, so the file is
        // rewritten with its own bytes.
        if (decryptString(key).isEmpty()) {
            return array
        }
        return decryptFileWithKey(base64(decryptString(key)), array)
    }

    /**
     * base64 编码
     */
    private fun base64(array: ByteArray) = Base64.encodeToString(array, Base64.NO_WRAP)

    /**
     * base64 解码
     */
    private fun base64(string: String) = Base64.decode(string, Base64.NO_WRAP)

    /**
     * JNI 方法
     */
    external fun initNative(appSecret: String)
    external fun signNative(array: Array<String>, length: Int): String
    external fun encryptString(string: String): String
    external fun decryptStringNative(string: String): ByteArray
    external fun encryptByteArray(key: ByteArray, array: ByteArray): ByteArray
    external fun decryptByteArray(key: ByteArray, array: ByteArray?): ByteArray
    external fun encryptFileWithKey(key: ByteArray, array: ByteArray): ByteArray
    external fun decryptFileWithKey(key: ByteArray, array: ByteArray): ByteArray
    external fun encryptFile(array: ByteArray): ByteArray
    external fun decryptFile(array: ByteArray): ByteArray
    external fun decryptFileWithPath(encryptedFilePath: String, decryptedFilePath: String)
    external fun decryptSmartScore(array: ByteArray): ByteArray
}
