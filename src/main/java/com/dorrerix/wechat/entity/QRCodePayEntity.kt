/*
 * Holds a cost, goods name and success flag, each with a default.
 */
package com.dorrerix.wechat.entity

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class QRCodePayEntity(
    val cost: Int = 0,
    val goodsName: String = "",
    val success: Boolean = false
)
