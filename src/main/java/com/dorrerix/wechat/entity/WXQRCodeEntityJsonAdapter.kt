/*
 * Converts WXQRCodeEntity to and from JSON objects with the keys nonceStr, signature and
 * timestamp, handing every value to one shared String adapter from Moshi. Reading matches keys
 * against a prebuilt options table and keeps the last value seen for each key. Any key that is
 * absent is filled with an empty string. Writing always emits all three keys in a fixed order.
 */
package com.dorrerix.wechat.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * JSON adapter for type [WXQRCodeEntity].
 */
internal class WXQRCodeEntityJsonAdapter(moshi: Moshi) : JsonAdapter<WXQRCodeEntity>() {
    /**
     * The when branches in fromJson rely on this order: index 0 is nonceStr, 1 is signature and 2
     * is timestamp.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("nonceStr", "signature", "timestamp")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java, emptySet(), "nonceStr")

    override fun toString(): String = buildString(36) {
        append("GeneratedJsonAdapter(").append("WXQRCodeEntity").append(')')
    }

    override fun fromJson(reader: JsonReader): WXQRCodeEntity {
        var nonceStr: String? = null
        var signature: String? = null
        var timestamp: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // A key that is present with a JSON null throws through Util.unexpectedNull, whereas a
            // key that is missing later defaults to an empty string.
            when (reader.selectName(options)) {
                0 -> nonceStr =
                    stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("nonceStr", "nonceStr", reader)
                1 -> signature =
                    stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("signature", "signature", reader)
                2 -> timestamp =
                    stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("timestamp", "timestamp", reader)
                -1 -> {
                    // Unknown keys are skipped together with their values, so extra fields in the
                    // payload do not make parsing fail.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return WXQRCodeEntity(
            nonceStr = nonceStr ?: "",
            signature = signature ?: "",
            timestamp = timestamp ?: "",
        )
    }

    override fun toJson(writer: JsonWriter, value_: WXQRCodeEntity?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("nonceStr")
        stringAdapter.toJson(writer, value_.nonceStr)
        writer.name("signature")
        stringAdapter.toJson(writer, value_.signature)
        writer.name("timestamp")
        stringAdapter.toJson(writer, value_.timestamp)
        writer.endObject()
    }
}
