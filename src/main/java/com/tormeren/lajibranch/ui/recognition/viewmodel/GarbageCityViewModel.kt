/*
 * Keeps a city list in cities, loaded from the repository only after reset() sets the trigger;
 * cities copies each list the switchMapped repository LiveData emits.
 */
package com.tormeren.lajibranch.ui.recognition.viewmodel

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import com.tormeren.lajibranch.model.GarbageCityModel
import com.tormeren.lajibranch.ui.recognition.repository.GarbageCityRepository

class GarbageCityViewModel : ViewModel() {
    private val repository = GarbageCityRepository()
    private val cityTrigger = MutableLiveData<Unit?>()
    val cities = MediatorLiveData<List<GarbageCityModel>>()

    init {
        // Each trigger value, including null, makes switchMap call getCities() and follow the
        // LiveData it returns.
        cities.addSource(Transformations.switchMap(cityTrigger) { repository.getCities() }) {
            cities.value = it
        }
    }

    fun reset() {
        cityTrigger.value = null
    }
}
