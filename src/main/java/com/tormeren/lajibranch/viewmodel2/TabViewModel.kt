package com.tormeren.lajibranch.viewmodel2

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import com.tormeren.lajibranch.model.MainTabData

class TabViewModel : ViewModel() {

    private val repository = com.tormeren.lajibranch.viewmodel.TabViewModel()

    private val refreshTrigger = MutableLiveData<Unit>()

    /**
     * The tab list is only requested once refresh() has been called; each refresh swaps to
     * tabList again.
     */
    private val tabs = Transformations.switchMap(refreshTrigger) { repository.tabList }

    fun getTabs(): LiveData<List<MainTabData>> {
        return tabs
    }

    fun refresh() {
        triggerRefresh()
    }

    /**
     * Must run on the main thread, since it uses setValue.
     */
    private fun triggerRefresh() {
        refreshTrigger.value = Unit
    }
}
