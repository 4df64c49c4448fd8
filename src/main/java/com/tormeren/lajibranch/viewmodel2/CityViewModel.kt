/*
 * Uses the older CityViewModel as its repository. refresh() makes city switch to the repository's
 * city LiveData. selectCity() saves the choice and then broadcasts a CityUpdateEvent on the
 * default EventBus.
 */
package com.tormeren.lajibranch.viewmodel2

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.tormeren.lajibranch.city.CityUpdateEvent
import com.tormeren.lajibranch.model.CityModel
import org.greenrobot.eventbus.EventBus

class CityViewModel(application: Application) : AndroidViewModel(application) {

    private val repository = com.tormeren.lajibranch.viewmodel.CityViewModel(application)

    private val refreshTrigger = MutableLiveData<Unit>()

    private val city: LiveData<CityModel> = Transformations.switchMap(refreshTrigger) { repository.city }

    fun getCity(): LiveData<CityModel> {
        return city
    }

    fun refresh() {
        refreshTrigger.value = Unit
    }

    fun selectCity(cityModel: CityModel) {
        repository.saveCity(cityModel)
        // This does not fire refreshTrigger, so getCity() observers switch to the repository's
        // city source again only on the next refresh().
        EventBus.getDefault().post(CityUpdateEvent(cityModel))
    }
}
