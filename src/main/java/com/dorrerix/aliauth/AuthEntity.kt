/*
 * Carries a single string key, empty by default, serialized as JSON through Moshi.
 */
package com.dorrerix.aliauth

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AuthEntity(val key: String = "")
