/*
 * Shares the recorded audio file with other apps through a chooser.
 */
package audio

import android.app.Activity
import android.content.Intent
import androidx.core.content.FileProvider
import recorder.AudioSampler
import java.io.File

/** Shares the sampler's latest file through the app's FileProvider (res/xml/file_paths). */
object FileShare {
    fun share(activity: Activity) {
        // The authority must match the one declared for the app's FileProvider.
        val uri = FileProvider.getUriForFile(activity, activity.packageName + ".fileprovider", File(AudioSampler.outputPath))
        // The read grant lets the chosen app open the content Uri.
        val send = Intent(Intent.ACTION_SEND).setType("audio/*").putExtra(Intent.EXTRA_STREAM, uri)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        activity.startActivity(Intent.createChooser(send, null))
    }
}
