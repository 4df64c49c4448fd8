/*
 * Bridges a CLWebView page to the hosting BrowserFragment. JavaScript bridge calls arrive through
 * the CLWebView.JsListener overrides and act on the toolbar, the activity window, stored location
 * or runtime permissions. They answer the page through replyCallback, which always hands the
 * JsCallbackResult to browser.reply on the main thread. Page lifecycle callbacks (start, finish,
 * errors, title, progress, URL overriding, request interception, deep links) are only forwarded to
 * the optional WebViewListener, so with no listener they do nothing and the override and intercept
 * methods return null. The last title from setTitle is kept for pages opened through openUrl.
 */
package com.tormeren.lajibranch.browser

import android.Manifest
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.GeolocationPermissions
import android.webkit.PermissionRequest
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.isVisible

import com.tormeren.lajibranch.R
import com.tormeren.lajibranch.helper.EventReporter
import com.tormeren.lajibranch.ui.BrowserFragment
import com.tormeren.lajibranch.ui.CommonBrowserActivity
import com.dratetia.libraries.clui.toolbar.ClToolbar
import com.dratetia.support.clwebview.CLWebView
import com.dratetia.support.clwebview.CLWebViewOption
import com.dratetia.support.clwebview.JsCallbackResult
import com.dratetia.support.location.LocationUtils
import com.dratetia.support.permission.PermissionRequest2
import com.dratetia.support.permission.a.MultiPermissionCallback
import com.dratetia.support.permission.b.Permission
import com.dratetia.support.util.display.DensityUtil
import com.dratetia.support.utils.statusbar.StatusBarUtils

/**
 * toolbar is optional, and every method that touches it checks for null first: setToolbarVisible
 * still replies without a toolbar, while setRightButton returns without replying.
 */
