/*
 * Holds the pay layout's root and its five views, each looked up once when the binding is built.
 */
package com.dorrerix.wechat.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dorrerix.app.R

/** View binding for activity_qrcode_pay.xml, written by hand. */
class ActivityQrcodePayBinding private constructor(val root: View) {
    /**
     * Each lookup runs in the constructor, after root is set.
     */
    val ivBack: ImageView = root.findViewById(R.id.ivBack)
    val tvTopTitle: TextView = root.findViewById(R.id.tvTopTitle)
    val tvPrice: TextView = root.findViewById(R.id.tvPrice)
    val ivQRCode: ImageView = root.findViewById(R.id.ivQRCode)
    val tvTips: TextView = root.findViewById(R.id.tvTips)

    companion object {
        // Lets Java callers write ActivityQrcodePayBinding.inflate(inflater) without going through
        // Companion.
        @JvmStatic
        fun inflate(inflater: LayoutInflater) =
            ActivityQrcodePayBinding(inflater.inflate(R.layout.activity_qrcode_pay, null, false))
    }
}
