/*
 * Extensions that turn a String's UTF-8 bytes, or a byte array, into an MD5 digest in lowercase
 * hex.
 */
package com.dorrerix.security

import java.security.MessageDigest

fun String.toMD5(): String {
    return MessageDigest.getInstance("MD5").digest(this.toByteArray()).toHex()
}

fun ByteArray.toMD5(): String {
    return MessageDigest.getInstance("MD5").digest(this).toHex()
}

fun ByteArray.toHex(): String {
    // Each byte becomes two hex digits, e.g. -1 gives ff.
    return joinToString("") { "%02x".format(it) }
}
