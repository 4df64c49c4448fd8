/*
 * Multi-type list controller that shows TypeEnumModel entries as title/description rows and
 * DBGarbageModel entries as clickable names, picking the binder by the item's class.
 */
package com.tormeren.lajibranch.ui.adapter

import android.app.Activity
import com.tormeren.lajibranch.base.BaseMultiTypeController
import com.tormeren.lajibranch.model.DBGarbageModel
import com.tormeren.lajibranch.model.TypeEnumModel
import com.tormeren.lajibranch.ui.adapter.item.GarbageItemAdapter
import com.tormeren.lajibranch.ui.adapter.item.GarbageTypeAdapter

class GarbageAdapter(activity: Activity) : BaseMultiTypeController() {
    init {
        register(TypeEnumModel::class.java, GarbageTypeAdapter())
        register(DBGarbageModel::class.java, GarbageItemAdapter(activity))
    }
}
