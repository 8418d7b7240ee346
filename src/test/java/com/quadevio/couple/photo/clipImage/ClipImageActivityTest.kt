/*
 * Tests the clip-image activity under Robolectric. Each run writes a 400×300 gradient PNG to one
 * temp file, starts the activity with that path and a scale, drags once on the clip layout, clicks
 * the given buttons and returns the result code. assertClip then decodes whatever the file holds
 * and checks its size and two corner pixels against the source. The source pixel at (x, y) is
 * rgb(x/2, y/2, 0), so a corner pixel places the clip in the image to within one pixel.
 */
package com.quadevio.couple.photo.clipImage

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.view.MotionEvent
import android.view.View
import com.dorrerix.app.R
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ClipImageActivityTest {
    /**
     * One file serves every run in a test; it is deleted when the JVM exits.
     */
    private val file = File.createTempFile("clip", ".png").apply { deleteOnExit() }
    private val src = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).apply {
        setPixels(IntArray(400 * 300) { Color.rgb(it % 400 / 2, it / 400 / 2, 0) }, 0, 400, 0, 0, 400, 300)
    }

    /**
     * buttons are view ids clicked in the given order; dragX is the horizontal distance of the
     * single drag.
     */
    private fun run(scale: Float, vararg buttons: Int, dragX: Float = 0f): Int {
        // Rewritten before every run because a save replaces it with the clip; without this the
        // second run in savesTheClip would start from the 300×300 result.
        file.outputStream().use { src.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val intent = Intent(RuntimeEnvironment.getApplication(), ClipImageActivity::class.java)
            .putExtra(ClipImageActivity.CLIP_IMAGE_EXTRA_PATH, file.path)
            .putExtra(ClipImageActivity.CLIP_IMAGE_EXTRA_SCALE, scale)
        val c = Robolectric.buildActivity(ClipImageActivity::class.java, intent).setup()
        val view = c.get().findViewById<View>(R.id.clipImageLayout)
        // Down at (100, 100), then move and up at (100 + dragX, 100); with dragX 0 this is a tap
        // that moves nothing.
        for ((action, x) in listOf(MotionEvent.ACTION_DOWN to 100f, MotionEvent.ACTION_MOVE to 100 + dragX, MotionEvent.ACTION_UP to 100 + dragX))
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 100f, 0))
        buttons.forEach { c.get().findViewById<View>(it).performClick() }
        // The result code is read before destroy tears the activity down.
        return shadowOf(c.get()).resultCode.also { c.destroy() }
    }

    /**
     * w and h are the expected clip size; x and y are the source pixel that should sit at the
     * clip's top-left.
     */
    private fun assertClip(w: Int, h: Int, x: Int, y: Int) {
        val clip = BitmapFactory.decodeFile(file.path)
        assertEquals(listOf(w, h), listOf(clip.width, clip.height))
        assertEquals(src.getPixel(x, y), clip.getPixel(0, 0))
        // Example: a 300×300 clip at (50, 0) must end with source pixel (349, 299).
        assertEquals(src.getPixel(x + w - 1, y + h - 1), clip.getPixel(w - 1, h - 1))
    }

    @Test fun savesTheClip() {
        assertEquals(Activity.RESULT_OK, run(1f, R.id.btnSave))
        // Scale 1 on 400×300 expects a 300×300 square centred across: (400 - 300) / 2 = 50.
        assertClip(300, 300, 50, 0)
        assertEquals(Activity.RESULT_OK, run(0.5f, R.id.btnScale, R.id.btnSave))
        // Scale 0.5 expects 400×200, centred down: (300 - 200) / 2 = 50.
        assertClip(400, 200, 0, 50)
    }

    @Test fun dragMovesTheClipAndScaleRecentres() {
        // Dragged right past the image's edge: the frame stops at the image's left column.
        assertEquals(Activity.RESULT_OK, run(1f, R.id.btnSave, dragX = 500f))
        assertClip(300, 300, 0, 0)
        assertEquals(Activity.RESULT_OK, run(1f, R.id.btnScale, R.id.btnSave, dragX = 500f))
        // After the drag, btnScale puts the frame back at column 50.
        assertClip(300, 300, 50, 0)
    }

    @Test fun cancelLeavesTheFile() {
        assertEquals(Activity.RESULT_CANCELED, run(1f, R.id.btnCancel))
        // Cancel writes nothing, so the file still holds the full source written at the start of
        // the run.
        assertClip(400, 300, 0, 0)
    }
}
