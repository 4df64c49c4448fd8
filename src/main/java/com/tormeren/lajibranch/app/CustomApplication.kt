/*
 * Application subclass that sets up the app's shared services at start-up. onCreate first stores
 * itself as the global context and builds a Gson configuration with number adapters. It then
 * initialises the API client, remote config, analytics, Courier, the garbage database, the garbage
 * fetch and push, in that order. The companion holds envMode, which is read both by ApiClient and
 * by the isTestEnv and isPrePublishEnv checks.
 */
package com.tormeren.lajibranch.app

import android.app.Application

import androidx.appcompat.app.AppCompatDelegate
import androidx.multidex.MultiDexApplication
import cn.branonex.analytics.Analytics
import com.dratetia.support.api.ApiClient
import com.dratetia.support.config.ConfigManager
import com.dratetia.support.courier.Courier
import com.google.gson.GsonBuilder
import com.tormeren.lajibranch.database.GarbageDatabase
import com.tormeren.lajibranch.helper.GarbageCache
import com.tormeren.lajibranch.helper.PushManager
import com.tormeren.lajibranch.api.logging.LoggingInterceptor
import com.tormeren.lajibranch.json.DoubleTypeAdapter
import com.tormeren.lajibranch.json.FloatTypeAdapter
import com.tormeren.lajibranch.json.IntegerTypeAdapter
import com.tormeren.lajibranch.json.LongTypeAdapter

class CustomApplication: MultiDexApplication(){
    companion object {
        /**
         * Assigned in onCreate; as a lateinit, reading it earlier throws
         * UninitializedPropertyAccessException.
         */
        lateinit var appContext: Application

        /**
         * Passed to ApiClient as it stands. The getters below treat 1 as pre-publish and 2 as
         * test, so any other value counts as neither.
         */
        var envMode: Int = 0

        val isTestEnv: Boolean
            get() = envMode == 2

        val isPrePublishEnv: Boolean
            get() = envMode == 1

        /**
         * Runs once when the class is initialised and turns on vector drawables loaded from
         * resources. It calls the setter only if the flag is not already on.
         */
        init {
            //支持 vector 格式
            if (!AppCompatDelegate.isCompatVectorFromResourcesEnabled()) {
                AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Assigned before every other step, because AnalyticsTracker and AppCourierServer read
        // appContext through the companion.
        appContext = this
        // Numbers the servers send as "" or "null" read as 0, boxed or not.
        val gsonBuilder = GsonBuilder()
            .registerTypeAdapter(Int::class.java, IntegerTypeAdapter())
            .registerTypeAdapter(Int::class.javaObjectType, IntegerTypeAdapter())
            .registerTypeAdapter(Long::class.java, LongTypeAdapter())
            .registerTypeAdapter(Long::class.javaObjectType, LongTypeAdapter())
            .registerTypeAdapter(Float::class.java, FloatTypeAdapter())
            .registerTypeAdapter(Float::class.javaObjectType, FloatTypeAdapter())
            .registerTypeAdapter(Double::class.java, DoubleTypeAdapter())
            .registerTypeAdapter(Double::class.javaObjectType, DoubleTypeAdapter())
        // envMode is read at this point, so it must hold the intended value before onCreate runs.
        // LoggingInterceptor is the only interceptor supplied, and the Gson builder with the
        // number adapters goes to the client unchanged.
        ApiClient.init(this, envMode, listOf(LoggingInterceptor()), null, gsonBuilder)
        // Remote configuration is refreshed using this fixed key.
        ConfigManager.getInstance().refresh(this, "garbageclassificationandroid")
        Analytics.init(this, AnalyticsTracker)
        // Courier is given the modules "app" and "clfeedback". AppCourierServer is the class
        // exported under "app".
        Courier.getInstance().init(this, arrayOf("app", "clfeedback"))
        // The database is opened before the garbage fetch and push setup that follow it.
        GarbageDatabase.open(this)
        GarbageCache.fetchGarbage()
        PushManager.init(this)
    }
}
