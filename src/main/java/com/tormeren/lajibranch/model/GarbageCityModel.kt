/*
 * Holds three required strings plus a mutable, nullable group that starts as null.
 */
package com.tormeren.lajibranch.model

data class GarbageCityModel(
        val pr: String,
        val code: String,
        val city: String,
        var group: String? = null
)
