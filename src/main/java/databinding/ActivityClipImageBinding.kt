/*
 * Inflates the clip-image layout once and looks up its crop view and three buttons, exposing them
 * as typed fields.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import com.dorrerix.app.R
import com.quadevio.couple.photo.clipImage.ClipImageLayout

/** View binding for activity_clip_image.xml, written by hand. */
class ActivityClipImageBinding private constructor(val root: View) {
    val clipImageLayout: ClipImageLayout = root.findViewById(R.id.clipImageLayout)
    val btnCancel: Button = root.findViewById(R.id.btnCancel)
    val btnScale: Button = root.findViewById(R.id.btnScale)
    val btnSave: Button = root.findViewById(R.id.btnSave)

    companion object {
        // With no parent and attachToRoot false, the root comes back unattached and its XML layout
        // params are not applied.
        @JvmStatic
        fun inflate(inflater: LayoutInflater) =
            ActivityClipImageBinding(inflater.inflate(R.layout.activity_clip_image, null, false))
    }
}
