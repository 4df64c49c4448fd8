/*
 * Loads the garbage types for a city on AsyncTask's shared thread pool and flattens them into one
 * list: each type row is followed by the garbage rows of that type. The same types are also posted
 * to typeList.
 */
package com.tormeren.lajibranch.viewmodel

import android.os.AsyncTask
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.tormeren.lajibranch.base.BaseObject
import com.tormeren.lajibranch.database.GarbageDatabase
import com.tormeren.lajibranch.helper.GarbageCache
import com.tormeren.lajibranch.model.TypeEnumModel
import com.dratetia.libraries.clui.adapter.Items

class GarbageTypeViewModel : BaseObject() {
    private val typeListData: MutableLiveData<List<TypeEnumModel>> = MutableLiveData()
    val typeList: LiveData<List<TypeEnumModel>>
        get() = typeListData

    fun loadItems(cityCode: String): LiveData<Items?> {
        val liveData = MutableLiveData<Items?>()
        AsyncTask.THREAD_POOL_EXECUTOR.execute {
            val types = GarbageCache.getTypesByCity(cityCode)
            val items: Items = buildItems(types)
            liveData.postValue(items)
        }
        return liveData
    }

    private fun buildItems(types: List<TypeEnumModel>?): Items {
        val items = Items()
        // typeList is posted before the items are built, so observers can get the types before the
        // item list arrives. A null from the cache posts null and gives an empty list.
        typeListData.postValue(types)
        if (types != null) {
            for (model in types) {
                // startPosition records the index of the type row. For example, if the first type
                // has 3 garbage rows, it sits at 0 and the next type starts at 4.
                model.startPosition = items.size
                items.add(model)
                items.addAll(GarbageDatabase.queryByType(model.base_type))
            }
        }
        return items
    }
}
