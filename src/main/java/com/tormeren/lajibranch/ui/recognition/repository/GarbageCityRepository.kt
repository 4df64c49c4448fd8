/*
 * Wraps the sorted city list from CityRepository in a LiveData that already holds the list when it
 * is returned. The lookup runs synchronously on the caller's thread, and setValue requires that
 * thread to be the main thread.
 */
package com.tormeren.lajibranch.ui.recognition.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.tormeren.lajibranch.base.BaseObject
import com.tormeren.lajibranch.helper.CityRepository
import com.tormeren.lajibranch.model.GarbageCityModel

class GarbageCityRepository : BaseObject() {

    fun getCities(): LiveData<List<GarbageCityModel>> {
        val liveData = MutableLiveData<List<GarbageCityModel>>()
        val cities = CityRepository.getSortedCities()
        liveData.value = cities
        return liveData
    }
}
