/*
 * Converts a bitmap to PNG bytes and hashes a string into lowercase hex SHA-1; both helpers are
 * stateless and live on one object.
 */
package com.dorrerix.wechat

import android.graphics.Bitmap

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object Util {
    fun bmpToByteArray(bmp: Bitmap, needRecycle: Boolean): ByteArray {
        val output = ByteArrayOutputStream()
        // PNG is lossless, so Android ignores the quality of 100. Recycling happens only after
        // compress, so the pixels are still readable while they are encoded.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output)
        if (needRecycle) {
            bmp.recycle()
        }
        val result = output.toByteArray()
        try {
            output.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }

    @Throws(IOException::class, NoSuchAlgorithmException::class)
    fun String.getSha1(): String {
        return MessageDigest
            .getInstance("SHA-1")
            .digest(this.toByteArray())
            .joinToString("") {
                "%02x".format(it)
            }
    }

}
