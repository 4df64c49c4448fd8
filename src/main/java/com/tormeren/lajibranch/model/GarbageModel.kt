/*
 * Gson target that reads the "city_list" and "type_list" JSON keys into two string-keyed maps.
 */
package com.tormeren.lajibranch.model

import com.google.gson.annotations.SerializedName

data class GarbageModel(
        @SerializedName("city_list")
        val cityList: HashMap<String, GarbageCityModel>,
        @SerializedName("type_list")
        val typeList: HashMap<String, List<TypeEnumModel>>
)
