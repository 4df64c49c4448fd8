/*
 * Exposes a type menu and a city-specific item list as LiveData, both taken from a lazily created
 * GarbageTypeViewModel. Calling refresh() fires both triggers, and switchMap then swaps each
 * output to the repository's source. Observers see nothing until the first refresh().
 */
package com.tormeren.lajibranch.viewmodel2

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import com.tormeren.lajibranch.model.TypeEnumModel
import com.tormeren.lajibranch.prefs.AppPrefs
import com.tormeren.lajibranch.viewmodel.GarbageTypeViewModel
import com.dratetia.libraries.clui.adapter.Items

class CategoryViewModel : ViewModel() {

    private object CategoryRepoFactory : Function0<GarbageTypeViewModel> {
        override fun invoke(): GarbageTypeViewModel = createRepository()
        private fun createRepository(): GarbageTypeViewModel = GarbageTypeViewModel()
    }

    /**
     * The repository is built on first access, and that access happens only inside a switchMap
     * lambda after refresh() fires a trigger.
     */
    private val repositoryLazy = lazy(CategoryRepoFactory)
    private val repository: GarbageTypeViewModel
        get() = repositoryLazy.value

    private val refreshTrigger = MutableLiveData<Unit>()
    private val cityCodeInput = MutableLiveData<String>()

    private val menu: LiveData<List<TypeEnumModel>> = Transformations.switchMap(refreshTrigger) {
        repository.typeList
    }

    private val garbageList: LiveData<Items> = Transformations.switchMap(cityCodeInput) {
        repository.loadItems(it)
    }

    fun getMenu(): LiveData<List<TypeEnumModel>> {
        return menu
    }

    fun getGarbageList(): LiveData<Items> {
        return garbageList
    }

    fun refresh() {
        load()
    }

    private fun load() {
        refreshTrigger.value = Unit
        // The saved city code is read when this runs, so a city change reaches the list only on
        // the next refresh().
        cityCodeInput.value = AppPrefs.currentCityCode
    }

}
