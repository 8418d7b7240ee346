/*
 * Inflates the QR code layout and looks up its two image views once.
 */
package com.dorrerix.wechat.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import com.dorrerix.app.R

/** The view binding of activity_qr_code.xml. */
class ActivityQrCodeBinding private constructor(val root: View, val imgLeft: ImageView, val imgWx: ImageView) {
    companion object {
        fun inflate(inflater: LayoutInflater): ActivityQrCodeBinding {
            // Inflated without a parent, so the caller must put root into the view tree, for
            // example with setContentView.
            val root = inflater.inflate(R.layout.activity_qr_code, null, false)
            return ActivityQrCodeBinding(root, root.findViewById(R.id.imgLeft), root.findViewById(R.id.imgWx))
        }
    }
}
