/*
 * Immutable event object wrapping one CityModel, with data-class equality.
 */
package com.tormeren.lajibranch.city

import com.tormeren.lajibranch.model.CityModel

data class CityUpdateEvent(val cityModel: CityModel)
