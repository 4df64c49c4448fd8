package com.tormeren.lajibranch.app

import android.app.Application

import androidx.appcompat.app.AppCompatDelegate
import androidx.multidex.MultiDexApplication

class CustomApplication: MultiDexApplication(){
    companion object {
        lateinit var appContext: Application

        /**
         * 2 means test and 1 means pre-publish. Any other value counts as neither.
         */
        var envMode: Int = 0

        val isTestEnv: Boolean
            get() = envMode == 2

        val isPrePublishEnv: Boolean
            get() = envMode == 1

        /**
         * Runs once, when the companion class is first initialised.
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
        // appContext is lateinit, so reading it before this line runs throws.
        appContext = this
    }
}
