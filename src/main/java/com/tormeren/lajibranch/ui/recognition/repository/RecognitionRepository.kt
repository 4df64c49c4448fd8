/*
 * Performs the two network calls of the recognition screen and reports each one through a fresh
 * LiveData that the caller observes. recognizeImage uploads a local image file as a multipart part
 * and publishes either the returned tag list or an error state with a message. fetchWeather asks
 * for the weather of a city and address and publishes the model, or null on any failure. Both
 * assign LiveData values directly inside Retrofit callbacks, which relies on those callbacks
 * arriving on the main thread.
 */
package com.tormeren.lajibranch.ui.recognition.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.tormeren.lajibranch.api.GarbageApi
import com.tormeren.lajibranch.api.WeatherApi
import com.tormeren.lajibranch.base.BaseObject
import com.tormeren.lajibranch.helper.LoadResult
import com.tormeren.lajibranch.helper.ResponseResult
import com.tormeren.lajibranch.helper.createService
import com.tormeren.lajibranch.model.HomeServiceWeatherModel
import com.tormeren.lajibranch.model.JsonGlobalResult
import com.tormeren.lajibranch.viewmodel2.Resource
import com.tormeren.lajibranch.viewmodel2.UiState
import com.dratetia.support.api.ApiClient
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.File

class RecognitionRepository : BaseObject() {
    private val weatherService = ApiClient.create(WeatherApi::class.java)

    /**
     * 上传图片，并解析
     */
    fun recognizeImage(url: String): LiveData<Resource<List<String>>> {
        val liveData = MutableLiveData<Resource<List<String>>>()
        // The path is wrapped as it is; the file's bytes are read when the request body is
        // written, not here.
        val file = File(url)
        val mediaType = MediaType.parse("multipart/form-data")
        val imgPartBody = RequestBody.create(mediaType, file)
        // The form field is named "image" and carries the file's own name, so a path ending in
        // a.jpg is sent as a.jpg.
        val img = MultipartBody.Part.createFormData("image", file.name, imgPartBody)
        val service = createService(GarbageApi::class.java)
        val call = service.uploadImageTags(img)
        call.enqueue(object : Callback<JsonGlobalResult<List<String>>> {
            override fun onFailure(call: Call<JsonGlobalResult<List<String>>>?, t: Throwable?) {
                liveData.value = Resource.fromState(UiState.Error(t?.message, t))
            }

            override fun onResponse(call: Call<JsonGlobalResult<List<String>>>?, response: Response<JsonGlobalResult<List<String>>>?) {
                // A null response, a non-2xx status and an empty body all lead to the same generic
                // error.
                val result = if (response != null && response.isSuccessful) response.body() else null
                if (result != null) {
                    if (result.code == 0) {
                        liveData.value = Resource.fromData(result.data)
                    } else {
                        // A business code other than 0 uses the server's message, or the generic
                        // one when that message is null or empty. For example, code 5 with msg ""
                        // yields the generic text.
                        val msg = if (result.msg == null || result.msg!!.isEmpty()) {
                            "服务器异常，无法获取数据"
                        } else result.msg
                        liveData.value = Resource.fromState(UiState.Error(msg))
                    }

                } else {
                    liveData.value =
                        Resource.fromState(UiState.Error("服务器异常，无法获取数据"))
                }
            }
        })
        return liveData
    }


    /**
     * 获取首页天气数据
     */
    fun fetchWeather(cityCode: String?, addressCode: String?): LiveData<HomeServiceWeatherModel> {
        val liveData = MutableLiveData<HomeServiceWeatherModel>()
        val call: Call<JsonGlobalResult<HomeServiceWeatherModel>> =
            weatherService.getCityWeather(cityCode, addressCode)

        call.enqueue(object : Callback<JsonGlobalResult<HomeServiceWeatherModel>> {
            override fun onFailure(
                call: Call<JsonGlobalResult<HomeServiceWeatherModel>>,
                t: Throwable,
            ) {
                // Network failures publish null, the same value a server-side failure produces.
                liveData.value = null
            }

            override fun onResponse(
                call: Call<JsonGlobalResult<HomeServiceWeatherModel>>,
                response: Response<JsonGlobalResult<HomeServiceWeatherModel>>,
            ) {
                val body = response.body()
                // The body is wrapped in a ResponseResult and immediately unwrapped, so observers
                // get the data on success and null otherwise. A failure therefore cannot be told
                // apart from a successful response whose data is null.
                val loadResult =
                    if (body != null && response.isSuccessful && body.code == 0) {
                        ResponseResult(true, body.data, LoadResult.success())
                    } else {
                        ResponseResult<HomeServiceWeatherModel>(
                            false,
                            networkState = LoadResult.failure(
                                body?.msg, null
                            )
                        )
                    }
                liveData.value = if (loadResult.success) loadResult.data else null
            }
        })
        return liveData
    }
}
