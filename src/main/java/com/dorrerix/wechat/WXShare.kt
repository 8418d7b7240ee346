/*
 * Builds SendMessageToWX requests and sends them through WXManager's api for four kinds of
 * content: a bitmap, text, a web page and a mini-program card. Each share wraps its content in a
 * WXMediaMessage and adds a thumbnail where one is needed. It then tags the request with a
 * type-prefixed timestamp and picks the chat or timeline scene, except that mini-program cards go
 * only to a chat. WXManager.regToWx must have run first: shareBitmap uses !! and throws without
 * it, while the others do nothing.
 */
package com.dorrerix.wechat

import android.graphics.Bitmap

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import com.tencent.mm.opensdk.modelmsg.WXTextObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject

import config.BuildEnv

object WXShare {
    /**
     * Edge length in pixels of the square thumbnail that shareBitmap makes.
     */
    private const val THUMB_SIZE = 150
    /**
     * Byte limits handed to BitmapUtils: 131072 (128 KiB) for mini-program thumbnails and, below,
     * 32768 (32 KiB) for web-page thumbnails.
     */
    private const val THUMB_IMAGE_SIZE_128 = 1024 * 128
    private const val THUMB_IMAGE_SIZE_32 = 1024 * 32

    fun shareBitmap(bmp: Bitmap, timeLine: Boolean = false) {
        WXManager.checkInit()
        val imgObj = WXImageObject(bmp)

        val msg = WXMediaMessage()
        msg.mediaObject = imgObj

        // The scaling ignores aspect ratio, so a 300x150 bitmap becomes a squashed 150x150
        // thumbnail.
        val thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true)
        // createScaledBitmap returns the source itself when it already has the target size
        if (thumbBmp !== bmp) {
            bmp.recycle()
        }
        // Passing true recycles the thumbnail once its PNG bytes are taken.
        msg.thumbData = Util.bmpToByteArray(thumbBmp, true)

        val req = SendMessageToWX.Req()
        req.transaction = buildTransaction("img")
        req.message = msg
        req.scene = getShareScene(timeLine)
        WXManager.getApi()!!.sendReq(req)
    }

    fun shareText(text: String, timeLine: Boolean = false) {
        WXManager.checkInit()
        val textObj = WXTextObject()
        textObj.text = text

        val msg = WXMediaMessage()
        msg.mediaObject = textObj
        msg.description = text

        val req = SendMessageToWX.Req()
        req.transaction = buildTransaction("text")
        req.message = msg
        req.scene = getShareScene(timeLine)
        WXManager.getApi()?.sendReq(req)
    }

    fun shareWeb(
        url: String,
        title: String,
        description: String,
        thumbBmp: Bitmap,
        timeLine: Boolean = false,
    ) {
        WXManager.checkInit()
        val webPage = WXWebpageObject()
        webPage.webpageUrl = url

        // This constructor sets the web page as the message's mediaObject.
        val msg = WXMediaMessage(webPage)
        msg.title = title
        msg.description = description
        msg.thumbData = BitmapUtils.getStaticSizeBitmapByteByBitmap(
            thumbBmp, THUMB_IMAGE_SIZE_32, Bitmap.CompressFormat.PNG
        )

        val req = SendMessageToWX.Req()
        req.transaction = buildTransaction("webpage")
        req.message = msg
        req.scene = getShareScene(timeLine)
        WXManager.getApi()?.sendReq(req)
    }

    fun shareMini(url: String, miniId: String, path: String, title: String, thumbBmp: Bitmap) {
        WXManager.checkInit()
        val miniProgramObj = WXMiniProgramObject()
        miniProgramObj.webpageUrl = url // 低版本，点击会进入这个页面
        if (BuildEnv.isPreview()) {
            miniProgramObj.miniprogramType = WXMiniProgramObject.MINIPROGRAM_TYPE_PREVIEW
        } else {
            miniProgramObj.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE
        }
        miniProgramObj.userName = miniId
        miniProgramObj.path = path

        val msg = WXMediaMessage(miniProgramObj)
        msg.title = title
        msg.thumbData = BitmapUtils.getStaticSizeBitmapByteByBitmap(
            thumbBmp, THUMB_IMAGE_SIZE_128, Bitmap.CompressFormat.PNG
        )

        val req = SendMessageToWX.Req()
        req.transaction = buildTransaction("miniProgram")
        req.message = msg
        // The scene is fixed to a chat; this method has no timeline option.
        req.scene = SendMessageToWX.Req.WXSceneSession
        WXManager.getApi()?.sendReq(req)
    }

    private fun buildTransaction(type: String?): String {
        // The type is prefixed to the current time in milliseconds, e.g. "img" at 12345 ms gives
        // "img12345".
        return if (type == null) System.currentTimeMillis().toString() else type + System.currentTimeMillis()
    }

    private fun getShareScene(timeLine: Boolean): Int {
        return if (timeLine) {
            SendMessageToWX.Req.WXSceneTimeline
        } else {
            SendMessageToWX.Req.WXSceneSession
        }
    }
}
