/*
 * Checks SecurityUtil directly. Signing is repeatable and changes with the values, and a made-up
 * signature fails. Strings survive an encrypt and decrypt round trip, and decryptFileWithPath
 * writes these three bytes out unchanged.
 */
package com.dorrerix.security

import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SecurityUtilTest {
    @Test
    fun signsChecksAndPassesDataThrough() {
        val sign = SecurityUtil.sign(mapOf("a" to "1", "b" to "2"))
        assertEquals(sign, SecurityUtil.sign(mapOf("a" to "1", "b" to "2")))
        assertNotEquals(sign, SecurityUtil.sign(mapOf("a" to "1", "b" to "3")))
        assertFalse(SecurityUtil.checkSign("data", "c2lnbg=="))
        // The text mixes Chinese and ASCII characters to cover multi-byte input.
        assertEquals("文本 text", SecurityUtil.decryptString(SecurityUtil.encryptString("文本 text")))
        val encrypted = File.createTempFile("enc", ".bin").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        val decrypted = File(encrypted.path + ".out")
        SecurityUtil.decryptFileWithPath(encrypted.path, decrypted.path)
        assertArrayEquals(byteArrayOf(1, 2, 3), decrypted.readBytes())
    }
}
