/*
 * Reads and writes QRCodePayInfo as a JSON object with Moshi. fromJson walks the object's keys,
 * matches each against options by index, rejects explicit nulls and records in a bit mask which
 * defaulted fields were seen. It then builds the value directly when all of them were present, or
 * through the reflective defaults constructor otherwise. toJson writes all seven fields in a fixed
 * order.
 */
package com.dorrerix.wechat.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class QRCodePayInfoJsonAdapter(moshi: Moshi) : JsonAdapter<QRCodePayInfo>() {
    /**
     * Names are matched by position: price is 0 and tips is 6, the indexes that fromJson switches
     * on.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("price", "url", "title",
            "leaveDialogTitle", "leaveDialogLeft", "leaveDialogRight", "tips")

    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java, emptySet(), "price")

    /**
     * This one string adapter serves all six string fields; the "url" name only labels it in error
     * messages.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "url")

    @Volatile
    private var constructorRef: Constructor<QRCodePayInfo>? = null

    /**
     * The builder's capacity equals the 35 characters of the result.
     */
    override fun toString(): String = buildString(35) {
            append("GeneratedJsonAdapter(").append("QRCodePayInfo").append(')') }

    override fun fromJson(reader: JsonReader): QRCodePayInfo {
        var price: Double? = null
        var url: String? = null
        var title: String? = null
        var leaveDialogTitle: String? = null
        var leaveDialogLeft: String? = null
        var leaveDialogRight: String? = null
        var tips: String? = null
        // Bits 2 to 6 track the five fields with defaults; price and url have none and are
        // required instead.
        var mask = -1
        // Expects an object; any other JSON value throws from beginObject.
        reader.beginObject()
        while (reader.hasNext()) {
            // A duplicate key overwrites the earlier value, and selectName returns -1 for names
            // outside options.
            when (reader.selectName(options)) {
                // A JSON null for any field throws rather than falling back to a default.
                0 -> price = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("price", "price", reader)
                1 -> url = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("url", "url", reader)
                2 -> {
                    title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "title", reader)
                    mask = mask and 0b100.inv()
                }
                3 -> {
                    leaveDialogTitle = stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("leaveDialogTitle", "leaveDialogTitle", reader)
                    mask = mask and 0b1000.inv()
                }
                4 -> {
                    leaveDialogLeft = stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("leaveDialogLeft", "leaveDialogLeft", reader)
                    mask = mask and 0b10000.inv()
                }
                5 -> {
                    leaveDialogRight = stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("leaveDialogRight", "leaveDialogRight", reader)
                    mask = mask and 0b100000.inv()
                }
                6 -> {
                    tips = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("tips", "tips", reader)
                    mask = mask and 0b1000000.inv()
                }
                -1 -> {
                    // Unknown keys are skipped.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // Required fields are checked only after the whole object is read, so a missing price is
        // reported at the end.
        reader.endObject()

        // -125 is binary ...10000011: all five defaulted fields came from JSON.
        val result: QRCodePayInfo = if (mask == -125) {
            // Here every field is known to be set, so the casts cannot fail.
            QRCodePayInfo(
                price = price ?: throw Util.missingProperty("price", "price", reader),
                url = url ?: throw Util.missingProperty("url", "url", reader),
                title = title as String,
                leaveDialogTitle = leaveDialogTitle as String,
                leaveDialogLeft = leaveDialogLeft as String,
                leaveDialogRight = leaveDialogRight as String,
                tips = tips as String
            )
        } else {
            // The synthetic defaults constructor fills in the fields whose mask bits are still set.
            val localConstructor: Constructor<QRCodePayInfo> =
                    this.constructorRef ?: QRCodePayInfo::class.java.getDeclaredConstructor(
                    Double::class.javaPrimitiveType, String::class.java, String::class.java,
                    String::class.java, String::class.java, String::class.java, String::class.java,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                        this.constructorRef = it
                    }
            // For example, if only tips is absent, bit 6 stays set and mask is -125 or 64 = -61.
            // Tips then gets its default while the other six fields come from JSON. The final null
            // fills the constructor's marker parameter.
            localConstructor.newInstance(
                price ?: throw Util.missingProperty("price", "price", reader),
                url ?: throw Util.missingProperty("url", "url", reader),
                title,
                leaveDialogTitle,
                leaveDialogLeft,
                leaveDialogRight,
                tips,
                mask,
                null
            )
        }
        return result
    }

    override fun toJson(writer: JsonWriter, value_: QRCodePayInfo?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every field is written, defaulted or not, in the order price, url, title, the three
        // dialog strings, then tips.
        writer.beginObject()
        writer.name("price")
        doubleAdapter.toJson(writer, value_.price)
        writer.name("url")
        stringAdapter.toJson(writer, value_.url)
        writer.name("title")
        stringAdapter.toJson(writer, value_.title)
        writer.name("leaveDialogTitle")
        stringAdapter.toJson(writer, value_.leaveDialogTitle)
        writer.name("leaveDialogLeft")
        stringAdapter.toJson(writer, value_.leaveDialogLeft)
        writer.name("leaveDialogRight")
        stringAdapter.toJson(writer, value_.leaveDialogRight)
        writer.name("tips")
        stringAdapter.toJson(writer, value_.tips)
        writer.endObject()
    }
}
