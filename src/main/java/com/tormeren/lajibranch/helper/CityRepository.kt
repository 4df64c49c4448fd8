/*
 * Loads the cached garbage model through GarbageCache on every access, since cityMap is a computed
 * property, and returns its city entries sorted by code.
 */
package com.tormeren.lajibranch.helper

import com.tormeren.lajibranch.model.GarbageCityModel
import com.tormeren.lajibranch.model.GarbageModel

object CityRepository {

    private val cityMap: Map<String, GarbageCityModel>?
        get() = GarbageCache.load(
            "cache_garbage",
            GarbageModel::class.java
        )?.cityList

    fun getSortedCities(): List<GarbageCityModel>? {
        return cityMap?.values?.toList()?.sortedWith(CityCodeComparator())
    }

    class CityCodeComparator : Comparator<GarbageCityModel> {
        override fun compare(o1: GarbageCityModel?, o2: GarbageCityModel?): Int {
            // compareValues treats a null code as smaller than any value, so cities without a code
            // sort first.
            return compareValues(o1?.code, o2?.code)
        }
    }
}
