/*
 * Gson adapter that reads doubles leniently, turning blank or unparseable input into 0.0, and
 * writes them back as plain JSON numbers.
 */
package com.tormeren.lajibranch.json

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

class DoubleTypeAdapter : JsonDeserializer<Double>, JsonSerializer<Double> {
    /**
     * An empty string or the text "null" returns 0.0 before parsing. Exceptions from asString are
     * ignored so that parsing still runs. A string such as "abc" makes asDouble throw
     * NumberFormatException, which also yields 0.0.
     */
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Double {
        try {
            if (json.asString == "" || json.asString == "null") { //定义为double,如果后台返回""或者null,则返回0.00
                return 0.0
            }
        } catch (ignore: Exception) {
        }
        return try {
            json.asDouble
        } catch (e: NumberFormatException) {
            0.0
        }
    }

    override fun serialize(src: Double, typeOfSrc: Type, context: JsonSerializationContext): JsonElement {
        return JsonPrimitive(src)
    }
}
