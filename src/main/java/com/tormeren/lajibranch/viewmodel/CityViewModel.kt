/*
 * Stores the chosen city's code and name in AppPrefs and reads them back as a CityModel.
 */
package com.tormeren.lajibranch.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.tormeren.lajibranch.base.AppScopedBase
import com.tormeren.lajibranch.prefs.AppPrefs
import com.tormeren.lajibranch.model.CityModel

class CityViewModel(application: Application) : AppScopedBase(application) {
    fun saveCity(cityModel: CityModel) {
        AppPrefs.currentCityCode = cityModel.cityCode
        AppPrefs.currentCity = cityModel.name
    }

    /**
     * Each access builds a new one-shot LiveData from the current prefs, so a later saveCity does
     * not update a value that is already being observed.
     */
    val city: LiveData<CityModel?>
        get() {
            val liveData = MutableLiveData<CityModel?>()
            val cityCode = AppPrefs.currentCityCode
            // A blank code means no city is saved, so the value is null even if a name is stored.
            val model = if (cityCode.isNotBlank()) CityModel(AppPrefs.currentCity, cityCode) else null
            liveData.value = model
            return liveData
        }
}
