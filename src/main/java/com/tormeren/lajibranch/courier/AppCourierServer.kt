/*
 * A CourierServer exported under the module name "app", which CustomApplication passes to
 * Courier.init. Other modules can reach the app's environment flags, location details and push
 * client id through it. It can also open a URL in CommonBrowserActivity.
 */
package com.tormeren.lajibranch.courier

import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri

import com.tormeren.lajibranch.app.CustomApplication
import com.tormeren.lajibranch.helper.PushManager
import com.tormeren.lajibranch.ui.CommonBrowserActivity
import com.dratetia.support.courier.api.CourierServer
import com.dratetia.support.courier.annotation.CourierExported
import com.dratetia.support.location.LocationUtils

/**
 * AppCourierServer - App模块发布的Courier Server
 */
@CourierExported("app")
public class AppCourierServer : CourierServer {

    override fun onApplication(moduleName: String) {
    }

    fun isTestEvn():Boolean {
        return CustomApplication.isTestEnv
    }

    fun isPrePublishEvn():Boolean {
        return CustomApplication.isPrePublishEnv
    }

    fun getCity():String {
        return LocationUtils.getCity(CustomApplication.appContext)
    }

    /**
     * This value comes from LocationUtils, not from AppPrefs.currentCityCode, which
     * AnalyticsTracker reports.
     */
    fun getCityCode(): String {
        return LocationUtils.getGaodCityCode(CustomApplication.appContext)
    }

    fun getDeviceToken(): String? {
        return PushManager.getClientId(CustomApplication.appContext)
    }

    /**
     * Returns an empty list every time, never null.
     */
    fun getCarNumber(): List<String?>? {
        return listOf()
    }

    fun openUrl(context: Context, url: String, title: String) {
        val intent = Intent(context, CommonBrowserActivity::class.java)
        intent.putExtra("url", url)
        intent.putExtra("title", title)
        //判断context是否是Application
        if (context is Application) {
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
        context.startActivity(intent)
    }

    /**
     * Returns false for every uri, reporting the scheme as not handled.
     */
    fun handleScheme(context: Context, uri: Uri): Boolean {
        return false
    }

    fun onAppStart() {
    }

    fun onAppExit() {

    }
}
