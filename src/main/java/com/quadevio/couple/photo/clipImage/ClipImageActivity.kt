/*
 * Lets the user crop an image file at a fixed height-to-width ratio and write the result back. The
 * path and the ratio arrive as intent extras; the ratio defaults to 1. The decoded file is shown
 * in the clip layout. Cancel closes without a result, the scale button reapplies the ratio, and
 * save clips, writes the bitmap over the same path and returns RESULT_OK.
 */
package com.quadevio.couple.photo.clipImage

import android.app.Activity
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import databinding.ActivityClipImageBinding
import logging.Log2
import utils.saveBitmap
import java.io.File

class ClipImageActivity : AppCompatActivity() {
    private lateinit var binding: ActivityClipImageBinding

    /**
     * Lazy so the intent is read on first use, after the activity has been created.
     */
    private val imagePath by lazy { intent.getStringExtra(CLIP_IMAGE_EXTRA_PATH) }
    private val scale by lazy { intent.getFloatExtra(CLIP_IMAGE_EXTRA_SCALE, 1F) }

    private fun onCancelClick(view: View) {
        finish()
    }

    private fun onScaleClick(view: View) {
        binding.clipImageLayout.applyScale(scale)
    }

    private fun onSaveClick(view: View) {
        val bitmap = binding.clipImageLayout.clip()
        // Overwrites the source file at imagePath with the clipped bitmap.
        saveBitmap(bitmap, File(imagePath))
        // Callers see RESULT_OK only after the file is written; cancel leaves the default result.
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityClipImageBinding.inflate(layoutInflater)
        setContentView(binding.root)
        Log2.log("ClipImageActivityLog scale${scale}")
        // Sets the ratio before the bitmap is supplied to the layout.
        binding.clipImageLayout.setHeightWidthScale(scale)
        binding.clipImageLayout.setImageBitmap(BitmapFactory.decodeFile(imagePath))
        binding.btnCancel.setOnClickListener(this::onCancelClick)
        binding.btnScale.setOnClickListener(this::onScaleClick)
        binding.btnSave.setOnClickListener(this::onSaveClick)
    }

    companion object {
        const val CLIP_IMAGE_EXTRA_PATH = "extra_path"
        const val CLIP_IMAGE_EXTRA_SCALE = "extra_scale"
    }
}
