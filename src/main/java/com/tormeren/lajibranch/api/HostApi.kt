/*
 * Declares one Retrofit GET whose reply stays a raw Gson JsonObject. Callers read the fields they
 * need from it directly, with no model class in between.
 */
package com.tormeren.lajibranch.api

import com.dratetia.support.api.Host
import com.google.gson.JsonObject

import retrofit2.Call
import retrofit2.http.GET

/**
 * 域名管理
 */
@Host(productionHost = "https://mixture.service.example/", testHost = "https://mixture.service.example/", devHost = "https://203.0.113.49/")
interface HostApi {
    @GET("q/getHost")
    fun getHost(): Call<JsonObject>
}
