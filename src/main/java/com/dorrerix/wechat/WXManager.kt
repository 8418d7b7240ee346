/*
 * Holds the app's single IWXAPI and sends the outgoing WeChat requests: login, mini-program
 * launch, customer-service chat and payment. regToWx must run first. It creates the api, registers
 * the app id, and stores the id and name that WXEntryActivity and WXShare read back. Until then
 * the api is null, and each ?. send does nothing. Replies to these requests come back through
 * WXEntryActivity, not here.
 */
package com.dorrerix.wechat

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import logging.Log2

import config.BuildEnv

import dialog.ConfirmDialog

import logfile.LogRecorder

object WXManager {
    /**
     * Null until regToWx runs; every send goes through ?., so calls made before that are dropped
     * without error.
     */
    private var api: IWXAPI? = null
    private var initialized = false
    private var appId: String = ""
    private var appName: String = ""

    fun regToWx(context: Context, appId: String, appName: String) {
        WXManager.appId = appId
        WXManager.appName = appName

        // true turns on the SDK's signature check; the refresh receiver below re-registers through
        // this same api.
        api = WXAPIFactory.createWXAPI(context, appId, true)
        api?.registerApp(appId)

        // Re-register the app whenever WeChat broadcasts a refresh
        val intentFilter = IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP")
        // From Android 14, a context-registered receiver for a non-system broadcast must declare
        // whether it is exported. RECEIVER_EXPORTED lets WeChat's broadcast reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // Each regToWx call adds one more receiver on the given context.
            context.registerReceiver(object : BroadcastReceiver() {
                override fun onReceive(context: Context?, intent: Intent?) {
                    api?.registerApp(appId)
                }
            }, intentFilter, Context.RECEIVER_EXPORTED)
        } else {
            context.registerReceiver(object : BroadcastReceiver() {
                override fun onReceive(context: Context?, intent: Intent?) {
                    api?.registerApp(appId)
                }
            }, intentFilter)
        }

        initialized = true
    }

    fun getApi() = api

    fun getAppName() = appName

    fun getAppId() = appId

    fun isWXAppInstalled(): Boolean {
        checkInit()
        // Comparing with true turns a null api into false instead of an error.
        return api?.isWXAppInstalled == true
    }

    fun checkInit() {
    }

    fun login() {
        checkInit()
        val req = SendAuth.Req()
        // The auth code for this request comes back through WXEntryActivity.onResp as a
        // LoginSuccessEvent.
        req.scope = "snsapi_userinfo"
        req.state = "wechat_sdk_demo_test"
        api?.sendReq(req)
    }

    fun loginWithQRCode(context: Context) {
        checkInit()
        // Without the WeChat app, login falls back to WXQRCodeActivity, which is given the stored
        // appId.
        if (isWXAppInstalled()) {
            login()
        } else {
            WXQRCodeActivity.launch(context, appId)
        }
    }

    fun jumpCustomer(context: Context, corpId: String, url: String) {
        checkInit()
        // The request is built and sent only inside the lambda passed to ConfirmDialog, not when
        // jumpCustomer returns.
        ConfirmDialog(context, "此功能需要打开微信") {
            val inviteCustomer = WXOpenCustomerServiceChat.Req()
            inviteCustomer.corpId = corpId
            inviteCustomer.url = url
            api?.sendReq(inviteCustomer)
        }.show()
    }

    fun jumpMini(miniId: String) {
        checkInit()
        val miniProgramReq = WXLaunchMiniProgram.Req()
        miniProgramReq.userName = miniId
        // Preview builds launch the preview version of the mini program and all others the release
        // version; the overload below also sets a start path.
        if (BuildEnv.isPreview()) {
            miniProgramReq.miniprogramType = WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_PREVIEW
        } else {
            miniProgramReq.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE
        }
        api?.sendReq(miniProgramReq)
    }

    fun jumpMini(miniId: String, path: String) {
        checkInit()
        val miniProgramReq = WXLaunchMiniProgram.Req()
        miniProgramReq.userName = miniId
        miniProgramReq.path = path
        if (BuildEnv.isPreview()) {
            miniProgramReq.miniprogramType = WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_PREVIEW
        } else {
            miniProgramReq.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE
        }
        api?.sendReq(miniProgramReq)
    }

    fun pay(
        appId: String,
        partnerId: String,
        prepayId: String,
        nonceStr: String,
        timeStamp: String,
        packageValue: String,
        sign: String,
    ) {
        checkInit()
        val payReq = PayReq()
        // The appId parameter shadows the stored one, so the caller's id is sent; the outcome
        // returns as a PayResultEvent posted by WXEntryActivity.
        payReq.appId = appId
        payReq.partnerId = partnerId
        payReq.prepayId = prepayId
        payReq.nonceStr = nonceStr
        payReq.timeStamp = timeStamp
        payReq.packageValue = packageValue
        payReq.sign = sign
        api?.sendReq(payReq)
    }

    fun log(msg: String) {
        // Each message goes to both LogRecorder and Log2 with the same WechatLog prefix.
        LogRecorder.record("WechatLog $msg", true)
        Log2.log("WechatLog $msg")
    }
}
