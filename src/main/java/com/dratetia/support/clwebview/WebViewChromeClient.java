/*
 * Chrome client that forwards progress, title, permission and file chooser events to one optional
 * listener, and intercepts prompt calls used as a JavaScript bridge. Prompts carrying the bridge
 * prefix are cancelled and split into a function name and a parameter string. init and doShare are
 * parsed here into listener calls; other names go to the CLWebView that raised them. Without a
 * listener, every listener-bound event is dropped.
 */
package com.dratetia.support.clwebview;

import android.annotation.TargetApi;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.dratetia.support.common.util.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 统一的 chromeclient
 *
 */

class WebViewChromeClient extends WebChromeClient {

    /**
     * Null until setListener is called; every forwarding path checks it first.
     */
    private CLWebView.Listener listener;

    public void setListener(CLWebView.Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (listener != null) {
            listener.onProgressChanged(view, newProgress);
        }
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        if (listener != null) {
            listener.onGeolocationPermissionsShowPrompt(origin, callback);
        }
    }

    @Override
    public void onPermissionRequest(PermissionRequest request) {
        if (listener != null) {
            listener.onPermissionRequest(request);
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        // The CLWebView hook runs whether or not a listener is set, and before the listener.
        if (view instanceof CLWebView) {
            ((CLWebView) view).onTitleReceived(view);
        }
        if (listener != null) {
            listener.onReceivedTitle(view, title);
        }
    }

    /**
     * @param message 格式: __CL__JSBridge__方法名|参数
     */
    @Override
    public final boolean onJsPrompt(WebView view, String url, final String message, String defaultValue, JsPromptResult result) {
        // Example: __CL__JSBridge__init|{"menuShow":1} yields function init with parameter
        // {"menuShow":1}.
        if (message.startsWith("__CL__JSBridge__")) {
            // Cancelling answers the page's prompt without showing a dialog, so bridge prompts
            // give the page no return value.
            result.cancel();

            Logger.log(message);
            int separatorPos = message.indexOf('|');
            if (separatorPos == -1) {
                // A bridge message with no separator is consumed and ignored.
                return true;
            }
            String functionName = message.substring("__CL__JSBridge__".length(), separatorPos);
            String param = message.substring(separatorPos + 1);
            if ("init".equals(functionName)) {
                try {
                    JSONObject params = new JSONObject(param);
                    // The parameter is parsed before this check, so bad JSON, caught below, and a
                    // missing listener both end silently.
                    if (listener == null) return true;
                    // menuShow is true when the key is absent and otherwise only when its value is
                    // 1; backToClose and titleBarShow default to false.
                    boolean menuShow = true;
                    if (params.has("menuShow")) {
                        menuShow = params.optInt("menuShow") == 1;
                    }

                    boolean backToClose = params.optBoolean("backToClose");

                    JSONArray menuArray = params.optJSONArray("menuItem");
                    boolean titleBarShow = params.optBoolean("titleBarShow");
                    ArrayList<String> menuList = new ArrayList<>();
                    if (menuArray != null) {
                        for (int i = 0; i < menuArray.length(); i++) {
                            menuList.add(menuArray.getString(i));
                        }
                    }
                    listener.onBridgeInit(menuShow, menuList, titleBarShow, backToClose);

                } catch (Exception ignored) {
                }
            } else if ("doShare".equals(functionName)) {
                try {
                    JSONObject params = new JSONObject(param);
                    if (listener == null) return true;

                    JsCallbackResult callbackResult = null;
                    // optString yields an empty string when callbackId is missing, which selects
                    // the call without a callback result.
                    String callbackId = params.optString("callbackId");

                    ShareInfo shareInfo = new ShareInfo();
                    shareInfo.channel = params.optString("channel");

                    JSONObject clMessage = params.optJSONObject("clMessage");
                    JSONObject wxCircleMessage = params.optJSONObject("wxTimeline");
                    JSONObject wxMessage = params.optJSONObject("wxMessage");
                    JSONObject qqMessage = params.optJSONObject("qq");
                    JSONObject sinaMessage = params.optJSONObject("sina");
                    JSONObject sms = params.optJSONObject("sms");
                    JSONObject defaultMessage = params.optJSONObject("defaultMessage");

                    // Channels missing from the parameters stay null in ShareInfo.
                    shareInfo.clMessage = parseShareItem(clMessage);
                    shareInfo.wxTimeline = parseShareItem(wxCircleMessage);
                    shareInfo.wxMessage = parseShareItem(wxMessage);
                    shareInfo.qq = parseShareItem(qqMessage);
                    shareInfo.sina = parseShareItem(sinaMessage);
                    shareInfo.sms = parseShareItem(sms);
                    shareInfo.defaultMessage = parseShareItem(defaultMessage);

                    JSONObject extra = params.optJSONObject("extra");
                    shareInfo.extra = extra;

                    if (TextUtils.isEmpty(callbackId)) {
                        listener.onShare(null, shareInfo);
                    } else {
                        // The result carries the page's callback id and the default result code.
                        callbackResult = JsCallbackResult.create(callbackId);
                        listener.onShare(callbackResult, shareInfo);
                    }
                } catch (Exception ignored) {
                }
            } else if (view instanceof CLWebView) {
                ((CLWebView) view).onBridgeCall(functionName, param);
            }
            // Every bridge-prefixed message is reported as handled, including unknown names from a
            // view that is not a CLWebView.
            return true;
        }
        // Ordinary prompts keep the default WebView behaviour.
        return super.onJsPrompt(view, url, message, defaultValue, result);
    }

    /**
     * Fields missing from the object come back as empty strings from optString.
     */
    private ShareInfo.ShareItem parseShareItem(JSONObject object) {
        if (object == null) {
            return null;
        }

        ShareInfo.ShareItem item = new ShareInfo.ShareItem();
        item.title = object.optString("title");
        item.desc = object.optString("desc");
        item.link = object.optString("link");
        item.imgUrl = object.optString("imgUrl");
        item.type = object.optString("type");
        item.dataUrl = object.optString("dataUrl");
        item.miniProgramId = object.optString("miniProgramId");
        item.miniProgramPath = object.optString("miniProgramPath");
        return item;
    }

    @TargetApi(21)
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        if (listener != null) {
            return listener.onShowFileChooser(webView, filePathCallback, fileChooserParams);
        }
        // Without a listener the chooser request is left unhandled.
        return false;
    }
}
