/*
 * Converts QRCodePayEntity to and from JSON with the keys cost, goodsName and success, reading
 * each through its own delegate adapter. fromJson clears one mask bit for each key it finds. When
 * all three keys are present it builds the entity directly. Otherwise it calls a default-filling
 * constructor, found by reflection on first use and kept in constructorRef. toJson always writes
 * all three keys in a fixed order.
 */
package com.dorrerix.wechat.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class QRCodePayEntityJsonAdapter(moshi: Moshi) : JsonAdapter<QRCodePayEntity>() {
    private val options: JsonReader.Options =
            JsonReader.Options.of("cost", "goodsName", "success")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "cost")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "goodsName")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(), "success")

    @Volatile
    private var constructorRef: Constructor<QRCodePayEntity>? = null

    override fun toString(): String = buildString(37) {
            append("GeneratedJsonAdapter(").append("QRCodePayEntity").append(')') }

    override fun fromJson(reader: JsonReader): QRCodePayEntity {
        // The 0 and false values are only placeholders: when a key is absent its mask bit stays
        // set, and the constructor uses the declared default instead.
        var cost: Int? = 0
        var goodsName: String? = null
        var success: Boolean? = false
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null for any of the three keys throws rather than using the default.
                    cost = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("cost", "cost",
                            reader)
                    mask = mask and 0b1.inv()
                }
                1 -> {
                    goodsName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("goodsName", "goodsName", reader)
                    // Bit positions follow the order in options: cost uses 0b1, goodsName 0b10 and
                    // success 0b100.
                    mask = mask and 0b10.inv()
                }
                2 -> {
                    success = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("success",
                            "success", reader)
                    mask = mask and 0b100.inv()
                }
                -1 -> {
                    // Unknown keys are skipped whole, so extra fields in the input do not stop
                    // parsing.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // -8 equals 0b111.inv() and is reached only when all three keys were read. Example:
        // {"cost":5} leaves the mask at -2, so the reflective path runs with goodsName null and
        // success false, and the constructor fills in "" and false.
        val result: QRCodePayEntity = if (mask == -8) {
            QRCodePayEntity(
                cost = cost!!,
                goodsName = goodsName as String,
                success = success!!
            )
        } else {
            // The parameter types must match the data class fields in declaration order, followed
            // by the mask int and the marker.
            val localConstructor: Constructor<QRCodePayEntity> =
                    this.constructorRef ?: QRCodePayEntity::class.java.getDeclaredConstructor(
                    Int::class.javaPrimitiveType, String::class.java, Boolean::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                        this.constructorRef = it
                    }
            localConstructor.newInstance(
                cost,
                goodsName,
                success,
                mask,
                null
            )
        }
        return result
    }

    override fun toJson(writer: JsonWriter, value_: QRCodePayEntity?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("cost")
        intAdapter.toJson(writer, value_.cost)
        writer.name("goodsName")
        stringAdapter.toJson(writer, value_.goodsName)
        writer.name("success")
        booleanAdapter.toJson(writer, value_.success)
        writer.endObject()
    }
}
