/*
 * Converts AuthEntity to and from a JSON object with the single field key. fromJson reads fields
 * by name, skips unknown names and records in a bit mask whether key appeared. toJson always
 * writes key. The reflected default constructor is looked up only when key is missing, and is then
 * cached.
 */
package com.dorrerix.aliauth

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class AuthEntityJsonAdapter(
  moshi: Moshi
) : JsonAdapter<AuthEntity>() {

  private val options: JsonReader.Options = JsonReader.Options.of("key")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "key")

  @Volatile
  private var constructorRef: Constructor<AuthEntity>? = null

  public override fun toString(): String = buildString(32) {
      append("GeneratedJsonAdapter(").append("AuthEntity").append(')') }

  public override fun fromJson(reader: JsonReader): AuthEntity {
    var key: String? = null
    // Bits still set mark properties that take their default value.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A JSON null for key is rejected with an error rather than stored.
          key = stringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("key", "key", reader)
          // Clearing bit 0 of -1 gives -2, so -2 means key was read.
          mask0 = -2
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // With key read, the plain constructor suffices; key cannot be null here because a null value
    // threw above.
    if (mask0 == -2) {
      return AuthEntity(
          key = key as String
          )
    }
    // Key absent: Kotlin's synthetic defaults constructor takes the mask, so the property falls
    // back to its empty-string default; the lookup is cached in the volatile field for later
    // calls.
    val localConstructor: Constructor<AuthEntity> = this.constructorRef
        ?: AuthEntity::class.java.getDeclaredConstructor(String::class.java,
            Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
            .also { this.constructorRef = it }
    return localConstructor.newInstance(key, mask0, null)
  }

  public override fun toJson(writer: JsonWriter, value_: AuthEntity?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("key")
    stringAdapter.toJson(writer, value_.key)
    writer.endObject()
  }
}
