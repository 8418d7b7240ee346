/*
 * Converts AliPayEntity to and from a JSON object with the fields credential and codeUrl. fromJson
 * walks the object once, matching names by index in options and skipping unknown ones. For each
 * field it reads, it clears a bit in a mask. When both fields arrive, the public constructor
 * builds the object; otherwise the cached reflected defaults constructor fills the missing ones
 * with empty strings. toJson writes both fields in a fixed order through one shared string
 * adapter.
 */
package com.dorrerix.alipay.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class AliPayEntityJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<AliPayEntity>() {
    /**
     * Indexes here match the when branches: 0 is credential, 1 is codeUrl, and -1 is any other
     * name.
     */
    private val options = JsonReader.Options.of("credential", "codeUrl")

    /**
     * One adapter serves both fields, since both are non-null strings.
     */
    private val stringAdapter = moshi.adapter<String>(
        String::class.java,
        emptySet(),
        "credential",
    )

    @Volatile
    private var constructorRef: Constructor<AliPayEntity>? = null

    override fun fromJson(reader: JsonReader): AliPayEntity {
        var credential: String? = null
        var codeUrl: String? = null
        // Bits still set mark properties that take their default value.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    credential =
                        stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("credential", "credential", reader)
                    // Bit 0 tracks credential; a JSON null for it throws instead of being kept.
                    mask0 = mask0 and 1.inv()
                }

                1 -> {
                    codeUrl =
                        stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("codeUrl", "codeUrl", reader)
                    // Bit 1 tracks codeUrl; duplicate keys simply overwrite the earlier value.
                    mask0 = mask0 and 2.inv()
                }

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // From -1, clearing bit 0 gives -2 and then bit 1 gives -4, so -4 means both fields were
        // read. If only codeUrl was read, the mask is -3 and credential gets its default below.
        if (mask0 == -4) {
            return AliPayEntity(
                credential as String,
                codeUrl as String
            )
        }
        val localConstructor: Constructor<AliPayEntity> =
            this.constructorRef
                ?: AliPayEntity::class.java
                    .getDeclaredConstructor(
                        String::class.java,
                        String::class.java,
                        Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER,
                    ).also { this.constructorRef = it }
        // The trailing null fills the marker parameter; the mask tells the constructor which
        // arguments to replace with defaults.
        return localConstructor.newInstance(credential, codeUrl, mask0, null)
    }

    override fun toJson(writer: JsonWriter, value_: AliPayEntity?) {
        if (value_ == null) {
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values.",
            )
        }
        writer.beginObject()
        writer.name("credential")
        stringAdapter.toJson(writer, value_.credential)
        writer.name("codeUrl")
        stringAdapter.toJson(writer, value_.codeUrl)
        writer.endObject()
    }

    override fun toString(): String =
        buildString(34) {
            append("GeneratedJsonAdapter(").append("AliPayEntity").append(')')
        }
}
