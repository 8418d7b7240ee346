/*
 * Shows a payment QR code built from a JSON payload passed in the launching Intent, together with
 * the price, tips and title. The page closes in three cases: the QR image cannot be built, the
 * user confirms leaving in the exit dialog, or a successful PayResultEvent arrives over EventBus.
 * The exit dialog can be opened from either the back arrow or system back. Every one of these
 * paths posts QRCodePageCloseEvent. EventBus registration in onCreate is paired with
 * unregistration in onDestroy.
 */
package com.dorrerix.wechat.qrcore

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.AndroidRuntimeException
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.dorrerix.wechat.databinding.ActivityQrcodePayBinding
import com.dorrerix.wechat.entity.QRCodePayInfo
import com.dorrerix.wechat.event.QRCodePageCloseEvent
import common.MoshiHolder
import common.format
import common.toast
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import event.PayResultEvent
import widget.ExitDialog
import kotlin.coroutines.resume

/**
 * 支付二维码 Activity
 */
class QRCodePayActivity : AppCompatActivity() {

    private lateinit var binding: ActivityQrcodePayBinding
    private lateinit var info: QRCodePayInfo

    private fun initData() {
        // Both the extra and the parsed result are force-unwrapped, so a missing EXTRA_INFO, or
        // JSON that parses to null, crashes here; launch() is where the extra is set.
        info = MoshiHolder.moshi.adapter(QRCodePayInfo::class.java).fromJson(intent.getStringExtra(EXTRA_INFO)!!)!!
        // Shows info.price divided by 100 and passed through format(2), prefixed with the yuan
        // sign.
        binding.tvPrice.text = "¥${(info.price / 100).format(2)}"
        // Builds a 300 by 300 pixel code with no logo and no file output; a null result means
        // encoding failed.
        val qrCodeBitmap = QRCodeUtil.createQRImage(info.url, 300, 300, null, null)
        if (qrCodeBitmap == null) {
            toast("生成二维码失败")
            EventBus.getDefault().post(QRCodePageCloseEvent())
            finish()
            return
        }
        binding.ivQRCode.setImageBitmap(qrCodeBitmap)
        binding.tvTips.text = info.tips
        binding.tvTopTitle.text = info.title
    }

    /**
     * Suspends until the user taps a dialog button, resuming with true for the right button and
     * false for the left; the dialog texts come from info.
     */
    private suspend fun showExitDialog(): Boolean {
        return suspendCancellableCoroutine {
            with(info) {
                ExitDialog(
                    this@QRCodePayActivity,
                    leaveDialogTitle,
                    leaveDialogRight,
                    leaveDialogLeft,
                    onRight = { it.resume(true) },
                    onLeft = { it.resume(false) }
                ).show()
            }
        }
    }

    override fun onBackPressed() {
        // Runs in a coroutine so that the default back behaviour happens only after the user
        // confirms in the dialog.
        lifecycleScope.launch {
            if (showExitDialog()) {
                super.onBackPressed()
                EventBus.getDefault().post(QRCodePageCloseEvent())
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Turns the status bar opaque white by letting the window draw the system bar backgrounds.
        window?.apply {
            clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            statusBarColor = Color.parseColor("#FFFFFF")
        }
        binding = ActivityQrcodePayBinding.inflate(layoutInflater)
        setContentView(binding.root)
        EventBus.getDefault().register(this)
        binding.ivBack.setOnClickListener {
            lifecycleScope.launch {
                if (showExitDialog()) {
                    EventBus.getDefault().post(QRCodePageCloseEvent())
                    finish()
                }
            }
        }
        initData()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: PayResultEvent) {
        // A failed payment leaves the page open; only a success closes it.
        if (event.isSuccess()) {
            EventBus.getDefault().post(QRCodePageCloseEvent())
            finish()
        }
    }

    companion object {
        const val EXTRA_INFO = "extra_info"

        /**
         * QRCodePayActivity 启动器
         * @param context 上下文
         * @param json JSON 数据
         */
        fun launch(context: Context, json: String) {
            val intent = Intent(context, QRCodePayActivity::class.java).apply {
                putExtra(EXTRA_INFO, json)
            }
            try {
                context.startActivity(intent)
            } catch (e: AndroidRuntimeException) {
                // Starting from a non-Activity context without FLAG_ACTIVITY_NEW_TASK throws
                // AndroidRuntimeException, so the start is retried with that flag added.
                context.startActivity(intent.apply { addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) })
            }
        }

    }

}
