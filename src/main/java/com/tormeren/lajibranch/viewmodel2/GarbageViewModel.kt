/*
 * Runs searches: each setQuery() value makes garbageList switch to the loader's result for that
 * query and for the city code saved at that moment.
 */
package com.tormeren.lajibranch.viewmodel2

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import com.tormeren.lajibranch.prefs.AppPrefs
import com.tormeren.lajibranch.viewmodel.GarbageLoader
import com.dratetia.libraries.clui.adapter.Items

class GarbageViewModel : ViewModel() {

    private val repository = GarbageLoader()

    private val queryInput = MutableLiveData<String>()

    // 搜索
    private val garbageList: LiveData<Items> = Transformations.switchMap(queryInput) {
        // The city code is read once per query, so a city change affects only later searches.
        repository.load(it, AppPrefs.currentCityCode)
    }

    fun getGarbageList(): LiveData<Items> {
        return garbageList
    }

    fun setQuery(name: String) {
        queryInput.value = name
    }
}
