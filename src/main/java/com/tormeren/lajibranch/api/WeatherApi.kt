/*
 * Declares one Retrofit GET that fetches a HomeServiceWeatherModel for a city code and an address
 * code. The @Host annotation gives the support library a base URL for each environment and sign
 * method 2.
 */
package com.tormeren.lajibranch.api

import com.tormeren.lajibranch.model.HomeServiceWeatherModel
import com.tormeren.lajibranch.model.JsonGlobalResult
import com.dratetia.support.api.Host
import com.dratetia.support.cache.CacheConfig

import java.util.concurrent.TimeUnit

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * 天气相关 API
 */
@Host(
    productionHost = "http://newcar.data.example/",
    testHost = "http://newcarpre.data.example",
    devHost = "http://newcar-test.data.example/",
    signMethod = 2)
interface WeatherApi {

    /**
     * 根据cityCode获取天气信息，地址信息
     *
     * @param cityCode    市级Code
     * @param addressCode address code
     */
    @GET("City/getCityWeather?version=2")
    @CacheConfig(strategy = 2, duration = 1L, unit = TimeUnit.DAYS)
    fun getCityWeather(@Query("cityCode") cityCode: String?, @Query("addressCode") addressCode: String?): Call<JsonGlobalResult<HomeServiceWeatherModel>>

}
