/*
 * Registers one binder per garbage model class so a single list can mix extract, similar and
 * no-similar rows. The extract binder is kept so that setData can switch its similar section on or
 * off from the number of items passed in.
 */
package com.tormeren.lajibranch.ui.garbadge.adapter

import com.tormeren.lajibranch.base.BaseMultiTypeController
import com.tormeren.lajibranch.model.ExtractGarbageModel
import com.tormeren.lajibranch.model.NoSimilarGarbageModel
import com.tormeren.lajibranch.model.SimilarGarbageModel
import com.tormeren.lajibranch.ui.garbadge.adapter.binder.ExtractGarbageBinder
import com.tormeren.lajibranch.ui.garbadge.adapter.binder.NoSimilarGarbageBinder
import com.tormeren.lajibranch.ui.garbadge.adapter.binder.SimilarGarbageBinder
import com.dratetia.libraries.clui.adapter.Items

class GarbageListController : BaseMultiTypeController() {

    /**
     * This binder is held in a field, unlike the other two, because setData has to update its
     * similarVisible flag.
     */
    private val extractBinder = ExtractGarbageBinder()

    init {
        register(ExtractGarbageModel::class.java, extractBinder)
        register(SimilarGarbageModel::class.java, SimilarGarbageBinder())
        register(NoSimilarGarbageModel::class.java, NoSimilarGarbageBinder())
    }

    override fun setData(items: Items?) {
        super.setData(items)
        items?.let {
            // For example, a list holding only the extract row (size 1) hides the similar section,
            // and two or more items show it. A null list leaves the flag as it was.
            extractBinder.similarVisible = it.size > 1
        }
    }
}
