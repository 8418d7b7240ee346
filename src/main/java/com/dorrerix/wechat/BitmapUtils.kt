/*
 * Gets a bitmap's encoded bytes under a limit by repeated downscaling.
 */
package com.dorrerix.wechat

import android.graphics.Bitmap
import java.io.ByteArrayOutputStream

object BitmapUtils {
    /** Compresses bitmap in format, scaling it down until the bytes fit maxBytes. */
    fun getStaticSizeBitmapByteByBitmap(bitmap: Bitmap, maxBytes: Int, format: Bitmap.CompressFormat): ByteArray {
        var bmp = bitmap
        while (true) {
            val out = ByteArrayOutputStream()
            bmp.compress(format, 100, out)
            // Stops at 1x1 even if the bytes still exceed maxBytes.
            if (out.size() <= maxBytes || (bmp.width == 1 && bmp.height == 1)) return out.toByteArray()
            // Each pass keeps four fifths of each side, never below 1, so 100x50 becomes 80x40.
            bmp = Bitmap.createScaledBitmap(bmp, maxOf(1, bmp.width * 4 / 5), maxOf(1, bmp.height * 4 / 5), true)
        }
    }
}
