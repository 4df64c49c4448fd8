/*
 * Loads weather for the city code saved in AppPrefs: requestWeather() posts a pair, switchMap
 * turns it into a repository call, and weather emits that call's result.
 */
package com.tormeren.lajibranch.ui.recognition.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import com.tormeren.lajibranch.model.HomeServiceWeatherModel
import com.tormeren.lajibranch.prefs.AppPrefs
import com.tormeren.lajibranch.ui.recognition.repository.RecognitionRepository

/**
 * 获取天气
 */
class WeatherViewModel : ViewModel() {
    private val repository = RecognitionRepository()
    private val cityRequest = MutableLiveData<Pair<String, String?>>()
    val weather: LiveData<HomeServiceWeatherModel> = Transformations.switchMap(cityRequest) {
        repository.fetchWeather(it.first, it.second)
    }

    fun requestWeather() {
        // The code is read at call time, so calling again after the saved city changes fetches the
        // new city; the second value is always null.
        cityRequest.value = Pair(AppPrefs.currentCityCode, null)
    }
}
