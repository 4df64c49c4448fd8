/*
 * Immutable value pair of a city's display name and its code.
 */
package com.tormeren.lajibranch.model

data class CityModel(
        val name: String,
        val cityCode: String
)
