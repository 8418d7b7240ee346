/*
 * Holds an order number read from JSON, empty when not given.
 */
package com.dorrerix.wechat.entity

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PayOrderEntity(
    val orderNo: String = ""
)
