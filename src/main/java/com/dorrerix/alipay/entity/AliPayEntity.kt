/*
 * Holds a credential and a code URL, both empty by default, with hand-written value equality:
 * instances are equal when both strings match.
 */
package com.dorrerix.alipay.entity

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class AliPayEntity(val credential: String = "", val codeUrl: String = "") {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AliPayEntity) return false

        if (credential != other.credential) return false
        if (codeUrl != other.codeUrl) return false

        return true
    }

    override fun hashCode(): Int {
        var result = credential.hashCode()
        // Example: the hash is 31 times the credential hash plus the codeUrl hash, so swapping the
        // two fields usually changes it.
        result = 31 * result + codeUrl.hashCode()
        return result
    }

    override fun toString(): String {
        return "AliPayEntity(credential=$credential, codeUrl=$codeUrl)"
    }
}
