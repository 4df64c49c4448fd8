/*
 * Runs a garbage-name search on AsyncTask's shared thread pool and delivers a list of rows through
 * LiveData. The worker adds at most one exact-match row for the name's own type. It then adds one
 * similar row for each fuzzy database match, then a fallback row when there were no fuzzy matches,
 * and finally a no-match row if the list is still empty. Type names, colors and icon URLs come
 * from the per-city type cache, or from GarbageIconResolver with empty URLs when the cache has no
 * entry.
 */
package com.tormeren.lajibranch.viewmodel

import android.os.AsyncTask
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.tormeren.lajibranch.database.GarbageDatabase
import com.tormeren.lajibranch.helper.GarbageCache
import com.tormeren.lajibranch.helper.GarbageIconResolver
import com.tormeren.lajibranch.model.DBGarbageModel
import com.tormeren.lajibranch.model.ExtractGarbageModel
import com.tormeren.lajibranch.model.NoSimilarGarbageModel
import com.tormeren.lajibranch.model.SimilarGarbageModel
import com.dratetia.libraries.clui.adapter.Items

class GarbageLoader {
    fun load(name: String, cityCode: String): LiveData<Items?> {
        val liveData = MutableLiveData<Items?>()
        // Returns at once with no value set; the rows arrive later through postValue from the
        // worker.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(GarbageQueryTask(cityCode, name, liveData))
        return liveData
    }

    private class GarbageQueryTask(private val cityCode: String, private val name: String, private val data: MutableLiveData<Items?>) :
        Runnable {
        override fun run() {
            val items = Items()
            val typeSparseArray = GarbageCache.getTypeSparseArray(cityCode)
            val type: Int = GarbageDatabase.getTypeByName(name)
            val list: List<DBGarbageModel> = GarbageDatabase.queryByNameLike(name)
            // Only a positive type produces the exact-match row.
            if (type > 0) {
                // An empty cache for the city and a cache without this type both fall back to the
                // resolver's name and color with blank icon URLs.
                if (typeSparseArray.size() == 0) {
                    items.add(
                        ExtractGarbageModel(
                            name,
                            GarbageIconResolver.iconName(type),
                            GarbageIconResolver.iconColor(type),
                            "",
                            ""
                        )
                    )
                } else {
                    val typeModel = typeSparseArray[type]
                    if (typeModel == null) {
                        items.add(
                            ExtractGarbageModel(
                                name,
                                GarbageIconResolver.iconName(type),
                                GarbageIconResolver.iconColor(type),
                                "",
                                ""
                            )
                        )
                    } else {
                        items.add(
                            ExtractGarbageModel(
                                name,
                                typeModel.name,
                                typeModel.icon_color,
                                typeModel.icon_l_url,
                                typeModel.icon_s_url
                            )
                        )
                    }
                }
            }
            // Matches whose type is zero or negative are skipped, so they add nothing to the list.
            for (garbage in list) {
                if (garbage.type > 0) {
                    if (typeSparseArray.size() == 0) {
                        items.add(
                            SimilarGarbageModel(
                                garbage.name,
                                GarbageIconResolver.iconName(garbage.type),
                                GarbageIconResolver.iconColor(garbage.type),
                                ""
                            )
                        )
                        continue
                    }
                    val typeModel = typeSparseArray[garbage.type]
                    if (typeModel == null) {
                        items.add(
                            SimilarGarbageModel(
                                garbage.name,
                                GarbageIconResolver.iconName(garbage.type),
                                GarbageIconResolver.iconColor(garbage.type),
                                ""
                            )
                        )
                        continue
                    }
                    items.add(
                        SimilarGarbageModel(garbage.name, typeModel.name, typeModel.icon_color, typeModel.icon_s_url)
                    )
                }
            }
            // This runs whenever the fuzzy query is empty, even if type is not positive. For
            // example, a type of 0 with no matches still gives one similar row built from the
            // resolver's output for 0.
            if (list.isEmpty()) {
                items.add(
                    SimilarGarbageModel(
                        name, GarbageIconResolver.iconName(
                            type
                        ), GarbageIconResolver.iconColor(type), ""
                    )
                )
            }
            // This can only happen when type is not positive and every fuzzy match has a
            // non-positive type.
            if (items.isEmpty()) {
                items.add(NoSimilarGarbageModel(name))
            }
            // postValue is needed because this runs off the main thread.
            data.postValue(items)
        }
    }
}
