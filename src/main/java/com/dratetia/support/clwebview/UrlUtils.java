/*
 * Static helpers for the web view layer. They classify URLs as internal hosts or native bridge
 * calls, push cookies into the WebView cookie store for two domains, pick a photo directory on
 * external storage, and strip named query parameters from a URI. The methods share no state and
 * can be called in any order.
 */
package com.dratetia.support.clwebview;

import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.HttpCookie;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * WebView相关的工具方法
 *
 */

public class UrlUtils {

    /**
     * 判断是否为内部域名的URI
     *
     * @param uri 待判断的链接
     */
    public static boolean isInternalUri(Uri uri) {
        if (uri == null) {
            return false;
        }
        String host = uri.getHost();

        // Null or empty hosts, as with relative or opaque URIs, count as external.
        if (TextUtils.isEmpty(host)) {
            return false;
        }

        // Matches a listed domain itself or any subdomain of it, ignoring case. The leading dot
        // keeps a host such as othersite-one.example from matching.
        if ( host.toLowerCase().endsWith(".site-one.example") ||
                host.toLowerCase().endsWith(".site-two.example")
                || host.toLowerCase().endsWith(".site-three.example")
                || host.equalsIgnoreCase("site-one.example")
                || host.equalsIgnoreCase("site-two.example")
                || host.equalsIgnoreCase("site-three.example") ) {
            return true;
        }

        return false;
    }

    /**
     * 判断是否为内部域名的Url
     *
     * @param url 待判断的链接
     */
    public static boolean isInternalUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return isInternalUri(Uri.parse(url));
    }

    /**
     * 判断是否客户端提供的Native Bridge API
     *
     * @param uri 待判断的链接
     * @return true or false
     */
    public static boolean isNativeBridgeApi(Uri uri) {
        String action = uri.getHost();
        String method = uri.getLastPathSegment();

        if ("app".equals(action)) {
            return "pay".equals(method);
        }

        if ("openApi".equals(action)) {
            return "isLogin".equals(method)
                    || "login".equals(method)
                    || "authorize".equals(method)
                    || "getOpenID".equals(method)
                    || "postCheckUrl".equals(method);
        }

        if ("ui".equals(action)) {
            return "setTitle".equals(method)
                    || "setTitleBarMenu".equals(method);
        }

        if ("journey".equals(action)) {
            return "isOpenJourney".equals(method)
                    || "openJourney".equals(method)
                    || "isOpenGPS".equals(method)
                    || "openGPS".equals(method)
                    || "isOpenLocationPermission".equals(method)
                    || "openLocationPermissionSetting".equals(method)
                    || "openLocationPermission".equals(method)
            ;
        }

        if ("temp".equals(action)) {
            return "parameter".equals(method);
        }

        return false;
    }

    /**
     * sync http cookies.
     *
     * @param webView target web view
     * @param cookies cookie list
     */
    public static void syncCookies(WebView webView, List<HttpCookie> cookies) {
        if (webView == null || cookies == null) {
            return;
        }

        // createInstance must run before CookieSyncManager.getInstance below, which otherwise
        // throws.
        CookieSyncManager.createInstance(webView.getContext());
        CookieManager manager = CookieManager.getInstance();
        manager.setAcceptCookie(true);
        manager.acceptCookie();

        // Each cookie is written once per domain carrying only name, value and domain; other
        // HttpCookie attributes are not copied.
        for (HttpCookie cookie : cookies) {
            manager.setCookie(".site-one.example", cookie.getName() + "=" +
                    cookie.getValue() + ";domain=.site-one.example");
            manager.setCookie(".site-two.example", cookie.getName() + "=" +
                    cookie.getValue() + ";domain=.site-two.example");
        }

        CookieSyncManager.getInstance().sync();
    }

    /**
     * Prefers an existing Photo folder, then an existing DCIM folder. Otherwise it tries to create
     * Photo and returns it whether or not creation succeeded.
     */
    protected static File getPhotoDirectory() {
        File external = Environment.getExternalStorageDirectory();

        File photoDir = new File(external, "Photo");
        if (photoDir.exists() && photoDir.isDirectory()) {
            return photoDir;
        }

        File dcimDir = new File(external, "DCIM");
        if (dcimDir.exists() && dcimDir.isDirectory()) {
            return dcimDir;
        }

        if (!photoDir.exists() || !photoDir.isDirectory()) {
            photoDir.mkdir();
        }
        return photoDir;
    }


    /**
     * Rebuilds the URI from scheme, authority, path and fragment plus the remaining parameters,
     * which keep first-seen order and repeated values. Example: ?a=1&b=2&a=3 with a removed
     * becomes ?b=2, and a parameter that had no value comes back as b=.
     */
    public static Uri removeQueryParams(Uri uri, List<String> needRemove) {
        String query = uri.getEncodedQuery();
        // With no query or no removal list, the URI is returned unchanged.
        if (query != null && needRemove != null) {
            Map<String, List<String>> queryMap = parseQuery(query);
            for (String param : needRemove) {
                queryMap.remove(param);
            }

            Uri.Builder builder = new Uri.Builder()
                    .scheme(uri.getScheme())
                    .authority(uri.getAuthority())
                    .path(uri.getPath())
                    .fragment(uri.getFragment());

            for (Map.Entry<String, List<String>> entry : queryMap.entrySet()) {
                String key = entry.getKey();
                List<String> valueArray = entry.getValue();

                for (int i = 0; i < valueArray.size(); i++) {
                    builder.appendQueryParameter(key, valueArray.get(i) == null ? "" : valueArray.get(i));
                }
            }
            uri = builder.build();
        }
        return uri;
    }

    /**
     * Splits on & and decodes keys and values as UTF-8. A part with no = or starting with = keeps
     * its raw text as the key, and a missing or empty value is stored as null.
     */
    private static Map<String, List<String>> parseQuery(String query) {
        try {
            Map<String, List<String>> queryMap = new LinkedHashMap<>();
            String[] elements = query.split("&");
            for (String s : elements) {
                int equalsPos = s.indexOf("=");
                String key;
                if (equalsPos > 0) {
                    key = URLDecoder.decode(s.substring(0, equalsPos), "UTF-8");
                } else {
                    key = s;
                }
                if (!queryMap.containsKey(key)) {
                    queryMap.put(key, new ArrayList<String>());
                }
                String value;
                if (equalsPos > 0 && s.length() > equalsPos + 1) {
                    value = URLDecoder.decode(s.substring(equalsPos + 1), "UTF-8");
                } else {
                    value = null;
                }
                queryMap.get(key).add(value);
            }
            return queryMap;
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }
}
