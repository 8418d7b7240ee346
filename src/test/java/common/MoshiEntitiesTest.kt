/*
 * Runs the app's JSON entity classes through the adapters that MoshiHolder.moshi gives for them.
 * The tests fix the key names written for one entity, check that values survive a round trip and
 * that missing keys fall back to defaults, check that unknown keys are skipped, and expect
 * JsonDataException for explicit nulls and for missing required keys.
 */
package common

import com.dorrerix.aliauth.AuthEntity
import com.dorrerix.alipay.entity.AliPayEntity
import com.dorrerix.sdk.common.utils.CheckVersion
import com.dorrerix.wechat.entity.PayOrderEntity
import com.dorrerix.wechat.entity.QRCodePayEntity
import com.dorrerix.wechat.entity.QRCodePayInfo
import com.dorrerix.wechat.entity.WXQRCodeEntity
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class MoshiEntitiesTest {
    /**
     * The unchecked cast lets one untyped adapter serve any entity; the class argument decides the
     * real type.
     */
    @Suppress("UNCHECKED_CAST")
    private fun adapter(c: Class<*>) = MoshiHolder.moshi.adapter(c) as JsonAdapter<Any>

    /**
     * One instance per entity with every field set; index 4 is the QRCodePayEntity whose exact
     * JSON is checked below.
     */
    private val full = listOf(AuthEntity("k"), AliPayEntity("c", "u"), CheckVersion(true),
        PayOrderEntity("o"), QRCodePayEntity(5, "g", true), WXQRCodeEntity("n", "s", "t"),
        QRCodePayInfo(1.5, "u", "t", "a", "b", "c", "d"))

    @Test fun eachEntityWritesAndParses() {
        assertEquals("""{"cost":5,"goodsName":"g","success":true}""", adapter(QRCodePayEntity::class.java).toJson(full[4]))
        full.forEach { val a = adapter(it.javaClass); assertEquals(it, a.fromJson(a.toJson(it))) }
    }

    @Test fun missingFieldsTakeDefaults() {
        // CheckVersion and QRCodePayInfo are not in this list; CheckVersion without its key
        // throws, as the last assertion of explicitNullAndMissingRequiredThrow checks.
        listOf(AuthEntity(), AliPayEntity(), PayOrderEntity(), QRCodePayEntity(), WXQRCodeEntity())
            .forEach { assertEquals(it, adapter(it.javaClass).fromJson("{}")) }
        // A present key sets only its own field; the others keep their defaults.
        assertEquals(QRCodePayEntity(cost = 3), adapter(QRCodePayEntity::class.java).fromJson("""{"cost":3}"""))
    }

    @Test fun unknownKeysAreSkipped() {
        // The unknown "x" is skipped with its nested array and object, so the "orderNo" that
        // follows it is still read.
        assertEquals(PayOrderEntity("o"), adapter(PayOrderEntity::class.java).fromJson("""{"x":[1,{"y":2}],"orderNo":"o"}"""))
    }

    @Test fun explicitNullAndMissingRequiredThrow() {
        // An explicit null throws even for keys that may be absent: AuthEntity parses "{}" yet
        // fails on {"key":null}.
        mapOf(AuthEntity::class.java to "key", AliPayEntity::class.java to "codeUrl", CheckVersion::class.java to "advanced",
            PayOrderEntity::class.java to "orderNo", QRCodePayEntity::class.java to "success",
            WXQRCodeEntity::class.java to "signature", QRCodePayInfo::class.java to "url").forEach { (c, k) ->
            assertThrows(JsonDataException::class.java) { adapter(c).fromJson("""{"$k":null}""") }
        }
        // "x" is skipped and "advanced" never arrives, so the missing required key throws.
        assertThrows(JsonDataException::class.java) { adapter(CheckVersion::class.java).fromJson("""{"x":1}""") }
    }
}
