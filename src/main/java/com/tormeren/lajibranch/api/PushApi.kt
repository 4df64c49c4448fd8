package com.tormeren.lajibranch.api

import com.tormeren.lajibranch.model.JsonBaseResult
import com.dratetia.support.api.Host

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * Paths on this host sit under the msg_push suffix and are signed with method 4. Fields such as
 * enable, type and start_time are sent as Int form values, while updateLocation sends type as a
 * String.
 */
@Host(productionHost = "https://apipush.service.example/", devHost = "http://apipush-test.service.example/", hostSuffix = "msg_push", signMethod = 4)
interface PushApi {

    /**
     * 绑定push关系
     *
     * @param platform    平台
     * @param deviceToken 设备token
     * @param startTime   推送开始时间
     * @param duration    推送时长
     * @param type        类型
     * @param enable      推送开关
     * @param tag         推送标签
     * @param uid         用户uid
     */
    @FormUrlEncoded
    @POST("user/update")
    fun updateUser(@Field("platform") platform: Int, @Field("device_token") deviceToken: String, @Field("start_time") startTime: Int,
                   @Field("duration") duration: Int, @Field("type") type: Int, @Field("enable") enable: Int, @Field("tag") tag: String?, @Field("uid") uid: String): Call<JsonBaseResult>

    /**
     * 更新位置信息
     *
     * @param deviceToken 设备token
     * @param type        城市类型
     * @param cityCode    城市cityCode
     */
    @FormUrlEncoded
    @POST("user/location")
    fun updateLocation(@Field("device_token") deviceToken: String, @Field("type") type: String, @Field("citycode") cityCode: String): Call<JsonBaseResult>

}
