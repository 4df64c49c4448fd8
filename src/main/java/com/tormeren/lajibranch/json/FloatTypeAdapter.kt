/*
 * Gson adapter that reads floats leniently, turning blank or unparseable input into 0f, and writes
 * them back as plain JSON numbers.
 */
package com.tormeren.lajibranch.json

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

class FloatTypeAdapter : JsonDeserializer<Float>, JsonSerializer<Float> {
    /**
     * An empty string or the text "null" returns 0f before parsing. Exceptions from asString are
     * ignored so that parsing still runs. A string "1e3" parses to 1000f, while "abc" throws
     * NumberFormatException in asFloat and yields 0f.
     */
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Float {
        try {
            if (json.asString == "" || json.asString == "null") { //定义为float,如果后台返回""或者null,则返回0.00f
                return 0f
            }
        } catch (ignore: Exception) {
        }
        return try {
            json.asFloat
        } catch (e: NumberFormatException) {
            0f
        }
    }

    override fun serialize(src: Float, typeOfSrc: Type, context: JsonSerializationContext): JsonElement {
        return JsonPrimitive(src)
    }
}
