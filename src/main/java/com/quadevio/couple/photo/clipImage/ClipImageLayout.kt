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
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import kotlin.math.roundToInt

/**
 * Shows the image fitted to the view under a frame of the given height-to-width ratio: the
 * largest such frame, centred in the fitted image. The user drags the image under the frame and
 * pinches to zoom it, never so far that the frame leaves the image. clip() cuts out what is
 * inside the frame, in the image's own pixels.
 */
class ClipImageLayout(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private var bitmap: Bitmap? = null
    private var heightWidthScale = 1f
    private val framePaint = Paint().apply { style = Paint.Style.STROKE; color = Color.WHITE; strokeWidth = 4f }
    /** The user's drags and pinches, in view pixels, after the first fit. */
    private val moved = Matrix()
    private val dragger = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent) = true
        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, dx: Float, dy: Float) = move { postTranslate(-dx, -dy) }
    })
    private val pincher = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(d: ScaleGestureDetector) = move { postScale(d.scaleFactor, d.scaleFactor, d.focusX, d.focusY) }
    })

    fun setHeightWidthScale(scale: Float) {
        heightWidthScale = scale
        invalidate()
    }

    fun setImageBitmap(bitmap: Bitmap?) {
        this.bitmap = bitmap
        invalidate()
    }

    /** Puts the frame back to this ratio and the image back to its first fit. */
    fun applyScale(scale: Float) {
        moved.reset()
        setHeightWidthScale(scale)
    }

    /** The frame in image pixels, as first fitted. */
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

    private fun fit(b: Bitmap) = Matrix().apply {
        setRectToRect(RectF(0f, 0f, b.width.toFloat(), b.height.toFloat()),
            RectF(0f, 0f, width.toFloat(), height.toFloat()), Matrix.ScaleToFit.CENTER)
    }

    /** Image pixels to view pixels. */
    private fun imageMatrix(b: Bitmap) = fit(b).apply { postConcat(moved) }

    /** The frame in view pixels: it stays where the first fit put it. */
    private fun frameOnView(b: Bitmap) = RectF(frame(b)).also { fit(b).mapRect(it) }

    private fun imageOnView(b: Bitmap) =
        RectF(0f, 0f, b.width.toFloat(), b.height.toFloat()).also { imageMatrix(b).mapRect(it) }

    /** Applies a drag or pinch, then grows and shifts the image so that it covers the frame. */
    private fun move(change: Matrix.() -> Unit): Boolean {
        val b = bitmap ?: return false
        moved.change()
        val frame = frameOnView(b)
        var image = imageOnView(b)
        val grow = maxOf(1f, frame.width() / image.width(), frame.height() / image.height())
        moved.postScale(grow, grow, frame.centerX(), frame.centerY())
        image = imageOnView(b)
        moved.postTranslate(cover(image.left, image.right, frame.left, frame.right),
            cover(image.top, image.bottom, frame.top, frame.bottom))
        invalidate()
        return true
    }

    /** The shift that brings the image's edges outside the frame's along one axis. */
    private fun cover(start: Float, end: Float, frameStart: Float, frameEnd: Float) =
        if (start > frameStart) frameStart - start else if (end < frameEnd) frameEnd - end else 0f

    override fun onTouchEvent(event: MotionEvent): Boolean {
        pincher.onTouchEvent(event)
        return dragger.onTouchEvent(event)
    }

    /** The part of the image inside the frame, or null without an image. */
    fun clip(): Bitmap? = bitmap?.let { b ->
        val r = frameOnView(b).also { Matrix().apply { imageMatrix(b).invert(this) }.mapRect(it) }
        val x = r.left.roundToInt()
        val y = r.top.roundToInt()
        Bitmap.createBitmap(b, x, y, r.right.roundToInt() - x, r.bottom.roundToInt() - y)
    }

    override fun onDraw(canvas: Canvas) {
        val b = bitmap ?: return
        canvas.drawBitmap(b, imageMatrix(b), null)
        canvas.drawRect(frameOnView(b), framePaint)
    }
}
