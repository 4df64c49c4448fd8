/*
 * Lists GarbageCityModel rows through CityAdapter with no footer, passing the click callback on to
 * every row it binds.
 */
package com.tormeren.lajibranch.ui.recognition.adapter

import com.tormeren.lajibranch.model.GarbageCityModel
import com.tormeren.lajibranch.ui.recognition.binder.CityAdapter
import com.dratetia.support.cllistfragment.ListAdapter

class CityListAdapter(click: () -> Unit) : ListAdapter() {

    init {
        setShowFooter(false)
        register(GarbageCityModel::class.java, CityAdapter(click))
    }
}
