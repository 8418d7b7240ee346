package com.quadevio.couple.photo.clipImage

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * Shows the image fitted to the view under a frame of the given height-to-width ratio: the
 * largest such frame, centred in the image. clip() cuts out what is inside the frame.
 */
class ClipImageLayout(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private var bitmap: Bitmap? = null
    private var heightWidthScale = 1f
    private val framePaint = Paint().apply { style = Paint.Style.STROKE; color = Color.WHITE; strokeWidth = 4f }

    fun setHeightWidthScale(scale: Float) {
        heightWidthScale = scale
        invalidate()
    }

    fun setImageBitmap(bitmap: Bitmap?) {
        this.bitmap = bitmap
        invalidate()
    }

    /** Puts the frame back to this ratio. */
    fun applyScale(scale: Float) = setHeightWidthScale(scale)

    /** The frame in image pixels. */
    private fun frame(b: Bitmap): Rect {
        var w = b.width
        var h = (w * heightWidthScale).toInt()
        if (h > b.height) {
            h = b.height
            w = (h / heightWidthScale).toInt()
        }
        val x = (b.width - w) / 2
        val y = (b.height - h) / 2
        return Rect(x, y, x + w, y + h)
    }

    /** The part of the image inside the frame, or null without an image. */
    fun clip(): Bitmap? = bitmap?.let { b ->
        frame(b).let { Bitmap.createBitmap(b, it.left, it.top, it.width(), it.height()) }
    }

    override fun onDraw(canvas: Canvas) {
        val b = bitmap ?: return
        val m = Matrix()
        m.setRectToRect(RectF(0f, 0f, b.width.toFloat(), b.height.toFloat()),
            RectF(0f, 0f, width.toFloat(), height.toFloat()), Matrix.ScaleToFit.CENTER)
        canvas.drawBitmap(b, m, null)
        canvas.drawRect(RectF(frame(b)).also { m.mapRect(it) }, framePaint)
    }
}
