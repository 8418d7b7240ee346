/*
 * Receives the callbacks that WeChat delivers to this activity through intents. onCreate and
 * onNewIntent hand each intent to an IWXAPI built with WXManager's app id, and the SDK then calls
 * back onReq or onResp. Requests are logged by type, and a message shown from WeChat opens its ext
 * info as a browsable URI. Login and payment responses are posted on the default EventBus as
 * LoginSuccessEvent and PayResultEvent, while other types are only logged. Both callbacks end with
 * finish(), so the activity stays open only for one dispatch.
 */
package com.dorrerix.wechat

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle

import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat
import com.tencent.mm.opensdk.modelbiz.WXQRCodePay
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.modelpay.PayResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import logging.Log2

import event.LoginSuccessEvent
import event.PayResultEvent

import org.greenrobot.eventbus.EventBus

class WXEntryActivity : Activity(), IWXAPIEventHandler {
    /**
     * Created in onCreate; onNewIntent skips dispatch while this is null.
     */
    private var api: IWXAPI? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log2.log("WXEntryActivityLog :onCreate")

        // Uses the id stored by WXManager.regToWx; false turns off the SDK's signature check for
        // this instance.
        api = WXAPIFactory.createWXAPI(
            this,
            WXManager.getAppId(),
            false
        )
        if (api != null) {
            // If the SDK throws while handling the intent, the activity closes here, because no
            // callback would arrive to finish it.
            try {
                api!!.handleIntent(
                    intent,
                    this
                )
            } catch (e: Exception) {
                e.printStackTrace()
                finish()
            }
        }
    }

    public override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // setIntent keeps getIntent() pointing at the newest intent delivered to this running
        // instance.
        setIntent(intent)
        if (api != null) {
            api!!.handleIntent(
                intent,
                this
            )
        }
        Log2.log("WXEntryActivityLog :onNewIntent")
    }

    override fun onReq(req: BaseReq?) {
        WXManager.log("onReq")
        if (req != null) {
            // The request is serialised into a Bundle only so the log lines below can print its
            // contents.
            val bundle = Bundle()
            req.toBundle(bundle)
            Log2.log("WXEntryActivityLog :onReq $bundle")
            when (req) {

                is SendAuth.Req -> {
                    WXManager.log("登录 req $bundle")
                }

                is PayReq -> {
                    WXManager.log("支付 req $bundle")
                }

                is WXLaunchMiniProgram.Req -> {
                    WXManager.log("小程序 req $bundle")
                }

                is WXOpenCustomerServiceChat.Req -> {
                    WXManager.log("企业微信 req $bundle")
                }

                is WXQRCodePay.Req -> {
                    WXManager.log("扫码支付 req $bundle")
                }

                is ShowMessageFromWX.Req -> {
                    WXManager.log("微信消息 req $bundle")
                    val wxMsg = req.message
                    // A null messageExt falls back to an empty string, so Uri.parse is never given
                    // null.
                    val extInfo = wxMsg.messageExt ?: ""
                    val browserIntent = Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(extInfo)
                    )
                    browserIntent.addCategory(Intent.CATEGORY_BROWSABLE)
                    // NEW_TASK starts the viewer in its own task, apart from this activity, which
                    // finishes below.
                    browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    try {
                        startActivity(browserIntent)
                    } catch (e: ActivityNotFoundException) {
                        // If no app can open the URI, the error is logged and the activity still
                        // finishes.
                        Log2.error(e)
                    }
                }
            }
        }
        // Reached for every request type and for a null request, so the activity does not stay
        // open after a handled request.
        finish()
    }

    override fun onResp(resp: BaseResp?) {
        WXManager.log("onResp")
        if (resp != null) {
            val bundle = Bundle()
            resp.toBundle(bundle)
            Log2.log("WXEntryActivityLog :onResp $bundle")
            when (resp) {

                is SendAuth.Resp -> {
                    WXManager.log("登录 resp $bundle")
                    // When code is null, no LoginSuccessEvent is posted and subscribers hear
                    // nothing for this response.
                    resp.code?.let {
                        EventBus.getDefault().post(LoginSuccessEvent(it))
                    }
                }

                is PayResp -> {
                    WXManager.log("支付 resp $bundle")
                    // Posted whatever errCode is, so subscribers must tell success from failure or
                    // cancel by errCode.
                    EventBus.getDefault().post(PayResultEvent(resp.errCode, resp.errStr))
                }

                is WXLaunchMiniProgram.Resp -> {
                    WXManager.log("小程序 resp $bundle")
                }

                is WXOpenCustomerServiceChat.Resp -> {
                    WXManager.log("企业微信 resp $bundle")
                }

                is WXQRCodePay.Resp -> {
                    WXManager.log("扫码支付 resp $bundle")
                }
            }
        }
        finish()
    }
}