class CommonBrowserWebClient(
    private val fragment: BrowserFragment,
    private val browser: CLWebView,
    private val toolbar: ClToolbar?
) : CLWebView.JsListener {

    /**
     * Resolved once at construction with requireContext, which throws if the fragment is not
     * attached, so this client must be created once the fragment has a context; permission
     * requests, location reads and event logging all use it.
     */
    private val context: Context = fragment.requireContext()
    /**
     * Main-thread handler, created lazily on the first reply that arrives off the main thread.
     */
    private val handler by lazy { Handler(Looper.getMainLooper()) }
    /**
     * Last non-null title received from setTitle; openUrl passes it to the next browser activity,
     * and it stays null until the page sets one.
     */
    private var title: String? = null
    /**
     * Receiver for the forwarded WebView callbacks; may be null or replaced at any time via
     * setWebViewListener.
     */
    private var webViewListener: WebViewListener? = null

    /**
     * Callbacks the owner implements for page lifecycle, errors, SSL errors, URL overriding,
     * request interception and deep links, each called from the matching JsListener override.
     */
    interface WebViewListener {
        fun onReceivedError(webView: WebView, url: String)

        fun onPageFinished(webView: WebView, url: String)

        fun onPageStarted(webView: WebView, url: String?, favicon: Bitmap?)

        fun onTitleChanged(title: String?)

        fun onProgressChanged(webView: WebView, progress: Int)

        fun onReceivedSslError(webView: WebView, handler: SslErrorHandler, error: SslError)

        /**
         * The returned string becomes the result of shouldOverrideUrl unchanged.
         */
        fun resolveUrlOverride(webView: WebView, url: String, isFromRedirect: Boolean): String?

        fun interceptUrlRequest(webView: WebView, url: String): WebResourceResponse?

        fun interceptRequest(webView: WebView, request: WebResourceRequest): WebResourceResponse?

        fun onDeepLink(uri: Uri)
    }

    fun setWebViewListener(listener: WebViewListener?) {
        this.webViewListener = listener
    }

    override fun setPageSupport(
        supportShare: Int,
        supportLocation: Int,
        callbackMsg: JsCallbackResult?
    ) {
    }

    override fun callPay(callUpperPay: Int, callbackMsg: JsCallbackResult?) {
    }

    override fun openUri(url: Uri?) {

    }

    override fun getUserInfo(
        callbackMsg: JsCallbackResult?
    ) {
    }

    override fun setWebViewOption(
        callbackMsg: JsCallbackResult?,
        clWebViewOption: CLWebViewOption?
    ) {

    }

    override fun copyText(
        string: String?,
        callbackMsg: JsCallbackResult?
    ) {
    }

    override fun share(
        shareContent: String?,
        share_params: String?,
        callbackMsg: JsCallbackResult?
    ) {
    }

    override fun shareToPlatform(
        url: String?,
        thumb: String?,
        platform: String?,
        extra: String?,
        callbackMsg: JsCallbackResult?
    ) {
    }

    override fun pay(
        needPayResult: String?,
        request: String?,
        trade_no: String?,
        extParams: String?,
        returnUrl: String?,
        notifyUrl: String?,
        device: Boolean?,
        callbackMsg: JsCallbackResult?
    ) {
    }

    override fun getDeviceInfo(callbackMsg: JsCallbackResult?) {

    }

    override fun checkVersion(version: String?, domain_version: String?, callbackMsg: JsCallbackResult?) {
    }

    override fun syncVerifyCode(
        openId: String?,
        openIdSig: String?,
        vCode: String?,
        callId: String?,
        callbackMsg: JsCallbackResult?
    ) {
    }

    override fun setOptionMenuHidden(hidden: Boolean, callbackMsg: JsCallbackResult?) {
    }

    override fun requestLogin(callbackMsg: JsCallbackResult?) {
    }

    override fun openExternalUrl(url: String?, callbackMsg: JsCallbackResult?) {

    }

    override fun syncServicePoint(callId: String?, openId: String?, callbackMsg: JsCallbackResult?) {
    }

    override fun showTimePicker(
        pickerId: String?,
        formTime: String?,
        toTime: String?,
        natureString: String?,
        callbackMsg: JsCallbackResult?
    ) {
    }

    override fun backToHome(callbackMsg: JsCallbackResult?) {
    }

    override fun bindWechat(unionid: String?, openid: String?, callbackMsg: JsCallbackResult?) {

    }

    override fun onShareImageProgress(callbackMsg: JsCallbackResult?) {
    }

    override fun openShopStreet(category: String?, callbackMsg: JsCallbackResult?) {

    }

    override fun onFormSubmitted(from: String?, callbackMsg: JsCallbackResult?) {

    }

    override fun uploadImage(callbackMsg: JsCallbackResult?) {
    }

    override fun onShopManagerAction(value: String?, callbackMsg: JsCallbackResult?) {

    }

    override fun setBackCallback(callback: String?, callbackMsg: JsCallbackResult?) {
    }

    override fun startCarEvaluation(callbackMsg: JsCallbackResult?) {

    }

    override fun payOrder(orderId: String?, callbackMsg: JsCallbackResult?) {
    }

    override fun getAppVersion(callbackMsg: JsCallbackResult?) {
    }

    override fun setCloseCallback(callback: String?, callbackMsg: JsCallbackResult?) {
    }

    override fun refreshUserInfo(callbackMsg: JsCallbackResult?) {
    }

    override fun scanQrCode(callbackMsg: JsCallbackResult?) {
    }

    override fun switchUser(callbackMsg: JsCallbackResult?) {
    }

    override fun onCheckInSuccess(callbackMsg: JsCallbackResult?) {
    }

    /**
     * Configures the toolbar overflow menu from a page request, and does nothing without a
     * toolbar. isSupportCallback shows or hides the more button; isRefresh makes the navigation
     * click finish the host activity, which is skipped if the fragment is detached by then.
     */
    override fun updateMenu(
        isSupportCallback: Boolean,
        menu: MutableList<String>?,
        show: Boolean,
        isRefresh: Boolean
    ) {
        if (toolbar != null) {
            toolbar.setMenuItemVisible(R.id.menu_browser_more, isSupportCallback)
            if (isRefresh) {
                toolbar.setNavigationOnClickListener { (fragment.activity ?: return@setNavigationOnClickListener).finish() }
            }

            // A null or empty list shows all three sub-items. Otherwise open-with-browser and
            // refresh show only when their keys are listed, and share always shows; for example
            // ["menu:refresh"] shows refresh and share and hides open-with-browser.
            if (menu == null || menu.isEmpty()) {
                toolbar.setMenuItemVisible(R.id.sub_menu_open_with_browser, true)
                toolbar.setMenuItemVisible(R.id.sub_menu_refresh, true)
                toolbar.setMenuItemVisible(R.id.sub_menu_share, true)
            } else {
                if (menu.contains("menu:openWithBrowser")) {
                    toolbar.setMenuItemVisible(R.id.sub_menu_open_with_browser, true)
                    menu.remove("menu:openWithBrowser")
                } else {
                    toolbar.setMenuItemVisible(R.id.sub_menu_open_with_browser, false)
                }
                if (menu.contains("menu:refresh")) {
                    toolbar.setMenuItemVisible(R.id.sub_menu_refresh, true)
                    menu.remove("menu:refresh")
                } else {
                    toolbar.setMenuItemVisible(R.id.sub_menu_refresh, false)
                }
                toolbar.setMenuItemVisible(R.id.sub_menu_share, true)
            }
        }
    }

    /**
     * Maps the page's media requests to runtime permissions: video capture needs CAMERA and audio
     * capture RECORD_AUDIO, while other resource types add nothing. If any permission is needed,
     * PermissionRequest2 asks for all of them at once and PermissionCallback answers the WebView
     * later; if none is needed, every requested resource is granted at once. For example a request
     * for video and audio asks for CAMERA and RECORD_AUDIO together.
     */
    override fun onPermissionRequest(request: PermissionRequest) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val resources = request.resources
            val permission: MutableList<String> = ArrayList()
            for (value in resources) {
                when (value) {
                    PermissionRequest.RESOURCE_VIDEO_CAPTURE ->
                        permission.add(Manifest.permission.CAMERA)

                    PermissionRequest.RESOURCE_AUDIO_CAPTURE ->
                        permission.add(Manifest.permission.RECORD_AUDIO)
                }
            }
            if (permission.size > 0) {
                PermissionRequest2.request(
                    context, permission.toTypedArray(),
                    PermissionCallback(request, resources)
                )
            } else {
                request.grant(request.resources)
            }
        }
    }

    /**
     * Answers a pending WebView PermissionRequest from the runtime permission result. A grant
     * passes the full original resource array, including resources that needed no permission,
     * while a rationale prompt or a denial denies the whole request.
     */
    private class PermissionCallback(
        private val request: PermissionRequest,
        private val resources: Array<String>
    ) : MultiPermissionCallback {
        override fun onRationale(permissions: List<Permission>) {
            request.deny()
        }

        override fun onGranted(permissions: List<Permission>) {
            request.grant(resources)
        }

        override fun onDenied(permissions: List<Permission>) {
            request.deny()
        }

        override fun onComplete() {}
    }

    /**
     * Shows or hides the toolbar if present and replies either way, without setting a result.
     */
    override fun setToolbarVisible(visible: Boolean, callbackMsg: JsCallbackResult) {
        if (toolbar != null) {
            toolbar.isVisible = visible
        }
        replyCallback(callbackMsg)
    }

    /**
     * Forwards page analytics events to EventReporter; a null event name is dropped, while data
     * may be null.
     */
    override fun onEvent(event: String?, data: String?) {
        if (event != null) {
            EventReporter.logEvent(context, event, data)
        }
    }

    /**
     * Replies with cached location only when a latitude is stored. A non-blank latitude adds
     * longitude, city codes, region names and address with result 1, and a blank one sends result
     * -1 with no data. Preference values may be null, since null is their default.
     */
    override fun getLocationInfo(callbackMsg: JsCallbackResult) {
        val lat = LocationUtils.getLatitude(context)
        if (lat.isNotBlank()) {
            callbackMsg.putData("gcjLat", lat)
            callbackMsg.putData("gcjLng", LocationUtils.getLongitude(context))
            callbackMsg.putData("gaodCityCode", LocationUtils.getGaodCityCode(context))
            callbackMsg.putData("gdAdCode", LocationUtils.getPreference(context, "pre_location_adcode", null))
            callbackMsg.putData("country", LocationUtils.getPreference(context, "pre_location_country", null))
            callbackMsg.putData("province", LocationUtils.getPreference(context, "pre_location_province", null))
            callbackMsg.putData("city", LocationUtils.getCity(context))
            callbackMsg.putData("district", LocationUtils.getPreference(context, "pre_location_district", null))
            callbackMsg.putData("address", LocationUtils.getAddress(context))
            callbackMsg.setResult(1)
            replyCallback(callbackMsg)
        } else {
            callbackMsg.setResult(-1)
            replyCallback(callbackMsg)
        }
    }

    /**
     * Finishing does not return early from this method, so the reply is still sent after the
     * activity is asked to finish.
     */
    override fun closePage(callbackMsg: JsCallbackResult) {
        fragment.activity?.finish()
        replyCallback(callbackMsg)
    }

    /**
     * A null title is ignored, so the stored title and the toolbar text keep their previous value.
     */
    override fun setTitle(title: String?) {
        if (title == null) {
            return
        }
        this.title = title
        if (toolbar != null) {
            toolbar.setMiddleTitle(title)
        }
    }

    /**
     * Opens url in a new browser activity with the current stored title and reports result 1
     * immediately, not after the new page loads.
     */
    override fun openUrl(url: String, callbackMsg: JsCallbackResult) {
        CommonBrowserActivity.launch(context, url, this.title)
        callbackMsg.setResult(1)
        replyCallback(callbackMsg)
    }

    override fun notifyFailure(callbackMsg: JsCallbackResult) {
        callbackMsg.setResult(-1)
        replyCallback(callbackMsg)
    }

    /**
     * Modes 1 and 2 assign the decor view flags for fullscreen or visible, and assigning replaces
     * all earlier flags rather than adding to them. Modes 3 and 4 turn the light status bar off or
     * on. Each known mode replies with message ok and code 1; any other value, null included, gets
     * code -1 with an error message. With no activity the reply carries neither message nor code.
     */
    override fun setStatusBarMode(mode: String?, callbackMsg: JsCallbackResult) {
        val activity = fragment.activity
        if (activity != null) {
            when (mode) {
                "1" -> {
                    activity.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN
                    callbackMsg.setMessage("ok")
                    callbackMsg.putData("code", 1)
                }

                "2" -> {
                    activity.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
                    callbackMsg.setMessage("ok")
                    callbackMsg.putData("code", 1)
                }

                "3" -> {
                    StatusBarUtils.setLightStatusBar(activity, false)
                    callbackMsg.setMessage("ok")
                    callbackMsg.putData("code", 1)
                }

                "4" -> {
                    StatusBarUtils.setLightStatusBar(activity, true)
                    callbackMsg.setMessage("ok")
                    callbackMsg.putData("code", 1)
                }

                else -> {
                    callbackMsg.setMessage("无法识别的类型")
                    callbackMsg.putData("code", -1)
                }
            }
        }
        replyCallback(callbackMsg)
    }

    /**
     * Replies with the status bar height under key height; with a null callbackMsg the height is
     * read but nothing is sent.
     */
    override fun getStatusBarHeight(callbackMsg: JsCallbackResult?) {
        val height = StatusBarUtils.getHeight(context)
        if (callbackMsg != null) {
            callbackMsg.putData("height", height)
            replyCallback(callbackMsg)
        }
    }

    /**
     * Rebuilds the toolbar's right-hand action on each call. All menu items and any earlier image
     * view are removed first, so repeated calls replace rather than stack. Non-blank text wins
     * over imgUrl; if both are blank, the toolbar is left with no menu items.
     */
    override fun setRightButton(
        text: String?, imgUrl: String?, callbackFun: String?, callbackMsg: JsCallbackResult?
    ) {
        if (toolbar == null) {
            return
        }
        val menu = toolbar.menu
        menu.clear()

        // 移除图片
        val option = toolbar.findViewById<View>(R.id.navigation_custom_img_menu)
        // Found by the fixed id assigned below, so only an image view added by an earlier call is
        // removed.
        if (option != null) {
            toolbar.removeView(option)
        }
        if (!text.isNullOrBlank()) {
            // 显示文字
            val item = menu.add(Menu.NONE, Menu.NONE, Menu.NONE, text)
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            // Each tap evaluates callbackFun as a global call (a callbackFun of onMore runs
            // onMore();), then replies result 1 on the same callbackMsg; returning true consumes
            // the click.
            item.setOnMenuItemClickListener {
                if (!callbackFun.isNullOrBlank()) {
                    // 回调到网页
                    CLWebView.evaluateJavascript(browser, "$callbackFun();")
                }
                if (callbackMsg != null) {
                    callbackMsg.setResult(1)
                    replyCallback(callbackMsg)
                }
                return@setOnMenuItemClickListener true
            }
        } else {
            if (imgUrl.isNullOrBlank()) {
                return
            }
            // 显示图片
            val imgMenu = AppCompatImageView(context)
            imgMenu.id = R.id.navigation_custom_img_menu
            // Sized 15dp square, pinned to the end and vertically centred, 8dp from the right
            // edge.
            val imgMenuSize = DensityUtil.dp2px(15f)
            val layoutParams = FrameLayout.LayoutParams(imgMenuSize, imgMenuSize)
            layoutParams.gravity = Gravity.END or Gravity.CENTER_VERTICAL
            layoutParams.rightMargin = DensityUtil.dp2px(8f)
            imgMenu.setLayoutParams(layoutParams)
            toolbar.addView(imgMenu)

            imgMenu.setBackgroundColor(Color.BLACK)
            // Same click handling as the text item: run callbackFun if given, then reply result 1.
            imgMenu.setOnClickListener { v: View? ->
                if (!callbackFun.isNullOrBlank()) {
                    CLWebView.evaluateJavascript(browser, "$callbackFun();")
                }
                if (callbackMsg != null) {
                    // 回调到网页
                    callbackMsg.setResult(1)
                    replyCallback(callbackMsg)
                }
            }
        }
    }

    override fun onProgressChanged(view: WebView, newProgress: Int) {
        webViewListener?.onProgressChanged(view, newProgress)
    }

    /**
     * Returning false means this client does not keep filePathCallback, so no file picker is
     * offered from here.
     */
    override fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri?>?>?,
        fileChooserParams: WebChromeClient.FileChooserParams?
    ): Boolean {
        return false
    }

    override fun onReceivedTitle(view: WebView, title: String?) {
        webViewListener?.onTitleChanged(title)
    }

    override fun onReceivedError(view: WebView, errorCode: Int, description: String?, failingUrl: String) {
        webViewListener?.onReceivedError(view, failingUrl)
    }

    override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
        webViewListener?.onReceivedSslError(view, handler, error)
    }

    /**
     * Allows geolocation for every requesting origin without asking; the final false means the
     * grant is not retained, so the next request comes here again.
     */
    override fun onGeolocationPermissionsShowPrompt(
        origin: String?,
        callback: GeolocationPermissions.Callback
    ) {
        callback.invoke(origin, true, false)
    }

    override fun onPageStarted(
        view: WebView,
        url: String?,
        favicon: Bitmap?
    ) {
        webViewListener?.onPageStarted(view, url, favicon)
    }

    override fun onPageFinished(view: WebView, url: String) {
        webViewListener?.onPageFinished(view, url)
    }

    override fun shouldOverrideUrl(view: WebView, url: String, isFromRedirect: Boolean): String? {
        return webViewListener?.resolveUrlOverride(view, url, isFromRedirect)
    }

    override fun shouldInterceptRequest(
        view: WebView,
        request: WebResourceRequest
    ): WebResourceResponse? {
        return webViewListener?.interceptRequest(view, request)
    }

    override fun shouldInterceptUrl(view: WebView, url: String): WebResourceResponse? {
        return webViewListener?.interceptUrlRequest(view, url)
    }

    override fun onDeepLink(uri: Uri) {
        webViewListener?.onDeepLink(uri)
    }

    /**
     * Sends the reply on the main thread, directly when already on it; otherwise it is posted to
     * the main handler and goes out after this method has returned.
     */
    private fun replyCallback(callbackMsg: JsCallbackResult) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            browser.reply(callbackMsg)
        } else {
            handler.post { browser.reply(callbackMsg) }
        }
    }

}
