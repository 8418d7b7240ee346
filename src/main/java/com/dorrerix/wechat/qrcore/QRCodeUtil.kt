/*
 * Renders a string as a black-on-white QR bitmap with ZXing, optionally overlays a logo at the
 * centre, and optionally saves the result as a JPEG. createQRImage encodes the string to a
 * BitMatrix and copies it into an ARGB_8888 bitmap. It then passes the bitmap through addLogo when
 * a logo is given. When a path is given, it returns the bitmap decoded back from the saved file,
 * and any exception along the way yields null.
 */
package com.dorrerix.wechat.qrcore

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import java.io.FileOutputStream
import java.util.Hashtable

/**
 * 二维码生成工具
 */
object QRCodeUtil {

    /**
     * 在二维码图中添加 logo 图片
     * @param src 原二维码图片
     * @param logo Logo 图片
     */
    private fun addLogo(src: Bitmap?, logo: Bitmap?): Bitmap? {
        //传值为空
        if (src == null) {
            return null
        }
        // A missing logo leaves the QR image unchanged, while a missing or zero-size source gives
        // null.
        if (logo == null) {
            return src
        }
        //获取图片的宽高
        val srcWidth = src.width
        val srcHeight = src.height
        val logoWidth = logo.width
        val logoHeight = logo.height
        if (srcWidth == 0 || srcHeight == 0) {
            return null
        }
        if (logoWidth == 0 || logoHeight == 0) {
            return src
        }
        //logo大小为二维码整体大小的1/5
        val scaleFactor = srcWidth * 1.0f / 5 / logoWidth
        val bitmap: Bitmap = Bitmap.createBitmap(srcWidth, srcHeight, Bitmap.Config.ARGB_8888)
        try {
            val canvas = Canvas(bitmap)
            canvas.drawBitmap(src, 0f, 0f, null)
            // The canvas is scaled about the image centre, and the logo is then drawn at the
            // unscaled centred offset, which keeps the scaled logo centred.
            canvas.scale(
                scaleFactor, scaleFactor, srcWidth / 2f, srcHeight / 2f
            )
            canvas.drawBitmap(
                logo,
                (srcWidth - logoWidth) / 2f,
                (srcHeight - logoHeight) / 2f,
                null
            )
            canvas.save()
            canvas.restore()
        } catch (e: Exception) {
            e.stackTrace
            return null
        }
        return bitmap
    }

    /**
     * 构建二维码（黑色二维码）
     * @param content 内容
     * @param widthPix 图片宽度
     * @param heightPix 图片高度
     * @param logoBm logo 图片
     * @param filePath 创建二维码图片路径（传 null 则不创建）
     */
    fun createQRImage(
        content: String, widthPix: Int, heightPix: Int, logoBm: Bitmap? = null, filePath: String? = null
    ): Bitmap? {
        try {
            val hints = Hashtable<EncodeHintType, Any>()
            hints[EncodeHintType.CHARACTER_SET] = "utf-8"
            // The highest error correction level lets the code still scan when a centred logo
            // hides part of it.
            hints[EncodeHintType.ERROR_CORRECTION] = ErrorCorrectionLevel.H
            val qrCodeWriter = QRCodeWriter()
            val bitMatrix = qrCodeWriter.encode(content, BarcodeFormat.QR_CODE, widthPix, heightPix, hints)
            // The buffer is row-major, so pixel (x=5, y=2) in a 300-wide image sits at index 2 *
            // 300 + 5 = 605.
            val pixels = IntArray(widthPix * heightPix)
            for (y in 0 until heightPix) {
                for (x in 0 until widthPix) {
                    if (bitMatrix.get(x, y)) {
                        pixels[y * widthPix + x] = Color.BLACK
                    } else {
                        pixels[y * widthPix + x] = Color.WHITE
                    }
                }
            }
            var bitmap: Bitmap? = Bitmap.createBitmap(widthPix, heightPix, Bitmap.Config.ARGB_8888)
            bitmap!!.setPixels(pixels, 0, widthPix, 0, 0, widthPix, heightPix)
            // addLogo can return null, and that null then flows into the plain return or the file
            // branch.
            if (logoBm != null) bitmap = addLogo(bitmap, logoBm)
            return if (filePath == null) {
                bitmap
            } else if (FileOutputStream(filePath).use { bitmap?.compress(Bitmap.CompressFormat.JPEG, 100, it) } == true) {
                BitmapFactory.decodeFile(filePath)
            } else {
                null
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

}
