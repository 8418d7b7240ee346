package utils

import android.graphics.Bitmap
import java.io.File

/** Writes the bitmap to the file as PNG (lossless); a null bitmap leaves the file as it is. */
fun saveBitmap(bitmap: Bitmap?, file: File) {
    if (bitmap != null) file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
}
