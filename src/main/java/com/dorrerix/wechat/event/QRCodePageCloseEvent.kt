package com.dorrerix.wechat.event

/** Posted on EventBus when the QR pay page closes. */
class QRCodePageCloseEvent
