/*
 * Holds one weather report; every field is a nullable String, so any value may be absent.
 */
package com.tormeren.lajibranch.model

data class HomeServiceWeatherModel(
    val adcode: String?,
    val city: String?,
    val humidity: String?,
    val image: String?,
    val province: String?,
    val reporttime: String?,
    val temperature: String?,
    val weather: String?,
    val winddirection: String?,
    val windpower: String?
)
