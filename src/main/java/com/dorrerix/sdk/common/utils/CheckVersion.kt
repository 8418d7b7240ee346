/*
 * Moshi-serialized payload carrying a single required boolean flag, advanced.
 */
package com.dorrerix.sdk.common.utils

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CheckVersion(
    val advanced: Boolean
)
