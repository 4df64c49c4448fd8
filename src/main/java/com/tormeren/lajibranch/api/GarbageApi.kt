/*
 * Retrofit call declarations for the service named in @Host. The interface has a GET that returns
 * a GarbageModel wrapped in JsonGlobalResult and a multipart POST that sends one file part and
 * gets back a list of strings.
 */
package com.tormeren.lajibranch.api

import com.tormeren.lajibranch.model.GarbageModel
import com.tormeren.lajibranch.model.JsonGlobalResult
import com.dratetia.support.api.Host
import com.dratetia.support.cache.CacheConfig

import java.util.concurrent.TimeUnit

import okhttp3.MultipartBody

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

/**
 * 垃圾分类相关
 */
@Host(productionHost = "https://garbage.service.example", devHost = "http://garbage-test.internal.example/")
interface GarbageApi {

    /**
     * The support library's cache layer receives these settings as they stand: strategy 2 with a
     * duration of 10 days.
     */
    @GET("garbage/type_enum")
    @CacheConfig(strategy = 2, duration = 10L, unit = TimeUnit.DAYS)
    fun getGarbageTypes(): Call<JsonGlobalResult<GarbageModel>>

    @Multipart
    @POST("garbage/image_tag")
    fun uploadImageTags(@Part file: MultipartBody.Part): Call<JsonGlobalResult<List<String>>>
}
