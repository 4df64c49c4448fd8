/*
 * Keeps the garbage-type data as JSON in a private SharedPreferences file. fetchGarbage requests
 * the data from the server, and the callback stores it under "cache_garbage" when the result code
 * is 0. Readers go through load, which parses the stored JSON with Gson on every call. When
 * nothing is stored under the key, load falls back to the bundled garbage.json asset.
 * getTypesByCity and getTypeSparseArray pick one city's type list out of that model.
 */
package com.tormeren.lajibranch.helper

import android.content.Context
import android.util.SparseArray
import com.tormeren.lajibranch.api.GarbageApi
import com.tormeren.lajibranch.app.CustomApplication
import com.tormeren.lajibranch.model.GarbageModel
import com.tormeren.lajibranch.model.JsonGlobalResult
import com.tormeren.lajibranch.model.TypeEnumModel
import com.dratetia.support.api.ApiClient
import com.google.gson.Gson
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 垃圾类型缓存
 */
object GarbageCache {

    private const val CACHE_TABLE_NAME = "cache_table_name"

    fun fetchGarbage() {
        val api: GarbageApi = ApiClient.create(GarbageApi::class.java)

        val call: Call<JsonGlobalResult<GarbageModel>> = api.getGarbageTypes()

        // enqueue runs the request asynchronously, so the result reaches GarbageCallback later and
        // nothing is returned here.
        call.enqueue(GarbageCallback())
    }

    class GarbageCallback : Callback<JsonGlobalResult<GarbageModel>> {
        override fun onFailure(call: Call<JsonGlobalResult<GarbageModel>>, t: Throwable) {
            t.printStackTrace()
        }

        /**
         * 收到响应
         */
        override fun onResponse(
            call: Call<JsonGlobalResult<GarbageModel>>,
            response: Response<JsonGlobalResult<GarbageModel>>
        ) {
            // A missing body, a missing code or any non-zero code leaves the previously cached
            // value in place.
            val jsonGlobalResult = response.body() ?: return
            val code = jsonGlobalResult.code ?: return
            if (code == 0) { //请求成功
                save("cache_garbage", jsonGlobalResult.data) //保存到缓存中
            }
        }
    }

    fun <T> save(key: String, data: T) {
        val sharedPreferences =
            CustomApplication.appContext.getSharedPreferences(CACHE_TABLE_NAME, Context.MODE_PRIVATE)

        try {
            val json = Gson().toJson(data)
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so a load straight after save already sees the new JSON.
            sharedPreferences.edit().putString(key, json).apply()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun <T> load(key: String, classOfT: Class<T>): T? {
        val sharedPreferences =
            CustomApplication.appContext.getSharedPreferences(CACHE_TABLE_NAME, Context.MODE_PRIVATE)

        // The asset is read on every call, even when the key is present, because readAsset is
        // evaluated as the default argument before getString runs.
        val garbageJson: String =
            sharedPreferences.getString(key, readAsset("garbage.json", CustomApplication.appContext) ?: "")
                ?: ""
        if (garbageJson.isEmpty()) {
            return null
        }

        // Malformed JSON returns null instead of throwing.
        return try {
            Gson().fromJson(garbageJson, classOfT)
        } catch (e: Exception) {
            null
        }
    }

    fun getTypesByCity(cityCode: String): List<TypeEnumModel>? {
        return load("cache_garbage", GarbageModel::class.java)?.typeList?.get(cityCode)
    }

    fun getTypeSparseArray(cityCode: String): SparseArray<TypeEnumModel> {
        val sparseArray = SparseArray<TypeEnumModel>()
        load("cache_garbage", GarbageModel::class.java)?.typeList?.get(cityCode)?.forEach {
            // Entries are keyed by base_type, and when two entries share a base_type the later one
            // replaces the earlier.
            sparseArray.put(it.base_type, it)
        }
        return sparseArray
    }

    private fun readAsset(fileName: String, context: Context): String? {
        var result: String? = null
        var buf: ByteArray? = null

        try {
            val inputStream = context.assets.open(fileName)

            buf = ByteArray(inputStream.available())

            inputStream.read(buf)
            inputStream.close()
        } catch (e: Exception) {
        }

        if (buf != null) {
            result = String(buf)
        }
        return result
    }
}
