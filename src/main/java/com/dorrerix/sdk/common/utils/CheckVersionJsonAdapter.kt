/*
 * Converts CheckVersion to and from a JSON object with one key, advanced, and hands the boolean
 * itself to Moshi's Boolean adapter. Reading scans every name in the object once, keeps the last
 * advanced value seen, and skips any other key. It fails if advanced is null or never appears.
 */
package com.dorrerix.sdk.common.utils

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class CheckVersionJsonAdapter(moshi: Moshi) : JsonAdapter<CheckVersion>() {
  private val options: JsonReader.Options = JsonReader.Options.of("advanced")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
      emptySet(), "advanced")

  override fun fromJson(reader: JsonReader): CheckVersion {
    var advanced: Boolean? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns 0 for advanced and -1 for any other key; e.g. {"x":1,"advanced":true}
      // skips x and yields true.
      when (reader.selectName(options)) {
        0 -> {
          advanced = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("advanced",
              "advanced", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return CheckVersion(
        advanced = advanced ?: throw Util.missingProperty("advanced", "advanced", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: CheckVersion?) {
    // Null is rejected here rather than written as JSON null.
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("advanced")
    booleanAdapter.toJson(writer, value.advanced)
    writer.endObject()
  }

  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("CheckVersion").append(')')
  }
}
