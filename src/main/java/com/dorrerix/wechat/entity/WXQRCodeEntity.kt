/*
 * Holds a nonce, signature and timestamp, each defaulting to an empty string, for Moshi
 * serialization.
 */
package com.dorrerix.wechat.entity

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class WXQRCodeEntity(
    val nonceStr: String = "", val signature: String = "", val timestamp: String = ""
)
