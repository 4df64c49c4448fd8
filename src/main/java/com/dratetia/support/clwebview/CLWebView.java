package com.dratetia.support.clwebview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 统一的 WebView：页面事件与 JSBridge 调用交给 {@link JsListener}
 */
public class CLWebView extends WebView {

    /**
     * What the chrome client reports.
     */
    public interface Listener {
        void onProgressChanged(WebView view, int newProgress);

        void onReceivedTitle(WebView view, String title);

        void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback);

        void onPermissionRequest(PermissionRequest request);

        /**
         * Its default in JsListener maps onto updateMenu, so changing either signature changes how
         * the page's init is read.
         */
        void onBridgeInit(boolean menuShow, List<String> menu, boolean titleBarShow, boolean backToClose);

        void onShare(JsCallbackResult callback, ShareInfo shareInfo);

        boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams);
    }

    /**
     * The page's bridge calls and the page events.
     */
    public interface JsListener extends Listener {
        @Override
        default void onBridgeInit(boolean menuShow, List<String> menu, boolean titleBarShow, boolean backToClose) {
            // Arguments pass by position, so menuShow arrives as isSupportCallback, titleBarShow
            // as show and backToClose as isRefresh.
            updateMenu(menuShow, menu, titleBarShow, backToClose);
        }

        @Override
        default void onShare(JsCallbackResult callback, ShareInfo shareInfo) {
            // Only defaultMessage is used; the per-channel items are left to listeners that
            // override onShare.
            ShareInfo.ShareItem item = shareInfo.defaultMessage;
            // A null defaultMessage still shares, with null url and thumb; channel becomes the
            // platform and extra is sent as its JSON text.
            shareToPlatform(item == null ? null : item.link, item == null ? null : item.imgUrl, shareInfo.channel,
                    shareInfo.extra == null ? null : shareInfo.extra.toString(), callback);
        }

        void setPageSupport(int supportShare, int supportLocation, JsCallbackResult callbackMsg);

        void callPay(int callUpperPay, JsCallbackResult callbackMsg);

        void openUri(Uri url);

        void getUserInfo(JsCallbackResult callbackMsg);

        void setWebViewOption(JsCallbackResult callbackMsg, CLWebViewOption clWebViewOption);

        void copyText(String string, JsCallbackResult callbackMsg);

        void share(String shareContent, String shareParams, JsCallbackResult callbackMsg);

        void shareToPlatform(String url, String thumb, String platform, String extra, JsCallbackResult callbackMsg);

        void pay(String needPayResult, String request, String tradeNo, String extParams, String returnUrl,
                 String notifyUrl, Boolean device, JsCallbackResult callbackMsg);

        void getDeviceInfo(JsCallbackResult callbackMsg);

        void checkVersion(String version, String domainVersion, JsCallbackResult callbackMsg);

        void syncVerifyCode(String openId, String openIdSig, String vCode, String callId, JsCallbackResult callbackMsg);

        void setOptionMenuHidden(boolean hidden, JsCallbackResult callbackMsg);

        void requestLogin(JsCallbackResult callbackMsg);

        void openExternalUrl(String url, JsCallbackResult callbackMsg);

        void syncServicePoint(String callId, String openId, JsCallbackResult callbackMsg);

        void showTimePicker(String pickerId, String formTime, String toTime, String natureString, JsCallbackResult callbackMsg);

        void backToHome(JsCallbackResult callbackMsg);

        void bindWechat(String unionid, String openid, JsCallbackResult callbackMsg);

        void onShareImageProgress(JsCallbackResult callbackMsg);

        void openShopStreet(String category, JsCallbackResult callbackMsg);

        void onFormSubmitted(String from, JsCallbackResult callbackMsg);

        void uploadImage(JsCallbackResult callbackMsg);

        void onShopManagerAction(String value, JsCallbackResult callbackMsg);

        void setBackCallback(String callback, JsCallbackResult callbackMsg);

        void startCarEvaluation(JsCallbackResult callbackMsg);

        void payOrder(String orderId, JsCallbackResult callbackMsg);

        void getAppVersion(JsCallbackResult callbackMsg);

        void setCloseCallback(String callback, JsCallbackResult callbackMsg);

        void refreshUserInfo(JsCallbackResult callbackMsg);

        void scanQrCode(JsCallbackResult callbackMsg);

        void switchUser(JsCallbackResult callbackMsg);

        void onCheckInSuccess(JsCallbackResult callbackMsg);

        void updateMenu(boolean isSupportCallback, List<String> menu, boolean show, boolean isRefresh);

        void setToolbarVisible(boolean visible, JsCallbackResult callbackMsg);

        void onEvent(String event, String data);

        void getLocationInfo(JsCallbackResult callbackMsg);

        void closePage(JsCallbackResult callbackMsg);

        void setTitle(String title);

        void openUrl(String url, JsCallbackResult callbackMsg);

        void notifyFailure(JsCallbackResult callbackMsg);

        void setStatusBarMode(String mode, JsCallbackResult callbackMsg);

        void getStatusBarHeight(JsCallbackResult callbackMsg);

        void setRightButton(String text, String imgUrl, String callbackFun, JsCallbackResult callbackMsg);

        void onReceivedError(WebView view, int errorCode, String description, String failingUrl);

        void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error);

        void onPageStarted(WebView view, String url, Bitmap favicon);

        void onPageFinished(WebView view, String url);

        /**
         * @return the url to load instead, or null to load this one
         */
        String shouldOverrideUrl(WebView view, String url, boolean isFromRedirect);

        WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request);

        WebResourceResponse shouldInterceptUrl(WebView view, String url);

        void onDeepLink(Uri uri);
    }

    /**
     * Kept in a field so setJsListener can hand the listener to it after construction.
     */
    private final WebViewChromeClient chromeClient = new WebViewChromeClient();
    private JsListener jsListener;

    public CLWebView(Context context) {
        this(context, null);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public CLWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Bridge pages need JavaScript, and DOM storage must be on for localStorage to work.
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        setWebChromeClient(chromeClient);
        setWebViewClient(new PageClient());
        // DownloadStartListener is given the view's context rather than the page's.
        setDownloadListener(new DownloadStartListener(context));
    }

    /**
     * Passing null detaches the listener. Page events are then dropped, and navigation and SSL
     * errors fall back to WebView defaults.
     */
    public void setJsListener(JsListener listener) {
        this.jsListener = listener;
        chromeClient.setListener(listener);
    }

    /**
     * The page's title has arrived; the listener hears of it right after.
     */
    void onTitleReceived(WebView view) {
    }

    /**
     * A bridge call other than init and doShare: {@code __CL__JSBridge__name|{"callbackId":..,...}}, its
     * arguments under the names the listener gives them. An unknown name answers the page with a failure.
     */
    void onBridgeCall(String function, String param) {
        // Without a listener the call is dropped and the page never hears back.
        if (jsListener == null) {
            return;
        }
        JSONObject params;
        // Malformed JSON is treated as an empty object, so every argument takes its missing value
        // and callbackId is empty.
        try {
            params = new JSONObject(param);
        } catch (JSONException e) {
            params = new JSONObject();
        }
        // A missing callbackId reaches create as an empty string, not null.
        JsCallbackResult callback = JsCallbackResult.create(params.optString("callbackId"));
        // function must not be null, because a switch on a null String throws.
        switch (function) {
            case "setTitle":
                // The null fallback makes a missing title arrive as null rather than "".
                jsListener.setTitle(params.optString("title", null));
                break;
            case "setToolbarVisible":
                // A missing or non-boolean visible arrives as false; the text "true" counts as
                // true.
                jsListener.setToolbarVisible(params.optBoolean("visible"), callback);
                break;
            case "onEvent":
                jsListener.onEvent(params.optString("event", null), params.optString("data", null));
                break;
            case "getLocationInfo":
                jsListener.getLocationInfo(callback);
                break;
            case "closePage":
                jsListener.closePage(callback);
                break;
            case "openUrl":
                // Unlike the other text arguments, a missing url arrives as "" rather than null.
                jsListener.openUrl(params.optString("url"), callback);
                break;
            case "setStatusBarMode":
                jsListener.setStatusBarMode(params.optString("mode", null), callback);
                break;
            case "getStatusBarHeight":
                jsListener.getStatusBarHeight(callback);
                break;
            case "setRightButton":
                jsListener.setRightButton(params.optString("text", null), params.optString("imgUrl", null),
                        params.optString("callbackFun", null), callback);
                break;
            default:
                // An unknown name still answers, so the page's callback is not left waiting.
                jsListener.notifyFailure(callback);
        }
    }

    /**
     * Runs the page's callback (named by the call's callbackId) with the result.
     */
    public void reply(JsCallbackResult result) {
        // An empty callbackId means the page asked for no answer, so nothing runs.
        if (!TextUtils.isEmpty(result.callbackId)) {
            // The script calls the page function by name: callbackId "cb_1" gives cb_1(<json>);.
            evaluateJavascript(this, result.callbackId + "(" + result.toJsonString() + ");");
        }
    }

    /**
     * Like every WebView call, this must run on the UI thread; the script's return value is
     * discarded.
     */
    public static void evaluateJavascript(WebView webView, String script) {
        webView.evaluateJavascript(script, null);
    }

    private class PageClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (jsListener != null) {
                jsListener.onPageStarted(view, url, favicon);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (jsListener != null) {
                jsListener.onPageFinished(view, url);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            if (jsListener != null) {
                jsListener.onReceivedError(view, errorCode, description, failingUrl);
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            if (jsListener != null) {
                // Once the listener takes the error it must call proceed() or cancel() on handler
                // itself; super is not called.
                jsListener.onReceivedSslError(view, handler, error);
            } else {
                // Without a listener WebViewClient's default applies and the load is cancelled.
                super.onReceivedSslError(view, handler, error);
            }
        }

        /**
         * http(s) pages load here, unless the listener names another url; other schemes are deep links.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            if (jsListener == null) {
                // Returning false lets the WebView load the url itself.
                return false;
            }
            Uri uri = request.getUrl();
            // A url with no scheme is also not http(s), so it goes to onDeepLink.
            if (!"http".equals(uri.getScheme()) && !"https".equals(uri.getScheme())) {
                jsListener.onDeepLink(uri);
                return true;
            }
            String url = jsListener.shouldOverrideUrl(view, uri.toString(), request.isRedirect());
            // For a null or identical url, the WebView continues the original navigation itself.
            if (url == null || url.equals(uri.toString())) {
                return false;
            }
            // A different url starts as a new navigation, and returning true cancels the original
            // one.
            view.loadUrl(url);
            return true;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            WebResourceResponse response = jsListener == null ? null : jsListener.shouldInterceptRequest(view, request);
            // The listener's response wins; on null, super decides and the resource loads from the
            // network.
            return response != null ? response : super.shouldInterceptRequest(view, request);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // Older WebView versions call only this String form, and null lets the url load
            // normally.
            return jsListener == null ? null : jsListener.shouldInterceptUrl(view, url);
        }
    }
}
