/*
 * Converts PayOrderEntity to and from a JSON object with a single orderNo key. fromJson reads
 * names through the options table and records in a bit mask whether orderNo was present. If it
 * was, the plain constructor is called; if not, a default-filling constructor is found by
 * reflection and cached in constructorRef. toJson writes every field, so its output always carries
 * orderNo.
 */
package com.dorrerix.wechat.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PayOrderEntityJsonAdapter(moshi: Moshi) : JsonAdapter<PayOrderEntity>() {
    private val options: JsonReader.Options = JsonReader.Options.of("orderNo")

    private val stringAdapter: JsonAdapter<String> =
            moshi.adapter(String::class.java, emptySet(), "orderNo")

    /**
     * Looked up the first time orderNo is missing and reused afterwards; volatile so other threads
     * see the stored reference.
     */
    @Volatile
    private var constructorRef: Constructor<PayOrderEntity>? = null

    override fun toString(): String = buildString(36) {
            append("GeneratedJsonAdapter(").append("PayOrderEntity").append(')') }

    override fun fromJson(reader: JsonReader): PayOrderEntity {
        var orderNo: String? = null
        // Every bit starts set, and a cleared bit marks a field read from the input, so -1 at the
        // end means orderNo was absent.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit JSON null fails here instead of falling back to the empty
                    // default.
                    orderNo = stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("orderNo", "orderNo", reader)
                    mask = mask and 0b1.inv()
                }
                -1 -> {
                    // Names outside options give -1, and skipping both the name and its value
                    // keeps the reader on the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Example: {"orderNo":"A1"} clears bit 0, turning -1 into -2, so the plain constructor
        // runs.
        val result: PayOrderEntity = if (mask == -2) {
            PayOrderEntity(
                orderNo = orderNo as String
            )
        } else {
            // With the mask bit still set, this constructor replaces the null passed for orderNo
            // with the declared empty default.
            val localConstructor: Constructor<PayOrderEntity> =
                    this.constructorRef ?:
                            PayOrderEntity::class.java.getDeclaredConstructor(String::class.java,
                            Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                                this.constructorRef = it
                            }
            localConstructor.newInstance(
                orderNo,
                mask,
                null
            )
        }
        return result
    }

    override fun toJson(writer: JsonWriter, value_: PayOrderEntity?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("orderNo")
        stringAdapter.toJson(writer, value_.orderNo)
        writer.endObject()
    }
}
