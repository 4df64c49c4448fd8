/*
 * Holds the fixed set of main tabs, one per fragment, each with an empty Bundle, and exposes them
 * as read-only LiveData.
 */
package com.tormeren.lajibranch.viewmodel

import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.tormeren.lajibranch.base.BaseObject
import com.tormeren.lajibranch.model.MainTabData
import com.tormeren.lajibranch.ui.category.CategoryFragment
import com.tormeren.lajibranch.ui.recognition.RecognitionFragment
import com.tormeren.lajibranch.ui.settings.SettingsFragment

class TabViewModel : BaseObject() {
    /**
     * LazyThreadSafetyMode.NONE does no locking, so the first read of tabList must not race across
     * threads. The value is set directly, so that first read must happen on the main thread.
     */
    private val tabData: LiveData<List<MainTabData>> by lazy(LazyThreadSafetyMode.NONE) {
        val tabs = listOf(
            MainTabData(MainTabData.TAB1, RecognitionFragment::class.java, Bundle()),
            MainTabData(MainTabData.TAB2, CategoryFragment::class.java, Bundle()),
            MainTabData(MainTabData.TAB3, SettingsFragment::class.java, Bundle())
        )
        // The tab list is fixed; order here is the order exposed through tabList.
        MutableLiveData<List<MainTabData>>().also { it.value = tabs }
    }

    val tabList: LiveData<List<MainTabData>>
        get() = tabData
}
